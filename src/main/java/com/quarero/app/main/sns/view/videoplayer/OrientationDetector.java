/*
 * Wraps the platform OrientationEventListener. Each sensor angle is sorted into one of four
 * directions, and the change listener is called only when that direction differs from the one last
 * stored. enable starts the readings and disable stops them. setInitialDirection seeds the stored
 * direction, so a first reading that matches it is not reported.
 */
package com.quarero.app.main.sns.view.videoplayer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 屏幕朝向探测：把传感器角度换算成四个朝向，朝向改变时通知监听者
 */
public class OrientationDetector {

    public enum Direction {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int orientation, Direction direction);
    }

    /** 距离朝向中心角度的容差 */
    private static final int TOLERANCE = 30;

    private final OrientationEventListener eventListener;
    private OrientationChangeListener changeListener;
    /**
     * Starts at PORTRAIT, so a portrait reading right after enable is not reported unless
     * setInitialDirection set something else.
     */
    private Direction direction = Direction.PORTRAIT;

    public OrientationDetector(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                Direction newDirection = toDirection(orientation);
                // A null reading keeps the stored direction, so passing through a gap such as 45
                // degrees fires nothing and the last direction stays.
                if (newDirection != null && newDirection != direction) {
                    direction = newDirection;
                    if (changeListener != null) {
                        changeListener.onOrientationChanged(orientation, newDirection);
                    }
                }
            }
        };
    }

    /**
     * 设备角度换算为屏幕朝向，处于两个朝向之间或平放时返回null
     */
    private static Direction toDirection(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return null;
        }
        // PORTRAIT wraps around zero and covers 0 to 30 and 330 to 359.
        if (orientation <= TOLERANCE || orientation >= 360 - TOLERANCE) {
            return Direction.PORTRAIT;
        } else if (Math.abs(orientation - 90) <= TOLERANCE) {
            return Direction.REVERSE_LANDSCAPE;
        } else if (Math.abs(orientation - 180) <= TOLERANCE) {
            return Direction.REVERSE_PORTRAIT;
        } else if (Math.abs(orientation - 270) <= TOLERANCE) {
            return Direction.LANDSCAPE;
        }
        return null;
    }

    public void setInitialDirection(Direction direction) {
        this.direction = direction;
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        this.changeListener = listener;
    }

    public void enable() {
        // On a device without a usable sensor this does nothing, and no callbacks ever arrive.
        if (eventListener.canDetectOrientation()) {
            eventListener.enable();
        }
    }

    public void disable() {
        eventListener.disable();
    }
}
