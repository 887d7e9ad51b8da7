/*
 * Tracks each service, keyed by package and class name, so that a stop request that arrives before
 * the service has entered the foreground is postponed. startService marks the state started,
 * clears any pending stop, and uses startForegroundService on Android O and later. stopService
 * stops the service at once only once it is foreground; otherwise it sets needStop. The service
 * itself must call checkStopService after it has gone foreground, which either stops it then or
 * marks it foreground.
 */
package com.quarero.carnet.m.main.kit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

public class ForegroundServiceHelper {

    /**
     * Shared by every static method; each of them is synchronized on the class, which guards this
     * map.
     */
    private final static HashMap<String, ServiceState> SERVICE_STATES = new HashMap<>();

    /**
     * Creates a state on first request, so each key has exactly one state object.
     */
    private static synchronized  ServiceState getOrCreateState(String key) {

        ServiceState serviceState = SERVICE_STATES.get(key);
        if(null == serviceState) {
            serviceState = new ServiceState();
            SERVICE_STATES.put(key, serviceState);
        }

        return serviceState;
    }

    /**
     * Gives "package_className", for example "com.app_com.app.MyService". This must equal the
     * intent key for the same service, so intents need a component naming this app's package.
     */
    private static String getServiceKey(Service service) {
        Class<? extends Service> clazz = service.getClass();
        return service.getPackageName() + "_" + clazz.getName();
    }

    private static String getServiceKey(Intent intent) {
        // Needs an explicit component; an intent without one has no key.
        ComponentName component = intent.getComponent();
        return component.getPackageName() + "_" + component.getClassName();
    }

    public static synchronized void checkStopService(Service service) {
       getOrCreateState(getServiceKey(service)).checkStopService(service);
    }

    public static synchronized ServiceState get(Intent intent) {
        return getOrCreateState(getServiceKey(intent));
    }

    public static synchronized void startService(Context context, Intent intent) {
        getOrCreateState(getServiceKey(intent)).startService(context, intent);
    }

    public static synchronized void stopService(Context context, Intent intent) {
        getOrCreateState(getServiceKey(intent)).stopService(context, intent);
    }

    public static synchronized ServiceState get(Service service) {
        return getOrCreateState(getServiceKey(service));
    }

    public static class ServiceState {

        private boolean needStop;
        private boolean started;
        private boolean foreground;

        /**
         * needStop is true when stopService ran before this point, so the deferred stop happens
         * here; otherwise later stopService calls can stop the service directly.
         */
        public synchronized void checkStopService(Service service){
            if (isNeedStop()){    //如果试图停止了，在前台会话后执行stop
                service.stopSelf();
            }
            else {
                setForground(true);
            }
        }

        public synchronized boolean isForground() {
            return foreground;
        }

        public synchronized boolean isNeedStop() {
            return needStop;
        }

        public synchronized boolean isStarted() {
            return started;
        }

        public synchronized void setForground(boolean forground) {
            this.foreground = forground;
        }

        public synchronized void setNeedStop(boolean needStop) {
            this.needStop = needStop;
        }

        public synchronized void setStarted(boolean started) {
            this.started = started;
        }

        /**
         * A new start cancels any stop that is still waiting for checkStopService.
         */
        public synchronized void startService(Context context, Intent intent) {
            setStarted(true);

            setNeedStop(false);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        /**
         * Does nothing if startService was never called through this helper. This class never sets
         * started or foreground back to false.
         */
        public synchronized void stopService(Context context, Intent intent) {
            if (isStarted()) {
                if(isForground()) {
                    context.stopService(intent);
                } else {
                    setNeedStop(true);
                }
            }
        }
    }
}
