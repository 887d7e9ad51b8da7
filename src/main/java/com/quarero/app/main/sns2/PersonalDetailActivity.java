/*
 * Shows a user's detail page, made of the same profile header as the personal center plus the
 * user's home address text. Both are filled from one user-info request for the id passed through
 * startActivity. The header tool gets no loading listener here, and its events are turned on in
 * onCreate and off in onDestroy.
 */
package com.quarero.app.main.sns2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManagerMG;
import com.quarero.app.main.sns2.response.ManInfoResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.view.PersonTitleViewTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class PersonalDetailActivity extends BaseActivity {
    private static final String TAG = "RecommendTopicActivity";
    private static final String KEY_DATA = "keyData";

    public PersonTitleViewTool titleView;
    private long userId;
    private TextView addressView;

    private void loadUserInfo() {
        ApiManagerMG.getInstance().otherManInfo(userId, new ApiCallback<ManInfoResponse>(mContext) {
            @Override
            public void onSuccess(ManInfoResponse rs) {
                // Unlike the personal center, the response is bound as received without
                // overwriting its user id, and its habitation string goes straight into the
                // address view.
                titleView.bindTitle(rs);
                addressView.setText(rs.getUserHabitation());
            }

            @Override
            public void onFailed(Response rs) {
                ToastUtil.showToast(PersonalDetailActivity.this.mContext, "个人信息请求失败");
            }
        });
    }

    public static void startActivity(Context mContext, long userId) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, PersonalDetailActivity.class);
        mIntent.putExtra(KEY_DATA, userId);
        mContext.startActivity(mIntent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_personal_detail);
        // A missing extra leaves the id at 0, which the request then uses.
        userId = getIntent().getLongExtra(KEY_DATA, 0);
        addressView = findViewById(R.id.tv_address);
        // Null goes where the personal center passes itself as InteractViewListener, so this page
        // supplies no loading hooks to the header.
        titleView = new PersonTitleViewTool(mContext, findViewById(R.id.personTitleViewTool), null);
        titleView.eventOn();
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleView.eventOff();
    }

}
