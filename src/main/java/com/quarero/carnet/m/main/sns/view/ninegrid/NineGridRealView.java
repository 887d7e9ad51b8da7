/*
 * Shows a grid of network images inside the NineGridBaseView layout and sizes each cell from the
 * picture's own proportions. The base view calls the hooks here. bindImage sizes a cell from
 * dimensions that are already known and then loads it. loadThumbnail loads first and sizes the
 * cell once the drawable's intrinsic size arrives. Both load paths run only while the stored
 * context is an Activity that is not finishing, and taps go to the listener set through
 * setClickImageListener.
 */
package com.quarero.carnet.m.main.sns.view.ninegrid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarero.carnet.m.main.common.LoginChecker;

import java.util.List;

public class NineGridRealView extends NineGridBaseView {

    /**
     * Optional; while null, image taps are dropped.
     */
    private ImageClickListener clickListener;
    private Context context;

    public NineGridRealView(Context context) {
        super(context);
        setContext(context);
    }

    public NineGridRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Picks a cell size from the image's aspect ratio, using position as the full available width.
     * Tall images (height over twice the width) get half that width at 3:5, so position 600 gives
     * 300x500. Wide images get the full width at 16:9, so 600x337. Anything in between keeps its
     * own ratio at half width, so a 300x450 image at position 600 becomes 300x450.
     */
    private void setImageSize(NineGridImageView imageView, int position, int width,
                              int height) {
        int imageWidth;
        int imageHeight;

        if (height > width * 2f) {
            imageWidth = position / 2;
            imageHeight = imageWidth * 5 / 3;
        } else if (height < width) {
            imageWidth = position;
            imageHeight = imageWidth * 9 / 16;
        } else {
            imageWidth = position / 2;
            imageHeight = height * imageWidth / width;
        }
        setImageViewSize(imageView, imageWidth, imageHeight);

    }

    @Override
    protected void onItemClick(int i, String url, List<String> urls) {
        // Only the index and the whole URL list are passed on; the clicked url is not.
        if (clickListener != null) {
            clickListener.onImageClick(i, urls);
        }
    }

    @Override
    protected void loadImage(final NineGridImageView imageView, String url) {
        // Skipping here keeps Glide from starting a request for an Activity that is going away,
        // and the cell then gets no new image.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Glide.with(context).load(LoginChecker.buildUrl(url)).diskCacheStrategy(DiskCacheStrategy.ALL).a().into(imageView);
            }
        }
    }

    @Override
    protected void bindImage(final NineGridImageView imageView, final String url, final int position, final int width, final int height) {
        // Sizing comes first so the cell already has its final bounds when the image arrives.
        setImageSize(imageView, position, width, height);
        loadImage(imageView, url);
    }

    @Override
    protected boolean loadThumbnail(final NineGridImageView imageView, String url, final int position) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Glide.with(context).load(LoginChecker.buildUrl(url))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .a()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                setImageSize(imageView, position, resource.getIntrinsicWidth(),
                                        resource.getIntrinsicHeight());
                                imageView.setImageDrawable(resource);
                            }
                        });
            }
        }
        // Always false, whether or not a load was started; the image arrives later through the
        // target.
        return false;
    }

    public void setClickImageListener(ImageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 监听图片点击事件
     */
    public interface ImageClickListener {
        void onImageClick(int position, List<String> imageUrls);
    }
}
