// Stand-in for AMap navigation's NaviInfo type (only named by a listener signature).
package com.amap.api.navi.model;

public class NaviInfo {
}
