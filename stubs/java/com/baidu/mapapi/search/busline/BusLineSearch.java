// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): the bus line search, only declared by the app.
package com.baidu.mapapi.search.busline;

public class BusLineSearch {
}
