// Stand-in for AMap navigation's AMapNaviLocation type (only named by a listener signature).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
