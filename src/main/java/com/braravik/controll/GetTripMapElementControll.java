package com.braravik.controll;

/**
 * 编辑游记时创建（EditTripChangeActivity.initTripFirst），调用方不使用它的任何成员。
 */
public class GetTripMapElementControll {
}
