/*
 * Runs a one-tap mobile-number login. onCreate registers a token listener on the LinkAccount
 * singleton and starts a pre-login, which needs a SIM card and a 3G/4G network; until the network
 * is there, a Handler keeps polling it. A successful pre-login fills the phone number view.
 * Tapping the login button with the agreement box checked and that number shown requests a token,
 * and ApiManager sends the token to the server. On server success the activity saves the user,
 * broadcasts a local login-success action and finishes.
 */
package com.quarero.app.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cc.lkme.linkaccount.LinkAccount;
import cc.lkme.linkaccount.callback.TokenResult;
import cc.lkme.linkaccount.callback.TokenResultListener;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqOneClickLogin;
import com.quarero.app.main.login.net.response.ResLogin;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.ThirdLoginTool;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;
import com.quarero.carnet.util.MobileInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录页面
 */
public class OneClickLoginActivity extends BaseActivity {

    private final String TAG = OneClickLoginActivity.class.getSimpleName();
    private TextView oneKeyLogin;
    private TextView phoneNumber;
    private CheckBox mCbAgree;
    /**
     * Built in onCreate and receives this activity's results and destroy call, so it must exist
     * before either can happen.
     */
    private ThirdLoginTool thirdLoginTool;

    // 关闭软键盘
    private void closeSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard is hidden no matter which view
            // has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initAgreementView() {
        TextView tvAgreement = findViewById(R.id.agreement_tv);
        // The two clickable ranges below are character offsets into this string resource, with the
        // end offset exclusive. If the resource text changes, these offsets must move with it.
        SpannableStringBuilder span = new SpannableStringBuilder(getString(R.string.login_agreement));
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    // The whole page address is URL-encoded so it travels as the value of a single
                    // url query parameter. Java platforms must support "utf-8", so the catch
                    // branch does not run in practice.
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/user.html", "utf-8"), OneClickLoginActivity.this);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF933A"));
            }
        }, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    Small.openUri("h5/main?url=" + URLEncoder.encode(TimaConfig.hosts().HOST_PAY + "/bs_pay/disclaimer.html", "utf-8"), OneClickLoginActivity.this);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF933A"));
            }
        }, 21, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps. Without it the coloured
        // ranges would show but do nothing.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(span);
        tvAgreement.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the long press, so the view's default long-press handling
            // never runs.
            @Override
            public boolean onLongClick(View v) {
                //消费长按事件
                return true;
            }
        });
    }

    private void oneClickLoginPreLogin() {
        // The button stays unclickable until the listener reports success or failure, which blocks
        // a second pre-login while one is pending.
        if (MobileInfoUtil.hasSimCard(mContext) && NetworkMgr.getInstance().isNetwork3G4GEnabled()) {
            oneKeyLogin.setClickable(false);
            LinkAccount.getInstance().preLogin(5000);
        } else {
            ToastUtil.showToast(mContext, R.string.need_mobile);
            // Without a SIM or mobile data, a recheck is queued. The Handler then polls every 500
            // ms until mobile data is on and calls this method again. If the SIM is still missing,
            // it toasts again and requeues the check after 1000 ms.
            handler.sendEmptyMessageDelayed(handlerWhatCheck4G, 1000);
        }
    }

    public void clickBack(View view) {
        closeSoft();
        finish();
    }

    public void clickOneKeyLogin(View v) {
        if (mCbAgree.isChecked()) {
            // A token is only requested once a pre-login has put a number starting with "1" in the
            // view. An empty or different number triggers a new pre-login instead.
            if (!TextUtils.isEmpty(phoneNumber.getText()) && phoneNumber.getText().toString().startsWith("1")) {
                oneKeyLogin.setText(R.string.logining);
                showLoadingDialog();
                // The result arrives in the TokenResultListener as resultType 1.
                LinkAccount.getInstance().getLoginToken(5000);
            } else {
                oneClickLoginPreLogin();
            }
        } else {
            ToastUtils.showShort("请滑至底部勾选同意《用户服务协议》和《隐私政策》");
        }

    }

    public void clickOtherLogin(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MainLoginActivity.class);
        // Finishing here removes this screen from the back stack, so back from MainLoginActivity
        // does not return to it.
        startActivity(intent);
        finish();
    }

    public void initView() {
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        oneKeyLogin = findViewById(R.id.oneKeyLogin);
        mCbAgree = (CheckBox) findViewById(R.id.cb_agree);
        initAgreementView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thirdLoginTool.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_click_login);
        initView();

        // Must run before any onActivityResult or onDestroy call, because both use thirdLoginTool
        // without a null check.
        thirdLoginTool = new ThirdLoginTool(OneClickLoginActivity.this, findViewById(R.id.rootView));

        LogUtil.E("LinkAccount.getInstance().getVersion() " + LinkAccount.getInstance().getVersion());
        // The listener is registered before the oneClickLoginPreLogin call at the end of onCreate,
        // so the first pre-login result has somewhere to go.
        LinkAccount.getInstance().setTokenResultListener(new TokenResultListener() {

            @Override
            public void onFailed(int resultType, final String info) {
                LogUtils.d("一键登录预取号-失败", "resultType=" + resultType, "info=" + info);
                // Type 0 is a failed pre-login and type 1 a failed token request. Only type 1 also
                // clears the loading dialog and resets the button label that clickOneKeyLogin
                // changed. Any other type only re-enables the button.
                switch (resultType) {
                    // 预取号失败
                    case 0:
                        ToastUtils.showLong(R.string.pre_login_fail_choose_other);
                        break;
                    // 拿取Token失败
                    case 1:
                        hideLoadingDialog();
                        oneKeyLogin.setText(R.string.one_key_login);
                        ToastUtils.showLong(R.string.pre_login_fail_choose_other);
                        break;
                }
                oneKeyLogin.setClickable(true);
            }

            @Override
            public void onSuccess(final int resultType, final TokenResult tokenResult, final String originResult) {
                LogUtils.d("一键登录预取号-成功", "resultType=" + resultType, "tokenResult=" + GsonUtils.toJson(tokenResult), "originResult=" + originResult);
                switch (resultType) {
                    // 预取号成功
                    case 0:
                        // The number shown here is what clickOneKeyLogin later checks before
                        // asking for a token.
                        phoneNumber.setText(tokenResult.getMobile());
                        break;
                    // 拿取token成功
                    case 1:
                        // The token result is wrapped as the request body. The server call below
                        // decides whether login succeeds.
                        ReqOneClickLogin rs = new ReqOneClickLogin(tokenResult);
                        ApiManager.getInstance().oneClickLogin(rs, new ApiCallback<ResLogin>() {

                            @Override
                            public void onFailed(Response rs) {
                                // The response can arrive after the user has left the screen, so
                                // views are not touched once the activity is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                hideLoadingDialog();
                                // The error handler receives a code and message from
                                // ApiErrorCodeChecker and shows the message as a long toast.
                                ApiErrorCodeChecker.check(OneClickLoginActivity.this, rs, rs.returnErrMsg, new ApiErrorCodeChecker.ErrorHandleInterface() {

                                    @Override
                                    public void errorHandle(String errorCode, String errorMessage) {
                                        Toast.makeText(OneClickLoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                                oneKeyLogin.setText(R.string.one_key_login);
                            }

                            @Override
                            public void onStart() {
                                showLoadingDialog();
                            }

                            @Override
                            public void onStop() {
                                hideLoadingDialog();
                            }

                            @Override
                            public void onSuccess(ResLogin rs, boolean isCache) {
                                if (isFinishing()) {
                                    return;
                                }
                                closeSoft();
                                hideLoadingDialog();
                                if (rs != null) {
                                    // fill() is called before userInfo and userVipInfo are read
                                    // from the response.
                                    rs.fill();
                                    saveUser(rs.userInfo, rs.userVipInfo);
                                }
                                // The broadcast is sent even when the response is null, so
                                // listeners learn about the login even if no user was saved.
                                LocalBroadcastManager.getInstance(OneClickLoginActivity.this).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
                                finish();
                            }
                        });
                        break;
                }
                // Re-enables the button for every success type, including the pre-login success
                // that ends the wait started in oneClickLoginPreLogin.
                oneKeyLogin.setClickable(true);

            }
        });
        oneClickLoginPreLogin();
    }

    @Override
    public void onDestroy() {
        // The helper is released before the base class tears the activity down.
        thirdLoginTool.onDestroy();
        super.onDestroy();
    }

    /**
     * 保存用户数据
     *
     * @param user
     */
    public void saveUser(User user, UserVipInfo userVipInfo) {
        // VIP info is saved only together with a non-null user, and it may itself be null.
        if (user != null) {
            UserManage.getInstance().saveUser(user);
            UserManage.getInstance().saveUserVipInfo(userVipInfo);
        }
    }

    /**
     * 执行预登入的标识
     */
    final int handlerWhatCheck4G = 200;

    /**
     * Runs on the thread that creates the activity, so handleMessage may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Stops polling once the activity is dead or finishing, so no pre-login starts for a
            // closed screen.
            if (msg.what == handlerWhatCheck4G && alive && !isFinishing()) {
                // Drops any check still queued, so at most one recheck is pending at a time.
                handler.removeMessages(handlerWhatCheck4G);
                if (NetworkMgr.getInstance().isNetwork3G4GEnabled()) {
                    oneClickLoginPreLogin();
                } else {
                    handler.sendEmptyMessageDelayed(handlerWhatCheck4G, 500);
                }
            }
        }
    };

}
