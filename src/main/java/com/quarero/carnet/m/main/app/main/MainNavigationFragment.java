/*
 * Builds the side navigation panel: it inflates the menu views, wires every menu entry to one
 * click handler, and shows the user's login, VIP and daily sign-in state. onCreateView looks up
 * the views and starts listening for local VIP-update broadcasts, which re-run refreshVipState
 * until onDestroyView unregisters the receiver. onResume refreshes the avatar, nickname and
 * sign-in entry, then fetches the point balance and rebroadcasts it locally. Sign-in goes through
 * requestSignIn or performSignIn, which show a shared loading dialog, call the score service
 * asynchronously, and check isAdded in each reply before touching the UI.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.function.mine.CustomerCenterActivity;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManagerActivity;
import com.quarero.carnet.m.main.app.main.function.mine.SettingActivity;
import com.quarero.carnet.m.main.app.main.view.GlideCircleTransform;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.quarero.carnet.m.main.fake.Small;

/**
 * Acts as its own click listener, so onClick dispatches on the view id; the view fields are filled
 * in onCreateView and used afterwards by onViewCreated, onResume and the VIP receiver.
 */
public class MainNavigationFragment extends Fragment implements View.OnClickListener {
    private ImageView loginPhoto;
    private TextView loginText,
            signInText,//签到
            vipCenterText,
            vipCenterIntroText,
            gpsTraceText,
            skinText,
            pluginManagerText,
            customerCenterText,
            settingText,
            helpText;
    /**
     * Set from each successful point fetch after QyApiManager.rebuildUrl; stays null until the
     * first success.
     */
    private String pointUrl = null;
    /**
     * Captured once from getActivity in onCreate and used by the score service calls, dialogs and
     * toasts.
     */
    private Context context;
    /**
     * Created by the first showLoading call and then reused, so the cancelable flag passed on that
     * first call is the one kept.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Non-null only while registered; registerVipReceiver and unregisterVipReceiver keep it paired
     * with LocalBroadcastManager.
     */
    private BroadcastReceiver vipReceiver;
    private ImageView vipIcon;
    private TextView vipOutdateText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_main_navigation, container, false);
        loginPhoto = layout.findViewById(R.id.loginPhoto);
        loginText = layout.findViewById(R.id.loginText);
        signInText = layout.findViewById(R.id.tvSignIn);
        vipCenterText = layout.findViewById(R.id.tvVipCenter);
        vipCenterIntroText = layout.findViewById(R.id.tvVipCenterIntro);
        gpsTraceText = layout.findViewById(R.id.tvGpsTrace);
        skinText = layout.findViewById(R.id.tvSkin);
        pluginManagerText = layout.findViewById(R.id.tvPluginManager);
        customerCenterText = layout.findViewById(R.id.tvCustomerCenter);
        settingText = layout.findViewById(R.id.tvSetting);
        helpText = layout.findViewById(R.id.tvHelp);
        vipIcon = layout.findViewById(R.id.vip_icon);
        vipOutdateText = layout.findViewById(R.id.vip_outdate);
        // Sets the VIP views before the receiver is registered, so the panel shows the current
        // state even if no update broadcast ever arrives.
        refreshVipState();
        registerVipReceiver();
        return layout;
    }

    private void registerVipReceiver() {
        // Drops any receiver left from an earlier view, so one fragment never holds two
        // registrations that deliver the same update.
        unregisterVipReceiver();
        vipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Local broadcasts are delivered on the main thread, so views can be updated
                // directly here.
                refreshVipState();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(vipReceiver, new IntentFilter("com.quarero.carnet.user.USER_VIP_UPDATE_ACTION"));
    }

    private void unregisterVipReceiver(){
        if (vipReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(vipReceiver);
            // Cleared so a later unregister call does nothing instead of unregistering the same
            // receiver twice.
            vipReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates once the views are gone, since refreshVipState would otherwise write to
        // views of a destroyed layout.
        unregisterVipReceiver();
    }

    private void refreshVipState() {
        // Needs both login and VIP status; a logged-in non-VIP user falls into the else branch and
        // sees the intro entry instead of the VIP centre.
        if (UserManage.getInstance().isLogin() && UserManage.getInstance().isVIP()) {
            vipIcon.setVisibility(View.VISIBLE);
            vipCenterIntroText.setVisibility(View.GONE);
            // Milliseconds left until the membership ends; negative once endTime has passed.
            long outDate = UserManage.getInstance().getVipInfo().endTime - System.currentTimeMillis();
            // With 10 days left, outDate is 864000000, which is under the 30-day threshold, so the
            // expiry warning shows; an already expired membership gives a negative value and shows
            // it too.
            if (outDate < 2592000000L) {//30 * 24 * 60 * 60 * 1000
                vipOutdateText.setVisibility(View.VISIBLE);
            } else
                vipOutdateText.setVisibility(View.INVISIBLE);

            vipCenterText.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the warning's space in the layout.
            vipOutdateText.setVisibility(View.INVISIBLE);
            vipCenterText.setVisibility(View.GONE);
            vipCenterIntroText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The photo's click target is a container that is not kept as a field, so it is looked up
        // here; it shares the loginText case in onClick.
        view.findViewById(R.id.loginPhotoView).setOnClickListener(this);
        loginText.setOnClickListener(this);
        signInText.setOnClickListener(this);
        vipCenterText.setOnClickListener(this);
        vipCenterIntroText.setOnClickListener(this);
        gpsTraceText.setOnClickListener(this);
        skinText.setOnClickListener(this);
        pluginManagerText.setOnClickListener(this);
        customerCenterText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the panel, so changes made in the login or profile screens
        // appear without needing a broadcast.
        if (UserManage.getInstance().isLogin()) {
            loginText.setText(UserManage.getInstance().getUser().nickName);
            String url = UserManage.getInstance().getUserLogo();
            // A null or empty logo URL leaves whatever image loginPhoto already holds.
            if (url != null && !url.equals("")) {
                // The circle transform crops the avatar; the star drawable shows while the image
                // loads and when the request fails.
                Glide.with(getActivity()).load(buildGlideUrl(url))
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.icon_login_star)
                        .error(R.drawable.icon_login_star)
                        .into(loginPhoto);
            }
        } else {
            loginText.setText(getString(R.string.at_once_login));
            loginPhoto.setImageResource(R.drawable.icon_login_star);
        }
        // QyManager.isQyClose is read again on each resume and hides the sign-in entry while it is
        // set.
        if (QyManager.isQyClose){
            signInText.setVisibility(View.GONE);
        }else {
            signInText.setVisibility(View.VISIBLE);
        }
        // The point fetch is asynchronous, while updateSignInButton reads only local state and
        // relabels the button at once.
        loadUserPoint();
        updateSignInButton();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.loginPhotoView:
            case R.id.loginText:
                if (UserManage.getInstance().isLogin()) {
                    Small.openUri("login/myInfo", getActivity());
                } else {
                    Small.openUri("login/main", getActivity());
                }
                MobclickAgent.onEvent(getContext(), "click_entrance_login");
                break;
            case R.id.tvSignIn:
                MobclickAgent.onEvent(getContext(), "click_oil_sign_in");
                // Checks run in order: a connected device comes first, then the local sign-in
                // count must not be used up, and only then is the server called. Logged-in users
                // sign in with their user name; others first get an account name through
                // requestSignIn.
                if (!QyManager.isConnectedWithDevice(context)) {//未连接设备
                    showNeedDeviceDialog();
                } else {
                    if (QyManager.isSignTimesOver(context)) {
                        ToastUtils.showToast(context, R.string.sign_have_get_score);
                    } else {
                        if (UserManage.getInstance().isLogin()) {
                            performSignIn(UserManage.getInstance().getUserName());
                        } else {
                            requestSignIn();
                        }
                    }
                }
                break;
            case R.id.tvVipCenter:
                Small.openUri("main/vip", context);
                MobclickAgent.onEvent(getContext(), "click_vip_privilege");
                break;
            case R.id.tvVipCenterIntro:
                Small.openUri("main/vip", context);
                MobclickAgent.onEvent(getContext(), "click_vip_introduce");
                break;
            case R.id.tvGpsTrace:
                startActivity(new Intent(getActivity(), TraceActivity.class));
                MobclickAgent.onEvent(getContext(), "click_footprint");
                break;
            case R.id.tvPluginManager:
                // Started from the activity rather than the fragment, so the result for request
                // code 666 goes to the activity's onActivityResult; with no activity nothing
                // starts, though the event is still logged.
                Intent intent = new Intent(getActivity(), PluginManagerActivity.class);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 666);
                }
                MobclickAgent.onEvent(getContext(), "user_click_device_manager");
                break;
            case R.id.tvSkin:
                startActivity(new Intent(getActivity(), SkinActivity.class));
                MobclickAgent.onEvent(getContext(), "click_theme");
                break;
            case R.id.tvHelp:
                try {
                    // The FAQ address is URL-encoded so its '#' fragment and slashes travel as one
                    // query value of the h5 route.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_HTML + "/tcn-wap/page/FAQ_new/FAQ.html#/FAQList", "utf-8"), context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(getContext(), "click_help");
                break;
            case R.id.tvCustomerCenter:
                startActivity(new Intent(getActivity(), CustomerCenterActivity.class));
                MobclickAgent.onEvent(getContext(), "click_call_center");
                break;
            case R.id.tvSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                MobclickAgent.onEvent(getContext(), "click_personal_center_setting");
                break;
        }
    }

    /**
     * Returns null for a null or empty URL, but onResume only calls it with a non-empty one. Glide
     * sends the fixed Referer header from LazyHeaders with the request.
     */
    private GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        builder.addHeader("Referer", "*.app-host.example");

        return new GlideUrl(url, builder.build());
    }

    private void updateSignInButton() {
        // The label depends only on the sign-in count that QyManager stores locally, not on a
        // server reply.
        if (QyManager.isSignTimesOver(context)) {
            signInText.setText(R.string.sign_in_yet);
        } else {
            signInText.setText(R.string.sign_in);
        }
    }

    /**
     * Logged-in users query points by their user name; otherwise the account name is looked up
     * first, and fetchUserPoint gets null when that lookup fails.
     */
    private void loadUserPoint() {
        if (UserManage.getInstance().isLogin()) {
            fetchUserPoint(UserManage.getInstance().getUserName());
        } else {
            fetchAcctInfo();
        }
    }

    private void fetchUserPoint(String userName) {
        // Callbacks can arrive after the fragment is detached, so the fetch and each reply stop
        // when isAdded is false.
        if (!isAdded()) {
            return;
        }
        String imei = QyManager.getIMEI(context);
        QyApiManager.getUserPoint(context, imei, userName, new QyApiManager.UserPointListener() {
            @Override
            public void onSuccess(String userId, String point, String pointUrl) {
                if (!isAdded()) {
                    return;
                }
                MainNavigationFragment.this.pointUrl = QyApiManager.rebuildUrl(pointUrl);
                Intent intent = new Intent("action_local_qy_point");
                // Receivers of this action get the balance as an int; onFailed sends the same
                // action with a fixed value.
                intent.putExtra("extra_point_score", Integer.valueOf(point));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent("action_local_qy_point");
                // -1 is the failure value sent under the same action and extra key.
                intent.putExtra("extra_point_score", -1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    private void fetchAcctInfo() {
        // fetchUserPoint checks isAdded on entry, so these callbacks pass the result straight to
        // it without their own check.
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {

            @Override
            public void onSuccess(String userName) {
                fetchUserPoint(userName);
            }

            @Override
            public void onFailed(String code, String msg) {
                fetchUserPoint(null);
            }
        });
    }

    /**
     * 请求签到
     */
    private void requestSignIn() {
        // The loading dialog stays up across the account lookup and the performSignIn that
        // follows, which shows the same dialog again.
        showLoading(true);
        QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String userName) {
                if (!isAdded()) {
                    return;
                }
                performSignIn(userName);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                // A negative code ends sign-in with a failure toast; a zero, positive or
                // unparsable code leaves errorCode at 0 or above and still tries sign-in with no
                // user name. For example, "-1" stops here, while "abc" goes on to
                // performSignIn(null).
                int errorCode = 0;
                try {
                    errorCode = Integer.parseInt(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (errorCode < 0) {
                    hideLoading();
                    ToastUtils.showShort(getString(R.string.sign_failed));
                } else {
                    performSignIn(null);
                }
            }
        });
    }

    /**
     * 开始签到
     */
    private void performSignIn(String userName) {
        // Coming from requestSignIn, the dialog is already showing; because it is reused, this
        // only shows it again.
        showLoading(true);
        String imei = QyManager.getIMEI(context);
        QyApiManager.getScoreByEvent(context, imei, userName,
                "2",
                new QyApiManager.EventScoreListener() {
                    @Override
                    public void onSuccess(String score, String scoreUrl) {
                        if (!isAdded()) {
                            return;
                        }
                        // On success, points reload, the loading dialog closes and the score
                        // dialog opens, then the sign-in is counted locally and the button
                        // relabelled, so the next tap sees the used-up state.
                        loadUserPoint();
                        hideLoading();
                        showSignInSuccessDialog(score, QyApiManager.rebuildUrl(scoreUrl));
                        QyManager.addSignTimes(context);
                        updateSignInButton();
                    }

                    @Override
                    public void onTimesOver() {
                        if (!isAdded()) {
                            return;
                        }
                        loadUserPoint();
                        hideLoading();
                        ToastUtils.showToast(context, R.string.sign_have_get_score);
                        // The server reports the quota as spent, so the local count is forced to
                        // match and the check in onClick stops at the toast on the next tap.
                        QyManager.setSignTimesToOver(context);
                        updateSignInButton();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        // A failure leaves the local sign-in count unchanged, so the user can tap
                        // again.
                        loadUserPoint();
                        hideLoading();
                        ToastUtils.showShort(getString(R.string.sign_failed));
                    }
                });
    }


    /**
     * setCancelable(false) stops back-press dismissal, so the user must choose a button; the
     * positive button opens the rebuilt score URL through the h5 route, URL-encoded so it passes
     * as a single query value.
     */
    private void showSignInSuccessDialog(String score, final String url) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(context)
                .setMsg(String.format(getString(R.string.sign_success_to_score), score))
                .setNegativeButton(getString(1124663313), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.click_get_score), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"), context);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when no device is connected; its only button closes it and nothing else runs.
     */
    private void showNeedDeviceDialog() {
        new TimaMsgDialog.Builder(context)
                .setMsg(getString(R.string.need_connected_device))
                .setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showLoading(boolean cancelable) {
        // Created once; later calls only show the existing dialog again.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(context);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
