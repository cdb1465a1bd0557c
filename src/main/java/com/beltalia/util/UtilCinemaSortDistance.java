/*
 * Orders cinemas by their stored distance, nearest first, with Double.compare giving a consistent
 * order even for NaN.
 */
package com.beltalia.util;

import com.beltalia.bean.CinemaInfo;

import java.util.Comparator;

/**
 * 影院按距离由近到远排序
 */
public class UtilCinemaSortDistance implements Comparator<CinemaInfo> {
	@Override
	public int compare(CinemaInfo lhs, CinemaInfo rhs) {
		return Double.compare(lhs.getDistance(), rhs.getDistance());
	}
}
