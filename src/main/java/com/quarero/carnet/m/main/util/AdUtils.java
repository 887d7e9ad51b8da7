/*
 * Loads and tracks ads from an external ad SDK. Native and draw ads are created on every call and
 * stored in lists keyed by the hash code of the requesting activity, so destroyNativeAd,
 * destroyDrawAd and resumeNativeAd must be called with that same activity instance to reach its
 * ads. Only one rewarded video ad exists at a time, held in a static field: each request destroys
 * the previous one, loads a new one and shows it as soon as loading succeeds. All state is static
 * and shared by every caller.
 */
package com.quarero.carnet.m.main.util;

import android.app.Activity;

import com.beizi.fusion.DrawAd;
import com.beizi.fusion.DrawAdListener;
import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.quarero.carnet.util.CommonAdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtils {

    private static final String NATIVE_AD_ID = "105146";
    private static final String REWARDED_VIDEO_AD_ID = "105137";

    /**
     * Holds the single current rewarded ad; showRewardedVideoAd replaces it and
     * destroyRewardedVideoAd sets it back to null.
     */
    private static RewardedVideoAd rewardedVideoAd;
    private static final String DRAW_AD_ID = "105148";

    //多个activity都会用间接广告
    private static final Map<Integer, List<NativeAd>> nativeAdsByActivity = new HashMap<>();

    public static RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Draw ads per activity hash code, using the same scheme as the native ad map; showDrawAd
     * creates entries lazily and only destroyDrawAd removes them.
     */
    private static final Map<Integer, List<DrawAd>> drawAdsByActivity = new HashMap<>();

    /**
     * Destroys every draw ad this activity loaded, then drops its list so a later showDrawAd
     * starts fresh; does nothing if the activity never requested one.
     */
    public static void destroyDrawAd(Activity activity) {
        int hashCode = activity.hashCode();
        List<DrawAd> drawAds = drawAdsByActivity.get(hashCode);
        if (drawAds != null) {
            for (DrawAd ad : drawAds) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            drawAds.clear();
            drawAdsByActivity.remove(hashCode);
        }
    }

    public static void destroyNativeAd(Activity activity) {
        int hashCode = activity.hashCode();
        List<NativeAd> nativeAds = nativeAdsByActivity.get(hashCode);
        if (nativeAds != null) {
            for (NativeAd ad : nativeAds) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            nativeAds.clear();
            nativeAdsByActivity.remove(hashCode);
        }
    }

    public static void destroyRewardedVideoAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Forwards resume to each native ad of this activity without removing any; draw and rewarded
     * ads are not resumed here.
     */
    public static void resumeNativeAd(Activity activity) {
        int hashCode = activity.hashCode();
        List<NativeAd> nativeAds = nativeAdsByActivity.get(hashCode);
        if (nativeAds != null) {
            for (NativeAd ad : nativeAds) {
                if (ad != null) {
                    ad.resume();
                }
            }
        }
    }

    /**
     * Each call adds another ad to the activity's list instead of replacing the earlier one, so
     * repeated calls keep every earlier ad until destroyDrawAd runs.
     */
    public static void showDrawAd(final Activity activity, DrawAdListener drawAdListener) {
        int activityHashCode = activity.hashCode();
        List<DrawAd> nativeAds = drawAdsByActivity.get(activityHashCode);
        if (nativeAds == null) {
            nativeAds = new ArrayList<>();
            drawAdsByActivity.put(activityHashCode, nativeAds);
        }
        DrawAd drawAd = new DrawAd(activity, DRAW_AD_ID, drawAdListener, 10000);
        drawAd.loadAd();
        // The ad is recorded right after loadAd is called and before any listener outcome, so
        // destroyDrawAd reaches it whether or not it loads.
        nativeAds.add(drawAd);
    }

    public static void showNativeAd(final Activity activity, NativeAdListener nativeAdListener) {
        int activityHashCode = activity.hashCode();
        List<NativeAd> nativeAds = nativeAdsByActivity.get(activityHashCode);
        if (nativeAds == null) {
            nativeAds = new ArrayList<>();
            nativeAdsByActivity.put(activityHashCode, nativeAds);
        }
        NativeAd nativeAd = new NativeAd(activity, NATIVE_AD_ID, nativeAdListener, 5000, 2);
        // The second argument is two thirds of the screen width converted to dp; for example, a
        // 1080 px wide screen gives 720 px, which at a density of 3 is about 240 dp.
        nativeAd.loadAd(0, SizeUtils.px2dp(ScreenUtils.getScreenWidth() * 2.0f / 3.0f));
        nativeAds.add(nativeAd);
    }

    public static void showRewardedVideoAd(Activity activity, CommonAdUtils.CommonRewardedVideoAdListener rewardListener) {
        // Destroying first keeps at most one rewarded ad alive, because the old instance is
        // released before the field is overwritten.
        destroyRewardedVideoAd();
        rewardedVideoAd = new RewardedVideoAd(activity, REWARDED_VIDEO_AD_ID, new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // 视频缓存成功后可调用该接口展示广告
                LogUtils.d("激励广告测试: onRewardedVideoAdLoaded()", "广告加载成功");
                // rewardListener may be null; every callback checks it, so the ad still loads and
                // shows without a listener.
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoAdLoaded();
                }
                // A successful load immediately shows the ad in the requesting activity, so
                // callers never call showAd themselves.
                AdUtils.getRewardedVideoAd().showAd(activity);
            }

            @Override
            public void onRewardedVideoAdShown() {
                // 广告展示
                LogUtils.d("激励广告测试: onRewardedVideoAdShown()", "广告展示");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoAdShown();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // 广告加载失败
                LogUtils.d("激励广告测试: onRewardedVideoAdFailedToLoad()", "广告加载失败,错误码:" + errorCode, "广告加载失败");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onRewardedVideoClick() {
                // 广告点击
                LogUtils.d("激励广告测试: onRewardedVideoClick()", "广告点击");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoClick();
                }
            }

            // Reward handling belongs in the caller's onRewarded; this wrapper only logs and
            // forwards.
            @Override
            public void onRewarded() {
                // 获得奖励
                LogUtils.d("激励广告测试: onRewarded()", "获得奖励，在该回调中做奖励操作");
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoComplete() {
                // 完整播放完一次广告
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // 广告关闭
                LogUtils.d("激励广告测试: onRewardedVideoAdClosed()", "广告关闭");
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoAdClosed();
                }
            }


        }, 10000, 2);
        // Loading starts only after the field is assigned, since onRewardedVideoAdLoaded reads the
        // ad back through getRewardedVideoAd.
        rewardedVideoAd.loadAd();
    }


}
