// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiNearbySearchOption).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

    LatLng mLocation;
    int mRadius = 1000;
    String mKeyword;
    int mPageNum;

    public PoiNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    /** Radius in metres. */
    public PoiNearbySearchOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    /** Keywords; several may be joined with '$' and any of them matches. */
    public PoiNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    /** Zero-based page. */
    public PoiNearbySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }
}
