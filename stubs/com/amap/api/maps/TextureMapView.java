package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/**
 * Stand-in for AMap's map view drawn on a TextureView (renders natively and needs AMap's servers):
 * the same plain area as MapView.
 */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
