// Stand-in for Baidu's location SDK (com.baidu.location), which no registry here serves: while
// started it reports, every scan span (once where the span is under 1 s), the last fix that
// Android's LocationManager knows and, where asked, its address from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new BDLocation(BDLocation.TypeLocationSwitchOff, 0, 0, null, null, null);
        }
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            // With no last fix held by Android, this stub reports TypeServerError at once, where
            // Baidu's client runs its own network positioning instead of relying only on a cached
            // fix.
            return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null);
        }
        String province = null, city = null, district = null;
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    province = address.getAdminArea();
                    city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    district = address.getSubLocality();
                }
            } catch (Exception e) {
                city = null;
            }
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), province, city, district);
    }
}
