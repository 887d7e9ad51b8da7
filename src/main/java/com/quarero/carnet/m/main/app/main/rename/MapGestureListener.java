/*
 * Gives empty bodies for every AMapGestureListener callback, so a subclass or instance can
 * override only the gestures it needs. As it stands, it ignores all map gestures.
 */
package com.quarero.carnet.m.main.app.main.rename;

import com.amap.api.maps.model.AMapGestureListener;

public class MapGestureListener implements AMapGestureListener {

    @Override
    public void onDoubleTap(float x, float y) {

    }

    @Override
    public void onSingleTap(float x, float y) {

    }

    @Override
    public void onFling(float velocityX, float velocityY) {

    }

    @Override
    public void onScroll(float distanceX, float distanceY) {

    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void onDown(float x, float y) {

    }

    @Override
    public void onUp(float x, float y) {

    }

    @Override
    public void onMapStable() {

    }
}
