/*
 * A concrete nine-grid that loads images with Glide through SnsUtils.buildGlideUrl and forwards
 * taps to a clickImageListener. Loads start only when the stored context is an Activity that is
 * not finishing. For a single image it sizes the view by the image's shape, either from known
 * dimensions or from the loaded drawable's intrinsic size. It then applies the size through
 * setOneImageLayoutParams from NineGridView.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarero.app.main.sns.utils.SnsUtils;

import java.util.List;

public class NineGridRealView extends NineGridView {

    private clickImageListener clickListener;
    /**
     * Height-to-width limit; an image taller than twice its width is shown at a fixed 3:5 shape.
     */
    public static final float MAX_W_H_RATIO = 2f;
    private Context context;

    public NineGridRealView(Context context) {
        super(context);
        initView(context);
    }

    public NineGridRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
    }

    @Override
    public void displayImage(RatioImageView imageView, String url) {
        // Exceptions while starting the load are printed and swallowed, so the view is left
        // without an image.
        try {
            if(context instanceof Activity && !((Activity)context).isFinishing()) {
                Glide.with(context)
                        .load(SnsUtils.buildGlideUrl(url))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop()
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean displayOneImage(final RatioImageView imageView, String url, final int parentWidth) {

        if(context instanceof Activity && !((Activity)context).isFinishing()){
            // Loads into a custom target instead of the view, so the size can be set from the
            // drawable before it is shown.
            Glide.with(context)
                    .load(SnsUtils.buildGlideUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The activity may have started finishing while the load ran, so
                            // nothing is applied in that case.
                            if(((Activity)context).isFinishing()){
                                return;
                            }
                            layoutOneImage(imageView,parentWidth, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            imageView.setImageDrawable(resource);
                        }
                    });
        }
        // Always returns false; the result does not wait for the asynchronous load.
        return false;
    }

    @Override
    public void displayOneImage(RatioImageView imageView, String url, int parentWidth, int imageWidth, int imageHeight) {
        // Known dimensions let the size be set before loading, so the view does not change size
        // when the image arrives.
        layoutOneImage(imageView, parentWidth, imageWidth, imageHeight);
        displayImage(imageView, url);
    }

    @Override
    public void onClickImage(int i, String url, List<String> urlList) {
        if (null != clickListener) {
            clickListener.onClick(i, urlList);
        }
    }

    public void setClickImageListener(clickImageListener listener) {
        clickListener = listener;
    }

    public interface clickImageListener {

        void onClick(int index, List<String> urlList);
    }

    private void layoutOneImage(RatioImageView imageView, int parentWidth,int width, int height){
        int w, h;
        // Examples with parentWidth 600: a 100x300 image gives 300x500, a 400x300 image gives
        // 600x337, and a 400x600 image gives 300x450.
        if(height > (float)width * MAX_W_H_RATIO) {
            // 3:5
            w = parentWidth / 2;
            h = w * 5 / 3;
        } else if(height < width) {
            // 16:9
            w = parentWidth;
            h = w * 9 / 16;
        }
        else {
            w = parentWidth / 2;
            h = (height * w) / width;
        }
        setOneImageLayoutParams(imageView,w,h);

    }

    /**
     * Static accessors expose the private context and single-image sizing to code that holds only
     * a view reference.
     */
    public static Context contextOf(NineGridRealView view) {
        return view.context;
    }

    public static void layoutOneImageOf(NineGridRealView view, RatioImageView imageView, int parentWidth, int imageWidth, int imageHeight) {
        view.layoutOneImage(imageView, parentWidth, imageWidth, imageHeight);
    }
}
