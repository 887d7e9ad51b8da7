/*
 * Shows another user's shared topics. onCreate reads the user id from the launching intent, using
 * 0 when the extra is absent, and puts a MyTopicsFragment for that id into content_fl.
 * showShareInfo is public and fills the header with the avatar, name and topic count. The
 * back-home row opens a one-action menu that returns to TopicsActivity.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.constant.ExtraKey;
import com.quarero.carnet.m.main.sns.fragment.MyTopicsFragment;
import com.quarero.carnet.m.main.sns.view.ActionMenuDialog;
import com.quarero.carnet.m.main.sns.view.AvatarTransform;
import com.quarero.carnet.m.main.util.LoginChecker;

public class OtherShareActivity extends BaseActivity implements View.OnClickListener {

    private String tag = "OtherShareActivity";

    private ImageView photoImage;
    private TextView myNameText, shareCountText;
    private RelativeLayout backHomeLayout;
    /**
     * Read once in onCreate and passed to the fragment; it stays 0 if the intent carries no
     * USER_ID.
     */
    private int userId;

    @Override
    public void initViews() {
        super.initViews();
        photoImage = (ImageView) findViewById(R.id.photo_img);
        myNameText = (TextView) findViewById(R.id.my_name_tv);
        shareCountText = (TextView) findViewById(R.id.my_share_count_tx);
        backHomeLayout = (RelativeLayout) findViewById(R.id.back_home_rl);
        backButton.setOnClickListener(this);
        backHomeLayout.setOnClickListener(this);
    }

    /**
     * The avatar is loaded only when a URL is given, and the topic count is formatted into
     * R.string.other_share.
     */
    public void showShareInfo(String photoUrl, String name, long topicNum) {
        if (photoUrl != null && !photoUrl.equals(""))
            Glide.a(this).a(LoginChecker.buildUrl(photoUrl)).a(new AvatarTransform(this, 1, getResources().getColor(R.color.photo_border_color))).b(getResources().getDrawable(R.drawable.sns_login_avatar)).a(getResources().getDrawable(R.drawable.sns_login_avatar)).a(photoImage);
        myNameText.setText(name);
        shareCountText.setText(String.format(getResources().getString(R.string.other_share), topicNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rl:
                this.finish();
                break;
            case R.id.back_home_rl:
                // The menu has a single action. Choosing it dismisses the menu, opens
                // TopicsActivity and finishes this screen.
                final ActionMenuDialog actionMenu = new ActionMenuDialog(this);
                actionMenu.setActionText(getResources().getString(R.string.back_home));
                actionMenu.show();
                actionMenu.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionMenu.dismiss();
                        Intent intent = new Intent(OtherShareActivity.this, TopicsActivity.class);
                        // With CLEAR_TOP, if TopicsActivity is already in the task, the activities
                        // above it are removed instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        OtherShareActivity.this.finish();
                    }
                });
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_share);
        // The views and listeners are set up before the fragment is added.
        initViews();
        try {
            // getIntExtra returns the default 0 when the extra is missing.
            userId = getIntent().getIntExtra(ExtraKey.USER_ID.toString(), 0);
        } catch (Exception e) {
            Logger.d(tag + " no userId");
            e.printStackTrace();
        }

        MyTopicsFragment fragment = MyTopicsFragment.newInstance(true, userId);

        FragmentTransaction fgm = getSupportFragmentManager().a();
        fgm.b(R.id.content_fl, fragment);
        fgm.c();

    }
}
