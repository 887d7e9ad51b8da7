/*
 * Shows up to nine image urls by inflating one of several fixed grid layouts, chosen by list size,
 * and loading each slot with Glide. setUrlList clears the old grid and picks a layout in
 * createGridView. The create methods then fill slots through bindImage, which reads the urls field
 * set just before. Slots past the end of the list are made invisible, and a tap on a slot reports
 * its zero-based index and the whole list to the ClickImageListener.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.carnet.m.main.R;

import java.util.List;

public class NineGridFakeView extends FrameLayout {
    /**
     * Replaced on each non-empty setUrlList; bindImage and onItemClick both read it, so clicks
     * report the list of the current grid.
     */
    private List<String> urls;
    private ClickImageListener clickListener;
    private static final String TAG = "NineGridFakeView";

    public NineGridFakeView(@NonNull Context context) {
        super(context);
    }

    public NineGridFakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridFakeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NineGridFakeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View createOneImageView() {
        // With no parent at inflate time the root's layout_ attributes are not applied; addView
        // later gives it FrameLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_1, null, false);
        bindImage(view, R.id.image1, 1);
        return view;
    }

    private View createTwoImageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_2, null, false);
        bindImage(view, R.id.image1, 1);
        bindImage(view, R.id.image2, 2);
        return view;
    }

    private View createThreeImageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_3, null, false);
        bindImage(view, R.id.image1, 1);
        bindImage(view, R.id.image2, 2);
        bindImage(view, R.id.image3, 3);
        return view;
    }

    private View createFourImageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_4, null, false);
        bindImage(view, R.id.image1, 1);
        bindImage(view, R.id.image2, 2);
        bindImage(view, R.id.image3, 3);
        bindImage(view, R.id.image4, 4);
        return view;
    }

    private View createSixImageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_6, null, false);
        bindImage(view, R.id.image1, 1);
        bindImage(view, R.id.image2, 2);
        bindImage(view, R.id.image3, 3);
        bindImage(view, R.id.image4, 4);
        bindImage(view, R.id.image5, 5);
        bindImage(view, R.id.image6, 6);
        return view;
    }

    private View createNineImageView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_9, null, false);
        bindImage(view, R.id.image1, 1);
        bindImage(view, R.id.image2, 2);
        bindImage(view, R.id.image3, 3);
        bindImage(view, R.id.image4, 4);
        bindImage(view, R.id.image5, 5);
        bindImage(view, R.id.image6, 6);
        bindImage(view, R.id.image7, 7);
        bindImage(view, R.id.image8, 8);
        bindImage(view, R.id.image9, 9);
        return view;
    }

    /**
     * index is 1-based to match the slot ids, so the url sits at index - 1, and the slot is filled
     * only when the list has at least that many entries.
     */
    private synchronized void bindImage(View view, int id, int index) {
        ImageView imageView = view.findViewById(id);
        if (null != urls && urls.size() >= index) {
            imageView.setVisibility(View.VISIBLE);
            // The lambda captures index, so each slot reports its own position.
            imageView.setOnClickListener(v -> onItemClick(index,v));
            Glide.with(getContext()).load(urls.get(index - 1))
                    .placeholder(com.quarero.app.dr.ark.R.mipmap.default_pic)
                    .error(com.quarero.app.dr.ark.R.mipmap.default_pic_failed)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout, as with the
            // sixth slot when five urls use the six-slot grid.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private synchronized View createGridView(@NonNull List<String> list) {
        // Sizes without their own layout round up: 5 uses the six-slot grid and 7 or more the
        // nine-slot one, so urls beyond the ninth are not shown.
        final int type = list.size();
        LogUtils.d(TAG, "bindViews, type:" + type);
        switch (type) {
            case 1: {
                return createOneImageView();
            }
            case 2: {
                return createTwoImageView();
            }
            case 3: {
                return createThreeImageView();
            }
            case 4: {
                return createFourImageView();
            }
            case 5:
            case 6:{
                return createSixImageView();
            }
            default: {
                return createNineImageView();
            }
        }
    }

    private void onItemClick(int index, View view) {
        if (null != clickListener) {
            // Converts the slot's 1-based index to the 0-based position in urls.
            clickListener.onClick(index - 1, urls);
        }
    }

    public void setClickImageListener(ClickImageListener listener) {
        this.clickListener = listener;
    }

    public synchronized void setUrlList(@NonNull List<String> list) {
        // The old grid is removed first, so repeated calls do not stack grids.
        removeAllViews();
        if (list.isEmpty()) {
            // On an empty list the view hides and urls keeps its previous value.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            urls = list;
            View view = createGridView(list);
            addView(view);
        }
    }

    public interface ClickImageListener {
        void onClick(int index, List<String> urls);
    }
}
