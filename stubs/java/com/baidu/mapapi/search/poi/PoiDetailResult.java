// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiDetailResult): never produced by the stand-in PoiSearch.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
