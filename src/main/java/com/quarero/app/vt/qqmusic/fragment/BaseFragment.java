/*
 * Gives the music list tabs a shared set of views: a loading panel, the list, an empty-state text
 * and a loading image, all looked up by initView from the inflated layout. startAnimation spins
 * that image with a rotation animation resource and cancelAnimation stops it. initView must run
 * before startAnimation, because the image field is set only there.
 */
package com.quarero.app.vt.qqmusic.fragment;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

/**
 * 基类fragment
 */
public class BaseFragment extends Fragment {
    RelativeLayout loadingRl;
    ListView listView;
    TextView emptyTx;
    ImageView loadingImg;
    Animation circle_anim =null;//动画
    LinearInterpolator interpolator = new LinearInterpolator();//旋转的速度变化

    public void initView(View rootView) {
        loadingRl = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
        listView = (ListView) rootView.findViewById(R.id.music_listView);
        emptyTx = (TextView) rootView.findViewById(R.id.empty_tx);
        loadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
    }

    /**
     *  加载动画
     */
    public void startAnimation() {
        // The animation is loaded on first use and then reused, so cancelAnimation does nothing
        // until startAnimation has run once.
        if(circle_anim == null){
            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loop_rotate);
        }
        // The linear interpolator keeps the rotation at a constant speed.
        circle_anim.setInterpolator(interpolator);
        loadingImg.startAnimation(circle_anim);
    }

    public void cancelAnimation() {
        if(circle_anim != null)
            circle_anim.cancel();
    }
}
