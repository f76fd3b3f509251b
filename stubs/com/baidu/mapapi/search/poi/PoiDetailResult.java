// Stand-in for the Baidu Map SDK's PoiDetailResult (the stand-in search gives no details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
