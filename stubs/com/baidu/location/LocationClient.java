// Stands in for the Baidu location SDK's LocationClient. System properties: stub.location.city and
// stub.location.district. While started it answers every listener on the main thread, again every scan span, with
// that city and district; with no city set the answer has no address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable answer = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            String city = System.getProperty("stub.location.city");
            BDLocation location = city == null || city.length() == 0
                    ? new BDLocation(null, null) : new BDLocation(city, System.getProperty("stub.location.district"));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(answer);
    }

    public boolean isStarted() {
        return started;
    }
}
