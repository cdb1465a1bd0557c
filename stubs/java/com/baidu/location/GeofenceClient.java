// Stand-in for Baidu's location SDK (needs a device, native libraries and Baidu's servers): the geofence client, only created by the app.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
