// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiResult): one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> mPois;
    private final int mTotalPageNum;
    private final int mCurrentPageNum;

    PoiResult(List<PoiInfo> pois, int totalPageNum, int currentPageNum) {
        mPois = pois;
        mTotalPageNum = totalPageNum;
        mCurrentPageNum = currentPageNum;
    }

    /** The places on this page; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    public int getTotalPageNum() {
        return mTotalPageNum;
    }

    public int getCurrentPageNum() {
        return mCurrentPageNum;
    }
}
