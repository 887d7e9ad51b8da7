/*
 * Full-screen vertical video pager: a FrameLayout with a tip TextView under a paging RecyclerView.
 * When a vertical drag runs past the first or last item, onInterceptTouchEvent takes the gesture
 * and onTouchEvent shifts the list and the tip by a damped amount, showing headTips or tailTips.
 * On release both spring back over 300 ms. The touch fields hold one gesture's state between calls
 * and return to -1 when it ends.
 */
package com.quarero.app.main.sns2.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class VideoPlayRecyclerView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xFF000000;
    private static final float TIP_TEXT_SIZE = 12;
    private static final int TIP_TEXT_COLOR = 0xFF999999;

    private RecyclerView recyclerView;
    private PagerLayoutManager layoutManager;

    private String headTips = "这是第一个视频";
    private String tailTips = "数据加载中...";
    private TextView tipView;

    private float downRawX = -1;


    /**
     * -1 means no gesture is tracked; onTouchEvent then seeds the value from the current event, so
     * the first move gives a delta of 0.
     */
    private float downRawY = -1;
    private float lastRawY = -1;
    /**
     * Set only once an overscroll offset is applied, so plain taps never start the spring-back.
     */
    private boolean animateBack;
    /**
     * The list moves 1/2.5 of the finger distance; the tip starts TIP_OFFSET pixels beyond the
     * edge it enters from.
     */
    private static final float DRAG_RESISTANCE = 2.5F;
    private static final float TIP_OFFSET = 150f;

    public VideoPlayRecyclerView(Context context) {
        super(context);
        initViews();
    }

    public VideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(BACKGROUND_COLOR);
        tipView = new TextView(getContext());
        tipView.setTextSize(TIP_TEXT_SIZE);
        tipView.setTextColor(TIP_TEXT_COLOR);
        tipView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The tip is added first, so the full-size list draws over it and the tip shows only where
        // the list is pulled away.
        addView(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView = new NestRecyclerView(getContext());
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutManager = new PagerLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                float deltaX = rawX - downRawX;
                float deltaY = rawY - downRawY;
                // Only mostly vertical moves count: e.g. 10 px right and 40 px down at the list's
                // top is intercepted, so the rest of the gesture reaches onTouchEvent.
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    if (deltaY > 0) {
                        if (!recyclerView.canScrollVertically(-1)) {
                            return true;
                        }
                    } else if (deltaY < 0) {
                        if (!recyclerView.canScrollVertically(1)) {
                            return true;
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downRawY == -1)
            downRawY = event.getRawY();
        if (lastRawY == -1)
            lastRawY = event.getRawY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float rawY = event.getRawY();
                float deltaY = rawY - downRawY;
                // Pulling down at the top: a 250 px drag puts the list at y 100 and the tip at 100
                // - 150 = -50, sliding in above it.
                if (deltaY > 0) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        tipView.setText(headTips);
                        tipView.setY(deltaY / DRAG_RESISTANCE - TIP_OFFSET);
                        recyclerView.setY(deltaY / DRAG_RESISTANCE);
                        animateBack = true;
                    }
                } else if (deltaY < 0) {
                    // Pulling up at the bottom: a 500 px drag on height H puts the list at y -200
                    // and the tip at H - 200 + 150 = H - 50.
                    if (!recyclerView.canScrollVertically(1)) {
                        tipView.setText(tailTips);
                        tipView.setY(getHeight() + deltaY / DRAG_RESISTANCE + TIP_OFFSET);
                        recyclerView.setY(deltaY / DRAG_RESISTANCE);
                        animateBack = true;
                    }
                }
                // The delta is taken from downRawY, not lastRawY, so the offset follows the whole
                // drag.
                lastRawY = event.getRawY();
                break;
            default:
                // Any action other than a move, such as up or cancel, ends the gesture.
                downRawY = -1;
                lastRawY = -1;
                if (animateBack) {
                    TranslateAnimation tipAnimation;
                    // A positive list y means the pull came from the top, so the tip leaves upward
                    // past its own height plus TIP_OFFSET; otherwise it leaves past the bottom.
                    if (recyclerView.getY() > 0) {
                        tipAnimation = new TranslateAnimation(0, 0, tipView.getY(), -TIP_OFFSET - tipView.getHeight());
                    } else {
                        tipAnimation = new TranslateAnimation(0, 0, tipView.getY(), getHeight() + TIP_OFFSET);
                    }
                    tipAnimation.setDuration(300);
                    tipAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Parks the tip above the frame until the next pull.
                            tipView.setY(-TIP_OFFSET - tipView.getHeight());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // TranslateAnimation values are offsets from the view's position, so setting y
                    // to 0 first makes them act as absolute y values; the animation only moves the
                    // drawing.
                    tipView.setY(0);
                    tipView.startAnimation(tipAnimation);

                    TranslateAnimation lavAnimation = new TranslateAnimation(0, 0, recyclerView.getY(), 0);
                    lavAnimation.setDuration(300);
                    lavAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            recyclerView.setY(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Same for the list: its real y is reset at once and the animation only draws
                    // it sliding from the pulled offset back to 0.
                    recyclerView.setY(0);
                    recyclerView.startAnimation(lavAnimation);

                    animateBack = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void scrollToPosition(int position) {
        // Offset 0 aligns the item's top with the list's top, showing one whole page.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void setAdapter(VideoPlayAdapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
        // The adapter must be the listener before the first child attaches, since
        // PagerLayoutManager calls it then.
        layoutManager.setOnPageChangeListener(adapter);
    }

    public void setHeadTips(String headTips) {
        this.headTips = headTips;
    }

    public void setTailTips(String tailTips) {
        this.tailTips = tailTips;
    }
}
