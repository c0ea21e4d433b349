#!/usr/bin/env bash
# Fetches what Maven can't put on a class path by itself: Debian's aapt and framework
# resources, a Chinese font for the start's screenshots, and the classes.jar of the two
# AARs the build uses (target/aar/NAME/).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || [ ! -d /usr/share/fonts/truetype/wqy ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip fonts-wqy-microhei >/dev/null
fi
fetch() { # name group:artifact:version
  [ -f "target/aar/$1/classes.jar" ] && return
  mkdir -p "target/aar/$1"
  mvn -q dependency:copy -Dartifact="$2:aar" -DoutputDirectory=target/aar
  (cd "target/aar/$1" && unzip -o -q ../"$(echo "$2" | cut -d: -f2)"-*.aar classes.jar)
}
fetch xutils org.xutils:xutils:3.5.0
fetch monitor androidx.test:monitor:1.8.0
