/*
 * Wraps one LocationTask for a single caller at a time. The constructor wires the task's callback
 * to the inner relay, getLocation stores the caller's listener and starts the task, and the relay
 * forwards a result to whichever listener is stored when it arrives. cancelGetLocation and release
 * clear the listener so late results are dropped. release also destroys the task's client, after
 * which start and stop do nothing.
 */
package com.quarero.location;

import android.content.Context;

import com.quarero.location.model.LocationEntity;
import com.quarero.location.model.LocationTask;
import com.quarero.location.model.OnLocationGetListener;

/**
 * 定位获取管理类
 */
public class TimaLocationManager {
    /**
     * 定位获取
     */
    private LocationTask task = null;

    private LocationRelay relay = null;


    private LocationListener listener = null;

    public TimaLocationManager(Context context) {
        task = new LocationTask(context);
        relay = new LocationRelay();
        task.setOnLocationGetListener(relay);
    }

    public void release() {
        listener = null;
        task.destroy();
    }

    /**
     * 发起定位,有监听
     */
    public void getLocation(LocationListener listener) {
        if(listener != null) {
            // A second call replaces the first listener, so only the latest caller receives the
            // result.
            this.listener = listener;
            task.start();
        }
    }

    /**
     * 取消定位
     */
    public void cancelGetLocation() {
        this.listener = null;
        task.stop();
    }

    /**
     * 创建定位管理实例，创建后设置自己的监听即可
     */
    public static TimaLocationManager create(Context context) {
        return new TimaLocationManager(context);
    }

    /**
     * 定位成功后，最终的回调接口
     */
    public interface LocationListener {
        public void onLocationGet(LocationEntity entity);
    }


    public class LocationRelay implements OnLocationGetListener {
        @Override
        public void onLocationGet(LocationEntity entity) {
            if(listener != null) {
                // LocationTask reports a failed fix as null; it is dropped here, so the listener
                // never receives null and gets no call on failure.
                if(entity != null) {
                    listener.onLocationGet(entity);
                }
            }
        }
    }
}
