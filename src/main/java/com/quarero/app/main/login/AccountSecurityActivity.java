/*
 * Account deletion screen: it shows the stored avatar and lets the user start deleting their
 * account only after the agreement box is ticked. The start button opens VerificationActivity for
 * a result, passing the user name and the LOGOFF code type. When the result is RESULT_OK,
 * onActivityResult stores the returned code in verifyCode and calls deleteAccount. deleteAccount
 * sends the user token and that code to the server. On success the local user is cleared, the main
 * screen is opened on top of a cleared stack and this screen closes.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quarero.app.main.login.common.CodeType;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqDeleteAccount;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.app.main.sns.view.GlideCircleTransform;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.user.UserManage;

import com.quarero.carnet.m.main.fake.Small;

/**
 * 账户安全信息界面
 */

public class AccountSecurityActivity extends BaseActivity {

    /**
     * Ties the verification result back to account deletion; onActivityResult ignores any other
     * request code.
     */
    private static final int REQUEST_CODE_LOGOFF = 1001;

    /**
     * Created on the first showLoading call and reused for every later show and dismiss.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Set from the verification result just before deleteAccount reads it into the request.
     */
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        // 开始注销按钮
        final Button startLogoutBtn = findViewById(R.id.btn_start_logout);

        // 同意复选框
        final CheckBox agreeCheckbox = findViewById(R.id.checkbox_agree);
        // The start button's enabled state and background both follow the checkbox, so unticking
        // it disables the button again.
        agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startLogoutBtn.setEnabled(isChecked);
                startLogoutBtn.setBackground(ContextCompat.getDrawable(AccountSecurityActivity.this, isChecked ? com.quarero.lib.main.common.R.drawable.black_gradient_bg : com.quarero.lib.main.common.R.drawable.gray_gradient_reverse_bg));
            }
        });

        // 展示用户头像
        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        // When the stored logo is empty, no load is started and the view keeps whatever image the
        // layout gives it.
        String userLogo = UserManage.getInstance().getUserLogo();
        if (!TextUtils.isEmpty(userLogo)) {
            Glide.with(this)
                    .load(Utils.buildGlideUrl(userLogo))
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(this, 1, getResources().getColor(R.color.photo_border_color))})
                    .placeholder(R.drawable.icon_login_star)
                    .error(R.drawable.icon_login_star)
                    .into(ivAvatar);
        }
    }

    // 点击开始注销
    public void onStartClick(View view) {
        // The user name is sent under the phone_number extra, and REQUEST_CODE_LOGOFF routes the
        // answer to deleteAccount.
        startToVerify(UserManage.getInstance().getUserName(), CodeType.LOGOFF, REQUEST_CODE_LOGOFF);
    }

    public void clickBack(View view) {
        finish();
    }

    private void startToVerify(String phone_number, String code_type, int requestCode) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("phone_number", phone_number);
        intent.putExtra("type", code_type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Skips showing while the activity is finishing, because a dialog cannot be shown on a window
     * that is going away.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the log-off request triggers deletion; a cancelled
        // verification does nothing, and data is assumed to be non-null on RESULT_OK.
        if (requestCode == REQUEST_CODE_LOGOFF) {
            if (resultCode == RESULT_OK) {
                verifyCode = data.getStringExtra("verify_code");
                deleteAccount();
            }
        }
    }

    /**
     * The loading dialog goes up before the request and is hidden in both callbacks, but only
     * while the activity is still alive.
     */
    private void deleteAccount() {
        showLoading();
        final ReqDeleteAccount request = new ReqDeleteAccount();
        request.userToken = UserManage.getInstance().getUserToken();
        request.verificationCode = verifyCode;

        ApiManager.getInstance().deleteAccount(request, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                // All success handling, including clearing the stored user, runs only if the
                // screen is not finishing when the reply arrives.
                if (!isFinishing()) {
                    hideLoading();
                    Toast.makeText(AccountSecurityActivity.this, "账户注销成功", Toast.LENGTH_LONG).show();
                    // The local user is cleared before the main screen is started, so nothing
                    // started afterwards can read the deleted account.
                    UserManage.getInstance().clearUser();
                    Intent main = Small.getIntentOfUri("main/main", AccountSecurityActivity.this);
                    // With CLEAR_TOP, if main is already in the task, the activities above it
                    // (this one included) are removed instead of stacking a second copy.
                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                    finish();
                }
            }

            @Override
            public void onFailed(Response response) {
                if (!isFinishing()) {
                    hideLoading();
                    Toast.makeText(AccountSecurityActivity.this, response.returnErrMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
