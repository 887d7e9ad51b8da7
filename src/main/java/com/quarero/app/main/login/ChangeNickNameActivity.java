/*
 * Edits the nickname that the caller passes in under Constant.NICK_NAME. A text watcher enables
 * the confirm button only when the trimmed input differs from the old name and is longer than
 * three characters. On confirm, the name is checked, then sent with the user token. On success it
 * is written to UserManage and returned in the "NICK_NAME" extra with RESULT_OK.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.quarero.app.main.login.common.Constant;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.request.ReqNickname;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.app.main.login.utils.ApiErrorCodeChecker;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.view.ClearAllEditText;
import com.quarero.carnet.user.UserManage;

/**
 * 修改昵称页面
 */

public class ChangeNickNameActivity extends BaseActivity {

    private String oldNickName;
    private ClearAllEditText nickNameEdt;
    private Button processBtn;
    private TimaLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        Intent intent = getIntent();
        // May be null when the extra is missing; the length check below treats that as an empty
        // name.
        oldNickName = intent.getStringExtra(Constant.NICK_NAME);
        processBtn = findViewById(R.id.process_btn);
        nickNameEdt = findViewById(R.id.nickname_edt);
        nickNameEdt.setText(oldNickName);
        int length = (null == oldNickName) ? 0 : oldNickName.length();
        // Puts the cursor after the pre-filled name so typing continues at the end.
        nickNameEdt.setSelection(length);
        // Starts disabled because the field still holds the unchanged old name.
        enableProcessBtn(false);
        editTextChangeListener();
    }

    /**
     * The null check lets this run safely before the button has been looked up.
     */
    private void enableProcessBtn(boolean canProcess) {
        if (processBtn != null) {
            processBtn.setEnabled(canProcess);
            processBtn.setBackground(ContextCompat.getDrawable(ChangeNickNameActivity.this, canProcess ? com.quarero.lib.main.common.R.drawable.black_gradient_bg : com.quarero.lib.main.common.R.drawable.gray_gradient_reverse_bg));
        }
    }

    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(ChangeNickNameActivity.this, null);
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

    public void clickBack(View v) {
        finish();
    }

    public void clickProcess(View view) {
        // Rejects a name that is all numbers first, so it gets its own message before the general
        // nickname format check.
        if (Utils.isNumber(nickNameEdt.getText().toString().trim())) {
            Toast.makeText(ChangeNickNameActivity.this, getString(R.string.nick_name_can_not_number), Toast.LENGTH_LONG).show();
            return;
        }
        if (!Utils.isNickName(nickNameEdt.getText().toString().trim())) {
            Toast.makeText(ChangeNickNameActivity.this, getString(R.string.nick_name_error), Toast.LENGTH_LONG).show();
            return;
        }

        // Shown before the request; both callbacks hide it.
        showLoading();

        final ReqNickname request = new ReqNickname();
        request.userToken = UserManage.getInstance().getUserToken();
        request.nickName = nickNameEdt.getText().toString().trim();
        ApiManager.getInstance().nickName(request, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                hideLoading();
                // The local copy is updated with exactly the trimmed text that was sent, not
                // re-read from the field, so later edits cannot leak in.
                UserManage.getInstance().setNickname(request.nickName);
                Intent intent = new Intent();
                intent.putExtra("NICK_NAME", request.nickName);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(Response response) {
                if (!isFinishing()) {
                    hideLoading();
                    ApiErrorCodeChecker.check(ChangeNickNameActivity.this, response, response.returnErrMsg);
                }
            }
        });
    }


    private void editTextChangeListener() {
        nickNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickName = s.toString().trim();
                // For example, with old name "Alex", "Alexa" (5 characters, different) enables the
                // button, while "Alex" or "Bob" keeps it disabled. A null old name never equals
                // the input, so only the length rule applies.
                boolean canProcess = (!nickName.equals(oldNickName) && nickName.length() > 3);
                enableProcessBtn(canProcess);
            }
        });
    }

}
