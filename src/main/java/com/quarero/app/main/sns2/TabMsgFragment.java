package com.quarero.app.main.sns2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.function.message.pushset.ActivityPushPermSet;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.TokenInvalidNeedUpdateEvent;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息页
 */
public class TabMsgFragment extends BaseFragment {

    public static final String ACTION_NEW_PUSH_MSG = "com.quarero.carnet.m.main.app.main.function.message.ACTION_NEW_PUSH_MSG";
    private ImageView adNewDot;
    private ImageView onRoadNewDot;
    private View rootView;
    /**
     * The {@link FrameLayout} to contains the {@link com.google.android.gms.ads.AdView}.
     */
    private FrameLayout adContainer;
    private BroadcastReceiver newPushReceiver;
    private AdView adView;

    /**
     * Banner width in dp for the adaptive anchored size. For example, a 1080 px container at
     * density 2.75 gives 392 dp.
     */
    private AdSize computeAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float width = adContainer.getWidth();
        // When called from onCreateView the container has not been laid out yet, so its width is 0
        // and the screen width in pixels is used instead.
        if (width == 0) {
            width = outMetrics.widthPixels;
        }

        // The cast truncates, so the result may be up to 1 dp narrower than the space available.
        int adWidth = (int) (width / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Each row layout has its own ivNew, so the lookup is scoped to the row view. Ids other than
     * the two rows leave both dot fields unchanged.
     */
    private void initNewDot(View rootView, int viewId) {
        if (viewId == R.id.icAd) {
            adNewDot = rootView.findViewById(R.id.ivNew);
            if (PushMsgKit.isNewMsg("MSG_AD")) {
                adNewDot.setVisibility(View.VISIBLE);
            } else {
                adNewDot.setVisibility(View.INVISIBLE);
            }
        } else if (viewId == R.id.icOnRoad) {
            onRoadNewDot = rootView.findViewById(R.id.ivNew);
            if (PushMsgKit.isNewMsg("MSG_ONROAD")) {
                onRoadNewDot.setVisibility(View.VISIBLE);
            } else {
                onRoadNewDot.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void initPushReceiver() {
        ((TextView) rootView.findViewById(R.id.tvHelp)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        rootView.findViewById(R.id.tvHelp).setOnClickListener(this);
        // The position extra selects the dot: 0 is the ad row, 1 is the on-road row. Any other
        // value, including the default of -1, is ignored. The dots are the fields set by
        // bindMsgItem.
        newPushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int position = intent.getIntExtra("position", -1);
                switch (position) {
                    case 0:
                        adNewDot.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (onRoadNewDot != null) {
                            onRoadNewDot.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // arrive. It is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(newPushReceiver, new IntentFilter(ACTION_NEW_PUSH_MSG));
    }

    private void loadBannerAd() {
        adView = new AdView(getActivity());
        // The size has to be set before loadAd is called.
        adView.setAdSize(computeAdSize());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                LogUtils.e("banner: 加载失败.", adError);
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });

        // Clearing the container first keeps exactly one AdView in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // 请求广告
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static BaseFragment newInstance() {
        return new TabMsgFragment();
    }

    /**
     * Tapping a row clears that row's new-message flag and hides its dot before navigating.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icAd) {
            PushMsgKit.cleanNewMsg(mContext, "MSG_AD");
            adNewDot.setVisibility(View.INVISIBLE);
            // The page URL is URL-encoded because it is passed as the value of the url query
            // parameter. Unencoded, its ':', '/' and '#' would change how the outer URI is parsed.
            // UTF-8 is always supported, so the catch should not run.
            String url = TimaConfig.hosts().HOST_PAY + "/msg_h5/index.html#/msg";
            try {
                Small.openUri("h5/main?mFromWitch=12&url=" + URLEncoder.encode(url, "utf-8"), mContext);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.icOnRoad) {
            // The on-road row needs login. Logged-out users are sent to login, and their
            // new-message flag is kept.
            if (UserManage.getInstance().isLogin()) {
                PushMsgKit.cleanNewMsg(mContext, "MSG_ONROAD");
                onRoadNewDot.setVisibility(View.INVISIBLE);
                Small.openUri("app.sns/msg",mContext);
            } else {
                Small.openUri("login/main",mContext);
            }
        } else if (id == R.id.tvHelp) {
            startActivity(new Intent(mContext, ActivityPushPermSet.class));
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached here because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_tab_msg, container, false);
        adContainer = rootView.findViewById(R.id.fl_ad_container);
        // adContainer must be looked up before loadBannerAd, and rootView must be set before
        // initPushReceiver looks up tvHelp.
        loadBannerAd();
        initPushReceiver();
        // Registered once per created view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Both rows share the same child ids, so the lookups go through the row view.
     */
    private void bindMsgItem(View v, int viewId, int msgTitleResId, int headIconResId, String subValue) {
        View adItem = v.findViewById(viewId);
        adItem.setOnClickListener(this);
        TextView msgTitle = adItem.findViewById(R.id.tvContent);
        TextView msgTime = adItem.findViewById(R.id.tvContentSub);
        ImageView head = adItem.findViewById(R.id.ivHead);
        head.setImageResource(headIconResId);
        msgTime.setText(subValue);
        msgTitle.setText(msgTitleResId);
        initNewDot(adItem, viewId);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (newPushReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(newPushReceiver);
            newPushReceiver = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * A token event can mean the login state changed, so the rows are rebound. This runs on the
     * main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenInvalidNeedUpdateEvent tokenUpdateEvent) {
        updateMsgNewIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMsgNewIcon();
    }

    /**
     * Rebuilds both rows from the current login state and the new-message flags. It does nothing
     * before the view is created.
     */
    @Override
    public void updateMsgNewIcon() {
        if (rootView != null) {
            rootView.findViewById(R.id.icAd).setVisibility(View.VISIBLE);
            bindMsgItem(rootView, R.id.icAd, R.string.message_ad, R.drawable.sns2_mine_msg_ad, "叮，您的福利已到账");
            if (UserManage.getInstance().isLogin()) {
                rootView.findViewById(R.id.icOnRoad).setVisibility(View.VISIBLE);
                bindMsgItem(rootView, R.id.icOnRoad, R.string.message_onroad, R.drawable.sns2_mine_msg_forum, "您的作品有新的评论啦");
            } else {
                // GONE removes the row from the layout instead of leaving an empty gap.
                rootView.findViewById(R.id.icOnRoad).setVisibility(View.GONE);
            }
        }
    }
}
