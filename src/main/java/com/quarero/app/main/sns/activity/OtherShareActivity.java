/*
 * Shows another user's shared posts. onCreate inflates the layout, caches the header views, reads
 * the user id from the launching intent and places a MyShareFragment for that id into content_fl.
 * refreshHeader fills the header from whatever values a caller passes in. It uses the views cached
 * by initView, so it only works after onCreate has run.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

/**
 * 别人分享页面
 */
public class OtherShareActivity extends BaseActivity {

    private String TAG = "OtherShareActivity";

    //当前帖子用户id
    private long userId;

    private ImageView avatarView;
    private TextView nameView;
    private TextView shareCountView;

    /**
     * 退回
     */
    public void clickBack(View view){
        finish();
    }

    /**
     * 点击回到主页
     */
    public void clickBackHome(View view) {
        // Opens the module route through Small and adds CLEAR_TOP. If that screen already sits in
        // the task, the screens above it are removed instead of a new copy being stacked; this
        // screen then finishes itself.
        Intent intent = Small.getIntentOfUri("app.sns/main", this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void initView() {
        avatarView = (ImageView) findViewById(R.id.ivPhoto);
        nameView = (TextView) findViewById(R.id.tvUserName);
        shareCountView = (TextView) findViewById(R.id.tvShareCount);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_share);
        initView();
        try {
            // A missing extra yields 0 rather than an exception, so the fragment is then created
            // for user id 0.
            userId = getIntent().getLongExtra(ExtraKey.USER_ID.toString(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, " no userId");
            e.printStackTrace();
        }
        MyShareFragment fragment = MyShareFragment.newInstance(true, userId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fl, fragment);
        // commitAllowingStateLoss lets the transaction run even if state was already saved, at the
        // cost of not restoring it afterwards.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 填入头像，姓名，分享次数
     */
    public void refreshHeader(String logoUrl, String nickName, int vipLevel,long count) {
        // With a null or empty URL the avatar view is left untouched and keeps whatever image it
        // already shows.
        if (logoUrl != null && !logoUrl.equals("")) {
            TopicCacheManager.getInstance().displayImageView(
                    this,
                    avatarView,
                    logoUrl,
                    R.drawable.sns2_forum_head);
        }
        nameView.setText(nickName);
        // Any positive VIP level adds the VIP icon at the end of the name and uses the VIP colour.
        // Zero or negative clears the icon and uses the other colour, so repeated calls switch
        // cleanly both ways.
        if (vipLevel > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.quarero.app.dr.ark.R.drawable.vip_head_icon, 0);
            nameView.setTextColor(ContextCompat.getColor(this, R.color.vip_on_color));
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nameView.setTextColor(ContextCompat.getColor(this, R.color.vip_off_color));
        }
        // The count is substituted into the other_share string resource with String.format; for
        // example, a count of 5 fills the placeholder with 5.
        shareCountView.setText(String.format(getResources().getString(R.string.other_share), count));
    }
}
