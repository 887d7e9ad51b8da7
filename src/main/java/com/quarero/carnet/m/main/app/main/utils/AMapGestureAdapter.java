/*
 * Supplies an empty body for each map gesture callback shown (tap, double tap, down, up, long
 * press, scroll, fling and map stable), so a subclass overrides only the events it cares about and
 * every other event is ignored.
 */
package com.quarero.carnet.m.main.app.main.utils;

import com.amap.api.maps.model.AMapGestureListener;

/**
 * 地图手势监听空实现类，可根据需求重写此类方法。
 */
public class AMapGestureAdapter implements AMapGestureListener {
    @Override
    public void onDoubleTap(float x, float y) {

    }

    @Override
    public void onDown(float x, float y) {

    }

    @Override
    public void onFling(float velocityX, float velocityY) {

    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void onMapStable() {

    }

    @Override
    public void onScroll(float distanceX, float distanceY) {

    }

    @Override
    public void onSingleTap(float x, float y) {

    }

    @Override
    public void onUp(float x, float y) {

    }
}
