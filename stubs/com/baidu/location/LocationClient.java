// Stand-in for the Baidu Location SDK's LocationClient (a location device can't be had here): after
// start() it reports one fix, on the main thread, taken from the system properties baidu.location.lat,
// baidu.location.lon, baidu.location.province, baidu.location.city and baidu.location.district; none
// when lat or lon is not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored here; the SDK's client needs it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        String lat = System.getProperty("baidu.location.lat");
        String lon = System.getProperty("baidu.location.lon");
        if (lat == null || lon == null) return;
        boolean address = option.needAddress;
        final BDLocation fix = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon),
                address ? System.getProperty("baidu.location.province") : null,
                address ? System.getProperty("baidu.location.city") : null,
                address ? System.getProperty("baidu.location.district") : null);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                if (started) l.onReceiveLocation(fix);
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
