/*
 * Plays a forum video full screen from a given position, shows a bar of product links over it, and
 * writes the playback position back into the list item that launched it. startActivity puts the
 * media bean, goods list and start position into the intent under "data", "data1" and "data2", and
 * keeps the list's view holder in a static field. onCreate reads those extras, picks portrait or
 * landscape from the video's size, starts playback and builds the goods bar. onPause and onResume
 * pause and resume playback only when it was running, and finish seeks the kept holder to the
 * player's current position before the activity closes.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns.view.videoplayer.MediaController;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.app.main.sns2.adapter.ForumAdapter;
import com.quarero.app.main.sns2.event.VideoPlayerClickEvent;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends BaseActivity {
    private static final String className = VideoPlayerActivity.class.getName();

    private Forum2MediaBean mediaBean;
    private OrientationDetector orientationDetector;
    private VideoViewPlayer videoPlayer;
    /**
     * onCreate calls size() on this list, so the "data1" extra must be a non-null list, even when
     * empty.
     */
    private ArrayList<GoodsBean> goodsList;
    //商品入口:有1个商品就显示该商品,多个时点击弹出商品列表
    public TextView shopView;
    //弹出的商品列表栏目
    public ViewGroup shopListGroup;
    //商品栏目,没有商品时隐藏
    public ViewGroup shopGroup;
    //商品列表
    public LinearLayout shopList;
    private int position;
    private Context context;

    /**
     * Set only in onPause when the player was actually playing, and cleared on every onResume, so
     * resuming continues playback only if the user had it running.
     */
    private boolean wasPlaying = false;
    /**
     * Static, so it is shared by every instance: a second launch before finish replaces the first
     * holder, and restoreVideoPosition clears it after one use.
     */
    private static ForumAdapter.VideoViewHolder pendingViewHolder;
    public static void startActivity(Activity mContext, Forum2MediaBean mediaBean,
                                     ArrayList<GoodsBean> goodsBean, int position, ForumAdapter.VideoViewHolder videoViewHolder) {
        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
        intent.putExtra("data", mediaBean);
        intent.putExtra("data1", goodsBean);
        intent.putExtra("data2", position);
        mContext.startActivity(intent);
        // Stored after the launch call; it is only read from finish, which runs long after this
        // method returns.
        pendingViewHolder = videoViewHolder;
    }

    /**
     * 恢复列表中视频的播放位置
     */
    @Override
    public void finish() {
        // Runs before super.finish so the player can still report its position; the INIT play
        // state also reaches this path through finish().
        this.restoreVideoPosition();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The media bean must be present, because its width, height, duration and URL are read
        // below without a null check.
        mediaBean = getIntent().getParcelableExtra("data");
        goodsList = getIntent().getParcelableArrayListExtra("data1");
        position = getIntent().getIntExtra("data2", 0);
        //保持屏幕常亮,不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //横屏、竖屏
        int requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Strictly taller than wide gives portrait, e.g. 1080x1920; a square 720x720 video falls
        // to landscape because the comparison is strict.
        if (mediaBean.getHeight() > mediaBean.getWidth()) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        // Requested before setContentView so the layout is inflated for the chosen orientation.
        setRequestedOrientation(requestOrientation);
        setContentView(R.layout.sns_activity_video_player);

        setStatusBarColor(Color.BLACK);//状态栏黑色

        videoPlayer = findViewById(R.id.videoViewPlayer);
        //是否显示声音控件
        videoPlayer.showViewVoice(false);
        //是否播放声音
        videoPlayer.setVoiceOpen(true);
        // The total time comes from the bean, and playback starts at the "data2" position, which
        // is 0 when the extra is absent.
        videoPlayer.setTotalTime(mediaBean.getDuration());
        videoPlayer.setVideoUrl(mediaBean.getQiniuurl());
        videoPlayer.startPlay(position);
        videoPlayer.setVideoPlayerListener(new VideoViewPlayer.VideoPlayerListener() {
            @Override
            public void onPlayState(int state) {
                // The listener reports states as ints, so they are compared with the enum
                // ordinals.
                if (state == MediaController.PlayState.INIT.ordinal()) {
                    finish();
                } else if (state == MediaController.PlayState.ERROR.ordinal()) {
                    ToastUtil.showToast(getContext(VideoPlayerActivity.this), com.quarero.app.dr.ark.R.string.setting_no_network);
                } else if (state == MediaController.PlayState.PLAY.ordinal()) {
                    // -1 is MATCH_PARENT, so once playback starts the player is stretched to fill
                    // its parent in both directions.
                    getVideoPlayer(VideoPlayerActivity.this).getLayoutParams().width = -1;
                    getVideoPlayer(VideoPlayerActivity.this).getLayoutParams().height = -1;
                    getVideoPlayer(VideoPlayerActivity.this).requestLayout();
                }
            }
        });
        shopView = findViewById(R.id.shop);
        shopListGroup = findViewById(R.id.shopListGroup);
        shopGroup = findViewById(R.id.shopGroup);
        shopList = findViewById(R.id.shopList);

        // With no goods the whole bar is hidden. With exactly one, the label shows its name and
        // opens it directly. With more, a fixed label toggles a list that has one row per item.
        if (goodsList.size() == 0) {
            shopGroup.setVisibility(View.GONE);
        } else if (goodsList.size() == 1) {
            shopGroup.setVisibility(View.VISIBLE);
            shopListGroup.setVisibility(View.GONE);
            GoodsBean goodsBean = goodsList.get(0);
            shopView.setText(goodsBean.getGoodName());
            shopView.setOnClickListener(goodsClickListener);
            // The bean rides in the view tag, which goodsClickListener reads back on click.
            shopView.setTag(goodsBean);
        } else {
            shopGroup.setVisibility(View.VISIBLE);
            shopListGroup.setVisibility(View.GONE);
            shopView.setText("商品链接");
            shopView.setOnClickListener(shopListClickListener);
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsBean goodsBean = goodsList.get(i);
                LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sns_activity_video_player_shop_item, null);
                // Relies on the row layout keeping the goods label as the child at index 1.
                TextView goodsText = (TextView) inflate.getChildAt(1);
                goodsText.setText(goodsBean.getGoodName());
                goodsText.setOnClickListener(goodsClickListener);
                goodsText.setTag(goodsBean);
                shopList.addView(inflate);
            }
        }

        // Registered at the end of onCreate and unregistered in onDestroy; EventBus requires the
        // class to have at least one @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        orientationDetector = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Enable and disable only act when a detector has been set, so both are no-ops while the
        // field is null.
        this.disableOrientationDetector();
        if (videoPlayer.isPlaying()) {
            videoPlayer.pausePlay();
            wasPlaying = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.enableOrientationDetector();
        if (wasPlaying) {
            videoPlayer.goOnPlay();
        }
        wasPlaying = false;
    }

    /**
     * Static accessors let the anonymous listeners reach the activity's fields through the
     * activity passed in.
     */
    public static VideoViewPlayer getVideoPlayer(VideoPlayerActivity activity) {
        return activity.videoPlayer;
    }

    private void disableOrientationDetector() {
        if (orientationDetector != null) orientationDetector.disable();
    }

    private void enableOrientationDetector() {
        if (orientationDetector != null) orientationDetector.enable();
    }

    /**
     * 把当前播放位置同步回列表中的视频
     */
    private void restoreVideoPosition() {
        // Null when no holder was passed or the position was already written, so the list video is
        // sought at most once per launch.
        if (VideoPlayerActivity.pendingViewHolder != null) {
            int pos = videoPlayer.getCurrentPosition();
            VideoPlayerActivity.pendingViewHolder.videoView.seekTo(pos);
            VideoPlayerActivity.pendingViewHolder = null;
        }
    }

    private void toggleShopListVisibility() {
        if (shopListGroup.getVisibility() == View.GONE) {
            shopListGroup.setVisibility(View.VISIBLE);
        } else {
            shopListGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Used only when there are several goods; it shows or hides the list instead of opening a
     * link.
     */
    private View.OnClickListener shopListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShopClicked(VideoPlayerActivity.this);
        }
    };
    private View.OnClickListener goodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the GoodsBean attached in onCreate, both for the single label and for
                // each list row.
                GoodsBean goodsBean = (GoodsBean) v.getTag();
                String goodUrl = goodsBean.getGoodUrl();
                if (!TextUtils.isEmpty(goodUrl) && !goodUrl.startsWith("http://") && !goodUrl.startsWith("https://")) {
                    goodUrl = "http://" + goodUrl;
                }
                if (goodsBean.isCategory()) {
                    // The whole URL is encoded so its own "?" and "&" stay inside the url
                    // parameter of the in-app route.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(goodUrl, "utf-8"), getContext(VideoPlayerActivity.this));
                }else {
                    Uri uri = Uri.parse(goodUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Collapses the popup list after any goods click, whether or not opening succeeded.
            shopListGroup.setVisibility(View.GONE);
        }
    };

    public static Context getContext(VideoPlayerActivity activity) {
        return activity.context;
    }

    public static void onShopClicked(VideoPlayerActivity activity) {
        activity.toggleShopListVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoPlayerClickEvent event) {
    }


}
