/* Stand-in for Baidu location SDK 7.x (com.baidu.location): the locating client. Plain stand-in (no device location here):
   each start() reports one location to the registered listeners on the main thread, read from Java system properties
   baidu.location.lat / baidu.location.lng (both needed; locType 161) and optional baidu.location.city,
   baidu.location.cityCode, baidu.location.address. Without lat/lng it reports locType 62 (TypeCriteriaException). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        this.locOption = option == null ? new LocationClientOption() : option;
    }

    /** A listener registered twice is told once. */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        final BDLocation location = readLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener l : listeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    /** Nothing runs between reports, so there is nothing to stop. */
    public void stop() {
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setCoorType(locOption.getCoorType());
        try {
            String lat = System.getProperty("baidu.location.lat");
            String lng = System.getProperty("baidu.location.lng");
            if (lat != null && lng != null) {
                location.setLatitude(Double.parseDouble(lat.trim()));
                location.setLongitude(Double.parseDouble(lng.trim()));
                location.setCity(System.getProperty("baidu.location.city"));
                location.setCityCode(System.getProperty("baidu.location.cityCode"));
                location.setAddrStr(System.getProperty("baidu.location.address"));
                location.setLocType(BDLocation.TypeNetWorkLocation);
                return location;
            }
        } catch (NumberFormatException ignored) {
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
        }
        location.setLocType(BDLocation.TypeCriteriaException);
        return location;
    }
}
