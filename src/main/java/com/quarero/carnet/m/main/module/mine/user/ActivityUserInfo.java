/*
 * Shows the signed-in user's name, gender and mobile number from UserSession, and offers logout.
 * initView fills the views once and wires the exit button to a confirm dialog. Confirming shows a
 * loading dialog and sends LogoutRequest. Both request callbacks dismiss that loader, set
 * RESULT_OK and finish the page. Only a successful reply with the right flags wipes the stored
 * login data and announces the change by broadcast.
 */
package com.quarero.carnet.m.main.module.mine.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarero.carnet.base.common.http.callback.HttpCallback;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.base.ui.activity.AlertDialogBuilder;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.core.LogoutRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserInfo extends BaseActivity {

    private TextView titleView = null;

    private ImageButton imageButton = null;

    private TextView nameView = null;

    private TextView mobileView = null;

    private Button exitButton = null;

    /**
     * Set only while a logout request is pending, and null at all other times.
     */
    private ProgressDialog progressDialog;

    /**
     * Called only from the confirm branch of the logout dialog, just before the request is sent.
     */
    private void showProgress() {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
    }

    /**
     * The field is reset to null after dismissing, so a second call finds nothing and does
     * nothing.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Cancel only closes the dialog. Confirm runs the logout request, and this page closes
     * whatever the outcome.
     */
    private void showLogoutDialog() {
        // The cancel button and its listener come first, then the confirm button and its listener.
        AlertDialogBuilder.build(this, R.string.dialog_title,
                this.getString(R.string.user_logout_title),
                this.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                this.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress();
                        // mContext is inherited from BaseActivity. The callback runs after the
                        // confirm dialog has already been dismissed.
                        new LogoutRequest(ActivityUserInfo.this.mContext).execute(new HttpCallback() {
                            @Override
                            public void OnFailure(String s) {
                                // When the request fails, the local session stays in place but the
                                // page still closes with RESULT_OK.
                                dismissProgress();
                                Logger.d("error:=" + s);
                                ActivityUserInfo.this.setResult(RESULT_OK);
                                ActivityUserInfo.this.finish();
                            }

                            @Override
                            public void onSuccess(String result) {
                                Logger.d("logout :" + result);
                                dismissProgress();
                                try {
                                    JSONObject resultJSON = new JSONObject(result);
                                    // optString returns "" for missing keys. A reply with neither
                                    // field leaves the local session untouched.
                                    String logoutResult = resultJSON.optString("result");
                                    String kickOut = resultJSON.optString("kickOut");
                                    // Either flag is enough on its own. For example,
                                    // {"result":"F"} with no kickOut clears the session, and
                                    // {"kickOut":"N","result":"T"} clears it too.
                                    if ("F".equals(logoutResult)
                                            || "N".equals(kickOut)) {
                                        // This clears everything ActivityLogin stored: the
                                        // "user_id" preference, the saved user and the
                                        // UserSession. It then broadcasts status -1.
                                        PreferenceHelper.getInstance(ActivityUserInfo.this)
                                                .putString("user_id", "");

                                        PreferenceHelper.clearUser(ActivityUserInfo.this);
                                        UserSession.clear(ActivityUserInfo.this);

                                        Intent customerIntent =
                                                new Intent("com.quarero.carnet.m.base.config_action_login");
                                        customerIntent.putExtra("plugin_login_status",
                                                -1);
                                        // Sent through mContext after every local store is
                                        // cleared, so any receiver reading the session then sees
                                        // it empty.
                                        mContext.sendBroadcast(customerIntent);
                                    }

                                } catch (JSONException e) {
                                    // A reply that is not JSON keeps the local session, but still
                                    // falls through to close the page.
                                    e.printStackTrace();
                                }
                                // Runs after the clearing branch and after the JSON error alike,
                                // so the caller gets RESULT_OK in every success-callback case.
                                ActivityUserInfo.this.setResult(RESULT_OK);
                                ActivityUserInfo.this.finish();
                            }
                        });

                    }
                }).show();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_info);

        // The title bar is set up first, and only then are its title and left button changed.
        initTitleBar();

        setTopbarTitle("用户信息");
        showLeftButton();

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.user_info_info);
        nameView = (TextView) findViewById(R.id.tv_user_info_name_value);
        // All three values are read once while the view is built. If UserSession changes while the
        // page is open, the page does not refresh.
        final String name = UserSession.getUserName(this);
        final String gender = UserSession.getGender(this);
        String number = null;

        // Any value other than "MALE", including an empty one, is shown as female.
        if (gender.equals("MALE")) {
            number = "男";
        } else {
            number = "女";
        }
        // Name and gender are joined by three spaces, for example "name   男".
        final String js = name + "   " + number;

        nameView.setText(js);

        mobileView = (TextView) findViewById(R.id.tv_user_info_mobile_value);

        final String mobile = UserSession.getMobile(this);
        final String pref = mobile;

        mobileView.setText(pref);

        exitButton = (Button) findViewById(R.id.btn_exit);
        // The button only opens the confirm dialog. Nothing is sent to the server until OK is
        // pressed.
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

    }
}
