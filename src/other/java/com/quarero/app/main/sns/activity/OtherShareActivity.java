/*
 * Shows another user's shared posts by placing a MyShareFragment built for the user id from the
 * intent into the content frame. The header views are looked up in initViews and stay empty until
 * showUserInfo is called with the avatar, name, level and share count; the buttons either close
 * the screen or go back to the main app screen.
 */
package com.quarero.app.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import net.wequick.small.Small;

public class OtherShareActivity extends BaseActivity {
    private long userId;
    private ImageView avatarView;
    private TextView nameView;
    private TextView shareCountView;
    private String TAG=OtherShareActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_share);
        initViews();
        try{
            // A missing extra gives 0, and the fragment is still created with that value.
            userId = getIntent().getLongExtra(ExtraKey.USER_ID.toString(), 0);
        }catch (Exception e){
            Log.e(TAG," no userId");
            e.printStackTrace();
        }

        // The fragment is built with a true flag together with the user id, and it replaces
        // whatever the frame holds.
        MyShareFragment myShareFragment = MyShareFragment.newInstance(true,userId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fl, myShareFragment);
        // Allowing state loss keeps the commit from throwing if the state has already been saved
        // when it runs.
        transaction.commitAllowingStateLoss();
    }

    public void initViews(){
        avatarView = (ImageView) findViewById(R.id.ivPhoto);
        nameView = (TextView) findViewById(R.id.tvUserName);
        shareCountView = (TextView) findViewById(R.id.tvShareCount);
    }

    public void clickBack(View view){
        finish();
    }
    public void clickBackHome(View view){
        // Resolves the main app screen by URI and clears the activities above it if it is already
        // in the stack, then closes this one.
        Intent intent = Small.getIntentOfUri("app.sns/main", this);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * An empty or null avatar keeps the layout's image; any level above 0 adds the badge and the
     * highlight colour, while 0 or less removes both.
     */
    public void showUserInfo(String avatar, String name, int level, long shareCount){
        if(avatar != null && !avatar.equals(""))
            TopicCacheManager2.getInstance().displayImageWithPlaceholder(this, avatarView, avatar, R.drawable.default_user);
        nameView.setText(name);
        if(level > 0){
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_level_on, 0);
            nameView.setTextColor(ContextCompat.getColor(this, R.color.vip_on_color));
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nameView.setTextColor(ContextCompat.getColor(this, R.color.vip_off_color));
        }

        // The share count is written into the other_share string resource template.
        shareCountView.setText(String.format(getResources().getString(R.string.other_share), shareCount));

    }

}
