// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiDetailSearchResult): never produced by the stand-in PoiSearch.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
