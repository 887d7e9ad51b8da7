/*
 * Screen for editing the user's nickname, prefilled from an intent extra. A text watcher enables
 * the confirm button only while the field holds non-blank text, and a clear icon empties the
 * field. On confirm the nickname is checked locally and sent with the stored user token. On
 * success it is saved to preferences, then name, token and the new nickname are read back from
 * preferences and passed to TransferManager before the screen closes.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.Validator;
import com.quarero.carnet.m.main.common.constant.CommonConstants;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.timastar.transfer.TransferManager;
import com.quarero.timastar.transfer.bean.UserInfo;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ChangeNickNameActivity";
	private EditText nickNameEdit;
	private Button confirmButton;
	private ImageView clearImage;
	private TextView suggestText;
	private final int maxLength = 13;
	/**
	 * Overwritten in onCreate from the intent; getStringExtra gives null when the extra is absent,
	 * and TextUtils.isEmpty in initViews treats that like empty.
	 */
	private String nickName = "";
	LoadingDialog loadingDialog;

	private void addTextWatcher () {
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Blank after trimming disables confirm, e.g. "  " trims to length 0.
				if (editable.toString().trim().length() > 0) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
	}

	private void bindClickListeners () {
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		clearImage.setOnClickListener(this);
	}

	/**
	 * 提交修改昵称的请求
	 */
	private void submitNickName () {
		// Checks stop at the first failure with one toast: empty text, then all digits, then
		// Validator's nickname rule; the last two use trimmed text, e.g. "12345" is rejected as
		// all digits before the nickname rule runs.
		if (TextUtils.isEmpty(nickNameEdit.getText().toString())) {
			ToastUtil.show(ChangeNickNameActivity.this, getString(R.string.change_nick_name_fail));
			return;
		}
		if (Validator.isAllDigits(nickNameEdit.getText().toString().trim())){
			ToastUtil.show(ChangeNickNameActivity.this, getResources().getString(R.string.nick_name_can_not_number));
			return;
		}
		if (!Validator.isValidNickName(nickNameEdit.getText().toString().trim())){
			ToastUtil.show( ChangeNickNameActivity.this, getString(R.string.nick_name_error));
			return;
		}
		// Calls show only when the dialog is not already visible.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// Final so the success callback stores the nickname that was sent, not whatever the field
		// holds by the time the reply arrives.
		final Request.NickName request = new Request.NickName();
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
		request.userToken = preferenceHelper.getString(UserPrefKey.USER_TOKEN.toString());
		request.nickName = nickNameEdit.getText().toString().trim();
		ApiClient.getInstance().changeNickName(request, new ApiCallback2<Response>() {

			@Override
			public void onSuccess(Response response, boolean isClientParseError) {
				if (!isFinishing()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					PreferenceHelper pref = PreferenceHelper.getInstance(ChangeNickNameActivity.this);
					// The new nickname must be stored first, because the block below reads the
					// nickname back from preferences.
					pref.putString(UserPrefKey.USER_NICK_NAME.toString(), request.nickName);
					{
						final UserInfo bindinfo = new UserInfo();
						bindinfo.setUserName(PreferenceHelper.getInstance(ChangeNickNameActivity.this)
								.getString(UserPrefKey.USER_NAME.toString()));
						bindinfo.setUserToken(PreferenceHelper.getInstance(ChangeNickNameActivity.this)
								.getString(UserPrefKey.USER_TOKEN.toString()));
						bindinfo.setNickName(PreferenceHelper.getInstance(ChangeNickNameActivity.this)
								.getString(UserPrefKey.USER_NICK_NAME.toString()));

						TransferManager.getInstance().updateUserInfo(bindinfo);
					}
					ToastUtil.show(ChangeNickNameActivity.this, getString(R.string.change_nick_name_success));
					finish();
				}
			}

			@Override
			public void onError(Response response) {
				super.onError(response);
				if (!isFinishing()) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ApiErrorHandler.handle(ChangeNickNameActivity.this, response, null);
				}
			}
		});

	}

	@Override
	public void initViews () {
		super.initViews();
		nickNameEdit = (EditText) findViewById(R.id.nick_name_edt);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		clearImage = (ImageView) findViewById(R.id.clear_img);
		suggestText = (TextView) findViewById(R.id.nick_name_suggest_tv);

		// Prefills the caller's nickname with the cursor at its end; confirm is set directly here
		// because the watcher is attached later in onCreate and does not see this setText.
		nickNameEdit.setText(nickName);
		titleView.setText(getString(R.string.change_nick_name));
		// The hint is a literal string, not a string resource.
		suggestText.setText("4-30个字符,支持中英文,数字,\"_\"或\"-\"");
		if (!TextUtils.isEmpty(nickName)) {
			nickNameEdit.setSelection(nickName.length());
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.clear_img:
				// Setting empty text fires the watcher, which disables confirm.
				nickNameEdit.setText("");
				break;
			case R.id.confirm_btn:
				submitNickName();
				break;
			// Back closes the screen without sending the edited nickname.
			case R.id.back_rl:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_change_nick_name);
		// Read before initViews, which uses nickName to prefill the field.
		nickName = getIntent().getStringExtra(CommonConstants.EXTRA_NICK_NAME);
		initViews();
		bindClickListeners();
		loadingDialog = new LoadingDialog(this, getString(R.string.progress_wait));

		// Attached last so the prefill in initViews does not trigger it.
		addTextWatcher();
	}
}
