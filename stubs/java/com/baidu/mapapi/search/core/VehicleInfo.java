// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): the bus or subway of a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
	private final String title;
	private final int passStationNum, totalPrice;

	public VehicleInfo(String title, int passStationNum, int totalPrice) {
		this.title = title;
		this.passStationNum = passStationNum;
		this.totalPrice = totalPrice;
	}

	public String getTitle() {
		return title;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	/** The fare in yuan. */
	public int getTotalPrice() {
		return totalPrice;
	}
}
