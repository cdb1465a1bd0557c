// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): a result type the app's listener names; the stand-in never searches for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
