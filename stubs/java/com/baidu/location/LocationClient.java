/*
 * Stand-in for Baidu location's LocationClient, a device: start() reports, on the main thread, one
 * location fix to the registered listeners, read from the settings file baidu-location.json on the
 * class path (stubs/resources); a file that cannot be read gives a fix without an address. stop()
 * stops it, also before the fix is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String SETTINGS = "baidu-location.json";

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The option's scan span is ignored: this stub reports one fix per start(), while the
        // library's client, given a scan span, keeps reporting at that interval.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLocation();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readLocation() {
        BDLocation location = new BDLocation();
        InputStream in = LocationClient.class.getClassLoader().getResourceAsStream(SETTINGS);
        if (in == null) {
            return location;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            location.addrStr = json.optString("addrStr", null);
            location.country = json.optString("country", null);
            location.province = json.optString("province", null);
            location.city = json.optString("city", null);
            location.district = json.optString("district", null);
            location.town = json.optString("town", null);
            location.street = json.optString("street", null);
            location.streetNumber = json.optString("streetNumber", null);
            location.adCode = json.optString("adCode", null);
            location.locationDescribe = json.optString("locationDescribe", null);
        } catch (IOException | JSONException e) {
            return new BDLocation();
        }
        return location;
    }
}
