package com.quarero.carnet.m.main.app.main.view;

import android.content.Context;

/**
 * Glide圆形图片加载 for the main pages: the sns circle crop under the main package's name.
 */
public class GlideCircleTransform extends com.quarero.app.main.sns.view.GlideCircleTransform {

    public GlideCircleTransform(Context context) {
        super(context);
    }
}
