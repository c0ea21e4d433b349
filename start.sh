#!/usr/bin/env bash
# Starts the app as a device would, under Robolectric: the backend replacement on a loopback port, then the
# manifest's launcher activity; prints the texts on the screen and saves target/screen.png.
set -e
cd "$(dirname "$0")"
./setup.sh
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
