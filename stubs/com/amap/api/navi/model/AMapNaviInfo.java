// Stand-in for AMap navigation's AMapNaviInfo type (only named by a listener signature).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
