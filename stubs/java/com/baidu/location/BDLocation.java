// Stand-in for Baidu's location SDK (needs a device, native libraries and Baidu's servers): one position fix.
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude, altitude;
	private String city, addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
