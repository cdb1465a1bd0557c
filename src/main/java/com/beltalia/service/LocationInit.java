/*
 * Builds a new option object on each call, with the bd09ll coordinate type and address lookup
 * turned on.
 */
package com.beltalia.service;

import com.baidu.location.LocationClientOption;

/**
 * 定位参数：百度经纬度坐标，需要地址
 */
public class LocationInit {
	public LocationClientOption getOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		return option;
	}
}
