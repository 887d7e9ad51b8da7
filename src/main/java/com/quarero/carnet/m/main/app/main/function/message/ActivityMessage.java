/*
 * Shows two message entries, one for benefits/ads and one for forum replies. Each entry has an
 * unread dot driven by flags in PushMsgKit. Tapping an entry clears its flag and opens a route
 * through Small.openUri, and the forum entry needs a login first. While the screen is open, a
 * local broadcast with position 0 or 1 turns the matching dot on. The receiver is registered in
 * onCreate and released in onDestroy.
 */
package com.quarero.carnet.m.main.app.main.function.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.function.message.pushset.ActivityPushPermSet;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityMessage extends BaseActivity implements View.OnClickListener {

    /**
     * Intents with this action carry an int extra named "position": 0 lights the ad dot and 1
     * lights the forum dot.
     */
    public static final String ACTION_NEW_PUSH_MSG = "com.quarero.carnet.m.main.app.main.function.message.ACTION_NEW_PUSH_MSG";
    /**
     * Both dots are set by setupItem. onClick and the receiver rely on that having run for both
     * entries.
     */
    private ImageView adNewDot, onRoadNewDot;
    private Handler handler = new Handler();
    private BroadcastReceiver newMsgReceiver;

    /**
     * Both entries contain a view with the id ivNew, so the search is scoped to the entry's view
     * v. Ids other than the two shown are ignored.
     */
    private void updateNewDot(View v, int id) {
        switch (id) {
            case R.id.icAd:
                adNewDot = v.findViewById(R.id.ivNew);
                if (PushMsgKit.isNewMsg("MSG_AD")) {
                    adNewDot.setVisibility(View.VISIBLE);
                } else {
                    adNewDot.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.icOnRoad:
                onRoadNewDot = v.findViewById(R.id.ivNew);
                if (PushMsgKit.isNewMsg("MSG_ONROAD")) {
                    onRoadNewDot.setVisibility(View.VISIBLE);
                } else {
                    onRoadNewDot.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void setupItem(int parentId, int nameId, int iconId, String subContent) {
        View view = findViewById(parentId);
        // Each entry's container is its own click target, which is why onClick switches on the
        // container ids.
        view.setOnClickListener(this);
        TextView title = view.findViewById(R.id.tvContent);
        TextView sub = view.findViewById(R.id.tvContentSub);
        ImageView headIcon = view.findViewById(R.id.ivHead);
        headIcon.setImageResource(iconId);
        sub.setText(subContent);
        title.setText(nameId);
        updateNewDot(view, parentId);
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickHelp(View v) {
        startActivity(new Intent(ActivityMessage.this, ActivityPushPermSet.class));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icAd:
                // The flag is cleared before navigating, so the dot stays off when the user
                // returns.
                PushMsgKit.cleanNewMsg(this, "MSG_AD");
                adNewDot.setVisibility(View.INVISIBLE);
                String url = TimaConfig.hosts().HOST_PAY + "/msg_h5/index.html#/msg";
                try {
                    // The inner h5 URL is percent-encoded because it travels as a query value
                    // inside another URI. Its "#" and "/" would otherwise be read as part of the
                    // outer URI. Java always supports utf-8, so the catch only satisfies the
                    // checked exception.
                    Small.openUri("h5/main?mFromWitch=12&url=" + URLEncoder.encode(url, "utf-8"), ActivityMessage.this);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.icOnRoad:
                if (UserManage.getInstance().isLogin()) {
                    PushMsgKit.cleanNewMsg(this, "MSG_ONROAD");
                    onRoadNewDot.setVisibility(View.INVISIBLE);
                    Small.openUri("app.sns/msg", ActivityMessage.this);
                } else {
                    // When the user is logged out, the flag and dot are left as they are and the
                    // login route opens instead.
                    Small.openUri("login/main", ActivityMessage.this);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        setupItem(R.id.icAd, R.string.message_ad, R.drawable.sns2_mine_msg_ad, "叮，您的福利已到账");
        setupItem(R.id.icOnRoad, R.string.message_onroad, R.drawable.sns2_mine_msg_forum, "您的作品有新的评论啦");

        TextView tvHelp = (TextView) findViewById(R.id.tvHelp);

        tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        newMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, which matches neither case, so the broadcast changes
                // nothing.
                int position = intent.getIntExtra("position", -1);
                switch (position) {
                    case 0:
                        adNewDot.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        onRoadNewDot.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver, new IntentFilter(ACTION_NEW_PUSH_MSG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy call from unregistering the receiver
        // twice.
        if (newMsgReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
        }
    }
}
