/*
 * Static helpers for the VIP-or-ad choice. dialog() shows a message dialog and routes each button
 * to a caller's click listener, and showRewardedVideoAd hands an activity and a listener to
 * AdUtils. Nothing here links the ad button to the video, so a caller does that from its own
 * listeners.
 */
package com.quarero.carnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.util.AdUtils;

/**
 * The gate in front of a VIP feature for users without VIP: open VIP, or watch a rewarded video.
 * The feature opens only when the ad reports onRewarded.
 */
public class CommonAdUtils {

    /**
     * Callbacks for one rewarded video, from loading through showing, reward, click and close,
     * with an error code when loading fails; they are handed on to AdUtils unchanged.
     */
    public interface CommonRewardedVideoAdListener {
        void onRewardedVideoAdLoaded();

        void onRewardedVideoAdShown();

        void onRewarded();

        void onRewardedVideoClick();

        void onRewardedVideoAdClosed();

        void onRewardedVideoAdFailedToLoad(int errorCode);
    }

    /**
     * Asks the user: the positive button runs vipListener, the negative one adListener. Either
     * closes the dialog first; the listener gets the pressed button.
     */
    public static void dialog(Context context, final View.OnClickListener vipListener, final View.OnClickListener adListener) {
        // A one-slot array lets the click handlers reach the dialog that show() returns, which a
        // plain local assigned later could not do. It is filled before any button can be pressed.
        final TimaMsgDialog[] shown = new TimaMsgDialog[1];
        shown[0] = new TimaMsgDialog.Builder(context)
                .setMsg("该功能为VIP专享")
                .setSubMsg("开通VIP，或观看一段视频广告后本次免费使用")
                .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (vipListener != null) {
                            // The listener gets the dialog's own button view; with a null listener
                            // the press only closes the dialog.
                            vipListener.onClick(shown[0].getPositiveView());
                        }
                    }
                })
                .setNegativeButton("看广告", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (adListener != null) {
                            adListener.onClick(shown[0].getNegativeView());
                        }
                    }
                })
                .show();
    }

    /**
     * Only forwards; loading, showing and which callbacks fire are up to AdUtils.
     */
    public static void showRewardedVideoAd(Activity activity, CommonRewardedVideoAdListener listener) {
        AdUtils.showRewardedVideoAd(activity, listener);
    }
}
