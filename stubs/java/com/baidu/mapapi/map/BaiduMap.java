// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): keeps the map status and the
// user's location. Each status update that changes centre or zoom is reported to the listener
// (start, change, finish) at once; there is no drawing and no user gesture.
package com.baidu.mapapi.map;

public class BaiduMap {

    private MapStatus mStatus = new MapStatus(null, 12f);
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private OnMapStatusChangeListener mListener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (mMyLocationEnabled) {
            mMyLocationData = data;
        }
    }

    public MyLocationData getLocationData() {
        return mMyLocationData;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * The change is applied at once and reported right away, unlike the SDK, which animates
     * towards the new status over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        MapStatus old = mStatus;
        MapStatus status = update.applyTo(old);
        boolean moved = status.target == null ? old.target != null : !status.target.equals(old.target);
        if (!moved && status.zoom == old.zoom) {
            return;
        }
        mStatus = status;
        if (mListener != null) {
            mListener.onMapStatusChangeStart(status);
            mListener.onMapStatusChange(status);
            mListener.onMapStatusChangeFinish(status);
        }
    }
}
