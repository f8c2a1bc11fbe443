// Stand-in for Baidu location's LocationClient, with no device behind it: start() and requestLocation() hand the
// registered listeners, on the main thread, the fix a test set with setTestLocation; without one nothing comes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }

    public LocationClient(Context context) {}

    public void setLocOption(LocationClientOption option) {}

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        BDLocation fix = testLocation;
        if (started && fix != null) new Handler(Looper.getMainLooper()).post(() -> {
            if (started) for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
        });
    }
}
