package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.List;

/**
 * Stand-in for AMap's search SDK (needs AMap's servers): finds the address at a point with
 * Android's Geocoder, off the main thread, and reports on it; rCode 1000 is a found address.
 */
public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int rCode = AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> found = new Geocoder(context).getFromLocation(
                                query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            // Only the first address line is kept, while the real search also
                            // returns places near the point.
                            result = new RegeocodeResult(query, new RegeocodeAddress(found.get(0).getAddressLine(0)));
                            rCode = AMapException.CODE_AMAP_SUCCESS;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final RegeocodeResult answer = result;
                final int code = rCode;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, code);
                        }
                    }
                });
            }
        }).start();
    }
}
