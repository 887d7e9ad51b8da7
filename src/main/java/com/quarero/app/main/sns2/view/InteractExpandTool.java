/*
 * Sizes a filler view so that a content view plus an interaction bar fill the scroll view, then
 * reveals the bar. setOnGlobalLayoutListener watches the content view. Every layout pass
 * recomputes matchHeight and restarts a delayed message, so the handler runs only after layout has
 * been quiet for the given delay. The handler unregisters the listener, applies matchHeight to the
 * filler when it is positive and makes the bar visible. The constructor keeps the bar INVISIBLE
 * until then, so it still takes part in layout and reports a height.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.R;

public class InteractExpandTool {

    private final String  tag = "InteractExpandTool";

    public  View   interactGroup;

    private View   matchView;
    private NestedScrollView   scrollView;



    public InteractExpandTool(Context mContext,View view) {
        matchView = view.findViewById(R.id.matchView);
        scrollView = view.findViewById(R.id.scrollView);
        interactGroup = view.findViewById(R.id.interactGroup);
        interactGroup.setVisibility(View.INVISIBLE);
    }

    private View globalListenerView ;
    private int globalListenerDelay;

    public int matchHeight;

    public void setOnGlobalLayoutListener(View view,int delay){
        globalListenerView = view;
        globalListenerDelay = delay;
        globalListenerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private   final int     messageWhat    = 1;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height =  globalListenerView.getHeight();
            int scrollViewHeight = scrollView.getHeight();

            // Space left under the content. For example, a scroll view of 1800, a bar of 200 and
            // content of 1200 give 400; content of 1700 gives -100, and the filler keeps its size.
            matchHeight  = scrollViewHeight  - interactGroup.getHeight() - height;

            // Cancelling first turns repeated layout passes into a debounce: only the last pass's
            // delayed message is delivered.
            handler.removeMessages(messageWhat);
            handler.sendEmptyMessageDelayed(messageWhat,globalListenerDelay);

            LogUtils.d(tag," height "+height +"  scrollViewHeight  "+ scrollViewHeight +"  interactGroup "+interactGroup.getHeight() +"  matchHeight  "+matchHeight);
        }
    };

    private Handler  handler = new Handler(){
        @Override
        public void    handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case messageWhat :
                    // Removed first so that later layout passes, including the one the new filler
                    // height causes, do not restart the cycle.
                    globalListenerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    LogUtils.d(tag," handlerWhatDelay matchHeight "+matchHeight);
                    if (matchHeight>0){
                        // The height goes into LinearLayout params with full width.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, matchHeight);
                        matchView.setLayoutParams(layoutParams);
                    }
                    interactGroup.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

}
