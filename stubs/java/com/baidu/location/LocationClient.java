// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): start() reports, once and
// on the main thread, the newest last known fix of the platform LocationManager (none if there is
// no fix or no permission); the city comes from the platform Geocoder when it has one.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            Location fix = lastKnownLocation();
            if (fix == null) {
                return;
            }
            // The platform fix's latitude and longitude are passed on unconverted, whatever
            // coordinate type the option names.
            BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                    fix.getAccuracy(), fix.getBearing(), cityOf(fix));
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The option is only stored here and nothing in this stub reads it, whereas the Baidu client
     * applies it, for example its coordinate type and whether to fix once or repeatedly.
     */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        mHandler.removeCallbacks(mReport);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or provider gone: no fix from it
            }
        }
        return best;
    }

    private String cityOf(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
