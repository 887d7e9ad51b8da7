package com.quarero.carnet.m.main.app.main.rename;

import com.amap.api.maps.model.AMapGestureListener;

/**
 * Every gesture callback is empty, so a subclass only needs to override the events it uses. The
 * coordinates passed in are ignored here.
 */
public class MapGestureListener implements AMapGestureListener {

    @Override
    public void onDoubleTap(float v, float v1) {

    }

    @Override
    public void onSingleTap(float v, float v1) {

    }

    @Override
    public void onFling(float v, float v1) {

    }

    @Override
    public void onScroll(float v, float v1) {

    }

    @Override
    public void onLongPress(float v, float v1) {

    }

    @Override
    public void onDown(float v, float v1) {

    }

    @Override
    public void onUp(float v, float v1) {

    }

    @Override
    public void onMapStable() {

    }
}
