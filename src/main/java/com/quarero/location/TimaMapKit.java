/*
 * Process-wide entry point for reverse geocoding. It owns one RegeocodeTask and fans that task's
 * single callback out to per-request listeners. getRegeoAddress files the listener under a key
 * built from the coordinates, counts the request and starts the search. The inner relay rebuilds
 * the key from the point in the answer, removes and calls every listener waiting on it, and
 * decrements the count. The map and the count are shared by both paths and guarded by one lock.
 */
package com.quarero.location;

import android.content.Context;

import com.quarero.location.callbacks.OnRegeoGetListener;
import com.quarero.location.model.RegeoEntity;
import com.quarero.location.model.RegeocodeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定位，逆坐标，等功能的入口，逆编码封装成异步的
 *
 */
public class TimaMapKit {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static TimaMapKit instance;

    /**
     * 逆坐标任务
     */
    private RegeocodeTask regeocodeTask = null;

    private RegeoRelay regeoRelay = null;


    private LocationListener locationListener = null;

    /**
     * 缓存运行中的逆坐标请求的监听，以经纬度拼接的字符串为KEY
     */
    private HashMap<String, List<RegeocodeListener>> pendingListeners = new HashMap<>();

    /**
     * 已发出、尚未返回的逆坐标请求数
     */
    private int searching = 0;

    /**
     * Guards pendingListeners and searching.
     */
    private byte[] lock = new byte[]{};

    private TimaMapKit(Context context) {

        initRegeocoder(context);

    }

    /**
     * 初始化逆坐标模块
     */
    private void initRegeocoder(Context context) {
        if(regeocodeTask == null) {
            regeocodeTask = new RegeocodeTask(context);
            regeoRelay = new RegeoRelay();
            regeocodeTask.setOnRegeoGetListener(regeoRelay);
        }
    }

    /**
     * The application context is stored rather than the caller's, so the singleton does not hold
     * on to a short-lived context.
     */
    public static synchronized TimaMapKit getInstance(Context context) {
        if(instance == null) {
            synchronized (TimaMapKit.class) {
                if(instance == null) {
                    instance = new TimaMapKit(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 发起逆坐标请求，结果通过监听异步返回
     */
    public void getRegeoAddress(double lat, double lng, RegeocodeListener listener) {
        if(listener != null) {
            synchronized (lock) {
                // The key is the two decimal strings joined with no separator: lat 30.25 and lng
                // 120.16 give "30.25120.16". The relay must build exactly the same string from the
                // returned point.
                String key = String.valueOf(lat) + String.valueOf(lng);
                List<RegeocodeListener> listeners = pendingListeners.get(key);
                if(listeners == null) {
                    listeners = new ArrayList<>();
                    pendingListeners.put(key, listeners);
                }
                // Two requests for the same point share one list but send two searches. The first
                // answer removes the list and serves both listeners, and the second answer finds
                // nothing.
                listeners.add(listener);
                // This counts searches sent, not distinct points, so duplicate requests each add
                // one.
                searching++;
                regeocodeTask.search(lat, lng);
            }
        }
    }

    /**
     * 定位成功后，最终的回调接口
     */
    public interface LocationListener {
        public void onLocationGet(double latituede, double longtitiueed);
    }

    /**
     * 逆坐标返回接口
     */
    public interface RegeocodeListener {
        public void onRegeoCodeGet(String address);
    }

    public class RegeoRelay implements OnRegeoGetListener {
        @Override
        public void onRegecodeGet(RegeoEntity entity) {
            String key = String.valueOf(entity.latitue) + String.valueOf(entity.longitude);
            List<RegeocodeListener> listeners;
            synchronized (lock) {
                // Removing the list rather than reading it ensures each listener is called at most
                // once.
                listeners = pendingListeners.remove(key);
                // A failed search reports 0.0 and 0.0, not its point. Once every search sent has
                // answered, the points still waiting are the failed ones, and their listeners are
                // dropped.
                if(--searching == 0) {
                    pendingListeners.clear();
                }
            }

            /**
             * 没有等待该坐标结果的监听时，忽略结果
             */
            if(listeners != null) {
                // Listeners run after the lock is released, so the map is not held during their
                // work.
                for(RegeocodeListener lst : listeners) {
                    // This is the raw formatted address, not the address_poi display text. It is
                    // null when the search failed.
                    lst.onRegeoCodeGet(entity.address);
                }
            }
        }
    }

}
