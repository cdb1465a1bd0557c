package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.mapapi.model.LatLng;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.util.ACache;
import com.beltalia.util.Util;
import com.beltalia.util.UtilCinemaSortDistance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketRulesTest {

	@Test
	public void distanceReadsMetresUnderAKilometreElseKilometresWithOneDecimal() {
		assertEquals("0m", Util.getDistanceDes(116.3975, 39.9087, 116.3975, 39.9087));
		assertEquals("111m", Util.getDistanceDes(116.3975, 39.9087, 116.3975, 39.9097));
		assertEquals("854m", Util.getDistanceDes(116.3975, 39.9087, 116.4075, 39.9087));
		assertEquals("1.0km", Util.getDistanceDes(116.3975, 39.9087, 116.3975, 39.91768));
		assertEquals("12.3km", Util.getDistanceDes(116.3975, 39.9087, 116.3975, 40.0192));
	}

	@Test
	public void transBaiduShiftsAMarsPointToBaiduCoordinates() {
		LatLng bd = Util.transBaidu(39.908692, 116.397477);
		assertEquals(39.91504, bd.latitude, 1e-4);
		assertEquals(116.40385, bd.longitude, 1e-4);
	}

	@Test
	public void mulIsTheExactDecimalProduct() {
		assertEquals(105.0, Util.mul("35.0", "3"), 0);
		assertEquals(0.3, Util.mul("0.1", "3"), 0);
	}

	@Test
	public void cinemasSortNearestToTheFixFirst() {
		List<CinemaInfo> cinemas = new ArrayList<CinemaInfo>();
		for (String lat : new String[] { "39.95", "39.9088", "39.92" }) {
			CinemaInfo c = new CinemaInfo();
			c.setCinemaName(lat);
			c.setLatitude(lat);
			c.setLongtitude("116.3975");
			cinemas.add(c);
		}
		Util.setDistancs(cinemas, Host.bindLocation());
		Collections.sort(cinemas, new UtilCinemaSortDistance());
		List<String> names = new ArrayList<String>();
		for (CinemaInfo c : cinemas) {
			names.add(c.getCinemaName());
		}
		assertEquals(Arrays.asList("39.9088", "39.92", "39.95"), names);
	}

	@Test
	public void cacheEntriesExpireAfterTheirLifetime() throws Exception {
		ACache cache = ACache.get(Host.app());
		cache.put("short", "a", 1);
		cache.put("long", "b", 300);
		assertEquals("a", cache.getAsString("short"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("short"));
		assertEquals("b", ACache.get(Host.app()).getAsString("long"));
	}
}
