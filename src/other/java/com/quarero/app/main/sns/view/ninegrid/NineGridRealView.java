/*
 * Concrete grid that loads pictures with Glide, caching the source on disk and center-cropping,
 * and reports taps to a registered listener. Single images without known dimensions are loaded
 * into a custom target so their intrinsic size can choose the cell shape before display; single
 * images with known dimensions are sized first and loaded directly. Every load is skipped when the
 * host context is not an Activity or the Activity is finishing.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarero.app.main.sns.util.SnsUtils;

import java.util.List;

public class NineGridRealView extends NineGridView {
    private Context hostContext;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ClickImageListener clickListener;
    public interface ClickImageListener {
        void onImageClick(int index, List<String> urlList);
    }

    public NineGridRealView(Context context) {
        super(context);
        initContext(context);
    }

    public NineGridRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    private void initContext(Context context) {
        this.hostContext = context;
    }

    @Override
    protected boolean loadSingleImage(final NineGridImageView imageView, String url, final int areaWidth) {
        if (hostContext instanceof Activity && !((Activity) hostContext).isFinishing()) {
            Glide.with(hostContext)
                    .load(SnsUtils.buildRefererUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            onDrawableReady(resource, glideAnimation);
                        }

                        public void onDrawableReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The callback can arrive after the Activity began finishing, so the
                            // check is repeated.
                            if (!((Activity) hostContext).isFinishing()) {
                                int drawableWidth = drawable.getIntrinsicWidth();
                                int drawableHeight = drawable.getIntrinsicHeight();
                                layoutSingleImage(imageView, areaWidth, drawableWidth, drawableHeight);
                                imageView.setImageDrawable(drawable);
                                if (drawable.isAnimated()) {
                                    // Animated drawables loop forever (-1) and are started here
                                    // because the drawable is set on the view directly rather than
                                    // through a view target.
                                    drawable.setLoopCount(-1);
                                    drawable.start();
                                }
                            }
                        }
                    });
        }
        // Returning false makes the grid add the view itself without placing it in a cell.
        return false;
    }

    @Override
    protected void onSingleImageLayout(NineGridImageView imageView, String url, int areaWidth, int singleWidth, int singleHeight) {
        layoutSingleImage(imageView, areaWidth, singleWidth, singleHeight);
        // Size is fixed first so the cell has its final shape before the picture arrives.
        loadImage(imageView, url);
    }

    @Override
    protected void loadImage(NineGridImageView imageView, String url) {
        try {
            if (hostContext instanceof Activity && !((Activity) hostContext).isFinishing()) {
                Glide.with(hostContext)
                        .load(SnsUtils.buildRefererUrl(url))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .into(imageView);
            }
        } catch (Exception e) {
            // Load errors are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    protected void onImageClick(int index, String url, List<String> urlList) {
        if (clickListener != null) {
            // Only the index and full list are forwarded; the tapped URL is dropped.
            clickListener.onImageClick(index, urlList);
        }
    }

    private void layoutSingleImage(NineGridImageView imageView, int areaWidth, int drawableWidth, int drawableHeight) {
        int w, h;
        // Tall images (height over twice width) get half the area width at 5:3, e.g. area 600
        // gives 300x500; wider-than-tall ones take the full width at 16:9, e.g. 600x337; the rest
        // keep their own proportion at half width, e.g. a 400x600 picture in 600 becomes 300x450.
        if (drawableHeight > drawableWidth * 2.0f) {
            w = areaWidth / 2;
            h = w * 5 / 3;
        } else if (drawableHeight < drawableWidth) {
            w = areaWidth;
            h = w * 9 / 16;
        } else {
            w = areaWidth / 2;
            h = w * drawableHeight / drawableWidth;
        }

        setItemSize(imageView, w, h);
    }

    public void setClickImageListener(ClickImageListener clickListener) {
        this.clickListener = clickListener;
    }
}
