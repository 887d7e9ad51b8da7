/*
 * Shows the VIP membership intro and sends the user on to the next step. onCreate reads the
 * optional "right" query parameter from the Small launch URI and logs an event for the feature
 * that led here. onResume updates the header and button for the current login and VIP state each
 * time the screen comes back to the front. clickVIP either opens VIPPayActivity with the same
 * right value or opens the login route. rightParam is the state these steps share; while it is
 * null or empty, both event switches log nothing.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.quarero.app.main.main.R;
import com.quarero.carnet.ui.main.app.main.view.CircleTransform;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.UserManage;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.umeng.analytics.MobclickAgent;

import net.wequick.small.Small;

/**
 * VIP简介
 */
public class VIPIntroActivity extends BaseActivity {
    private ImageView avatarView;
    private View vipInfoView;
    private TextView vipTimeView;
    private Button vipButton;

    /**
     * rightParam is null until loadRight finds a "right" parameter, and stays null when the URI or
     * the parameter is absent.
     */
    private String rightParam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_intro);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        vipInfoView = findViewById(R.id.vip_info);
        vipTimeView = (TextView) findViewById(R.id.vip_time);
        vipButton = (Button) findViewById(R.id.button_vip);

        loadRight();
        trackRightEvent();
    }

    /**
     * Any exception from Small.getUri or query parsing is printed and swallowed, so rightParam
     * simply stays null.
     */
    private void loadRight() {
        try {
            Uri uri = Small.getUri(this);
            if (uri != null) {
                rightParam = uri.getQueryParameter("right");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This switch logs the arrival event for seven known right values; an unknown value logs
     * nothing. trackDredgeEvent repeats the same keys, so a new key must be added to both
     * switches.
     */
    private void trackRightEvent() {
        if (!TextUtils.isEmpty(rightParam)) {
            switch (rightParam) {
                case "skin":
                    MobclickAgent.onEvent(this, "setting_theme_to_vip_page");
                    break;
                case "vip_line":
                    MobclickAgent.onEvent(this, "vip_call_service_to_vip_page");
                    break;
                case "sns_video_30s":
                    MobclickAgent.onEvent(this, "edit_page_to_vip_page");
                    break;
                case "frame_play":
                    MobclickAgent.onEvent(this, "step_forward_page_to_vip_page");
                    break;
                case "video_to_gif":
                    MobclickAgent.onEvent(this, "video_to_gif_page_to_vip_page");
                    break;
                case "car_track":
                    MobclickAgent.onEvent(this, "play_local_video_footprint_page_to_vip_page");
                    break;
                case "multiple_playback":
                    MobclickAgent.onEvent(this, "multiple_play_page_to_vip_page");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only clickVIP calls this, and only for a logged-in user who is not yet a VIP, so these
     * events count subscription attempts by source feature.
     */
    private void trackDredgeEvent() {
        if (!TextUtils.isEmpty(rightParam)) {
            switch (rightParam) {
                case "skin":
                    MobclickAgent.onEvent(this, "setting_theme_dredge_vip");
                    break;
                case "vip_line":
                    MobclickAgent.onEvent(this, "vip_call_service_click_dredge_vip");
                    break;
                case "sns_video_30s":
                    MobclickAgent.onEvent(this, "edit_page_dredge_vip");
                    break;
                case "frame_play":
                    MobclickAgent.onEvent(this, "step_forward_page_dredge_vip");
                    break;
                case "video_to_gif":
                    MobclickAgent.onEvent(this, "video_to_gif_page_dredge_vip");
                    break;
                case "car_track":
                    MobclickAgent.onEvent(this, "play_local_video_footprint_page_dredge_vip");
                    break;
                case "multiple_playback":
                    MobclickAgent.onEvent(this, "multiple_play_page_dredge_vip");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen has three states: logged out shows "去登录", logged in without VIP shows "开通会员",
        // and VIP shows the expiry info and avatar with "会员续费". Running this in onResume updates
        // the screen after returning from the login or payment screens.
        if (UserManage.getInstance().isLogin()) {
            if (UserManage.getInstance().isVIP()) {
                // endTime from the VIP info is formatted by TimaUtil, and "到期" is appended after
                // it.
                vipTimeView.setText(TimaUtil.getVIPDate(UserManage.getInstance().getVipInfo().endTime) + "到期");
                vipInfoView.setVisibility(View.VISIBLE);
                vipButton.setText("会员续费");
                String avatarUrl = UserManage.getInstance().getUserLogo();
                // With no avatar URL, Glide is not called and the ImageView keeps whatever it
                // showed before.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(this)
                            .load(buildAvatarUrl(avatarUrl))
                            .transform(new CircleTransform(this))
                            .placeholder(R.drawable.icon_login_star)
                            .error(R.drawable.icon_login_star)
                            .into(avatarView);
                }
            } else {
                vipInfoView.setVisibility(View.GONE);
                vipButton.setText("开通会员");
            }
        } else {
            vipInfoView.setVisibility(View.GONE);
            vipButton.setText("去登录");
        }
    }

    /**
     * This returns null for an empty URL, but the only caller already checks for that, so in
     * practice a GlideUrl carrying the Referer header is always built.
     */
    private GlideUrl buildAvatarUrl(String avatarUrl) {
        return TextUtils.isEmpty(avatarUrl) ? null : new GlideUrl(avatarUrl, new LazyHeaders.Builder()
                .addHeader("Referer", "*.vendor.example")
                .build());
    }

    public void clickVIP(View v) {
        if (UserManage.getInstance().isLogin()) {
            Intent intent = new Intent(this, VIPPayActivity.class);
            // The extra is null when the screen was opened without a right parameter.
            intent.putExtra("right", rightParam);
            startActivity(intent);
            if (UserManage.getInstance().isVIP()) {
                MobclickAgent.onEvent(this, "cvip_privilege_click_renew");
            } else {
                MobclickAgent.onEvent(this, "vip_privilege_click_dredge_vip");
                trackDredgeEvent();
            }
        } else {
            // Logged-out users go to the "login" route instead of payment; when they come back,
            // onResume shows the updated state.
            Small.openUri("login", this);
            MobclickAgent.onEvent(this, "click_go_login");
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

}
