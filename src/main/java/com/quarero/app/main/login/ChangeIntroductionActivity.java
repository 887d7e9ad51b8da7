/*
 * Lets the user edit their profile introduction and saves it through updateUserInfo. The current
 * value arrives as an intent extra and pre-fills the field. The submit button is on only while the
 * trimmed text differs from that value. After the server accepts the change, the cached User is
 * updated and saved locally, and the new text is returned with RESULT_OK.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.app.main.sns2.request.UpdateUserInfoRequest;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage2;

/**
 * 修改个人简介页面：传入和返回的简介都放在 "NICK_NAME"（与修改昵称页面相同）
 */
public class ChangeIntroductionActivity extends BaseActivity {

    /**
     * Null when the extra is missing, since equals(null) is then never true. Any edit enables
     * submitting, even one that leaves the field empty.
     */
    private String oldIntroduction;
    private EditText introductionEdt;
    private Button processBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_introduction);
        oldIntroduction = getIntent().getStringExtra(Constant.NICK_NAME);
        processBtn = findViewById(R.id.process_btn);
        introductionEdt = findViewById(R.id.introduction_edt);
        // The text is set before the watcher is added, so filling the field here does not enable
        // the button.
        introductionEdt.setText(oldIntroduction);
        // Puts the cursor after the existing text so the user can keep typing at the end.
        introductionEdt.setSelection(introductionEdt.getText().length());
        processBtn.setEnabled(false);
        introductionEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with an old value of "hello", typing "hello " keeps the button off
                // because the trim makes it equal, while "hello!" turns it on.
                processBtn.setEnabled(!s.toString().trim().equals(oldIntroduction));
            }
        });
    }

    /**
     * No result is set, so the caller sees the default RESULT_CANCELED and no extra.
     */
    public void clickBack(View v) {
        finish();
    }

    public void clickProcess(View view) {
        final String introduction = introductionEdt.getText().toString().trim();
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        // Only the introduction is placed on the request.
        request.setUserIntroduce(introduction);
        ApiManagerMG.getInstance().updateUserInfo(request, new ApiCallback<Response>(this) {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(Response response) {
                // The local profile changes only after the server reports success, so a failed
                // request leaves the saved user as it was.
                User user = UserManage2.getInstance().getUser();
                user.introduction = introduction;
                UserManage2.getInstance().saveUser(user);
                Intent intent = new Intent();
                // The text is returned under the literal key "NICK_NAME" for the caller to read in
                // its result handler.
                intent.putExtra("NICK_NAME", introduction);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onStop() {
                hideLoadingDialog();
            }
        });
    }
}
