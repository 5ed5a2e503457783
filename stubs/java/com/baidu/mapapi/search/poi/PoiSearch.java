// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiSearch): searches the small place
// list shipped as the class-path resource com/baidu/mapapi/search/poi/pois.json (places in Hangzhou)
// and reports each page to the listener on the main thread, 10 places a page.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;
    private static List<PoiInfo> sPlaces;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /** Places within the radius of the location whose name or address has one of the keywords, nearest first. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.mLocation == null) {
            return false;
        }
        final LatLng center = option.mLocation;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : places()) {
            // Results here are always sorted nearest first, while the Baidu nearby option has its
            // own sort type setting that this stub does not offer.
            if (DistanceUtil.getDistance(center, place.location) <= option.mRadius
                    && matches(place, option.mKeyword)) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(center, a.location),
                        DistanceUtil.getDistance(center, b.location));
            }
        });
        deliver(found, option.mPageNum);
        return true;
    }

    /** Places in the city (any city when none is given) whose name or address has one of the keywords. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            return false;
        }
        String city = cityKey(option.mCity);
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : places()) {
            if ((city.isEmpty() || city.equals(cityKey(place.city))) && matches(place, option.mKeyword)) {
                found.add(place);
            }
        }
        deliver(found, option.mPageNum);
        return true;
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void deliver(List<PoiInfo> found, int pageNum) {
        int totalPages = (found.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY;
        int from = pageNum * PAGE_CAPACITY;
        List<PoiInfo> page = from >= 0 && from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(from + PAGE_CAPACITY, found.size()))) : null;
        // When nothing is found or the page is out of range, the page list is null and the result
        // carries no error code, whereas a Baidu PoiResult reports RESULT_NOT_FOUND through the
        // error field it inherits from SearchResult.
        final PoiResult result = new PoiResult(page, totalPages, pageNum);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
    }

    private static boolean matches(PoiInfo place, String keywords) {
        if (keywords == null || keywords.trim().isEmpty()) {
            return true;
        }
        for (String keyword : keywords.split("\\$")) {
            keyword = keyword.trim();
            if (!keyword.isEmpty() && (place.name.contains(keyword) || place.address.contains(keyword))) {
                return true;
            }
        }
        return false;
    }

    /** "杭州市" and "杭州" name the same city. */
    private static String cityKey(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static synchronized List<PoiInfo> places() {
        if (sPlaces == null) {
            List<PoiInfo> places = new ArrayList<>();
            // The places come from this bundled resource, not from the Baidu search service, so a
            // missing or malformed file throws IllegalStateException on the first search.
            try (InputStream in = PoiSearch.class.getResourceAsStream("pois.json")) {
                if (in == null) {
                    throw new IllegalStateException("pois.json is not on the class path");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PoiInfo place = new PoiInfo();
                    place.name = o.getString("name");
                    place.address = o.getString("address");
                    place.province = o.getString("province");
                    place.city = o.getString("city");
                    place.area = o.getString("district");
                    place.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                    places.add(place);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read pois.json", e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }
}
