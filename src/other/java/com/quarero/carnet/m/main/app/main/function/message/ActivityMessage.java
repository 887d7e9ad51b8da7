/*
 * Message centre with two entries, ads and on-road messages, each with a dot that marks unread
 * pushes. Each dot starts from PushMsgKit.isNewMsg, is turned on by a local broadcast carrying the
 * entry position, and is cleared when the entry is opened. Tapping an entry opens its page through
 * Small, and the on-road entry first requires a logged-in user. The broadcast receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.quarero.carnet.m.main.app.main.function.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.function.message.pushset.ActivityPushPermSet;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.wequick.small.Small;

public class ActivityMessage extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by setupNewDot during onCreate; the receiver and onClick use them afterwards.
	 */
	private ImageView adNewDot, onRoadNewDot;
	private BroadcastReceiver newPushReceiver;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Both entries are set up before the receiver is registered, so the dots exist when a
		// broadcast arrives.
		entry(R.id.icAd, R.string.message_ad);
		entry(R.id.icOnRoad, R.string.message_onroad);
		TextView tvHelp = (TextView) findViewById(R.id.tvHelp);
		tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		newPushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 0 marks the ad dot and 1 the on-road dot; a missing extra gives -1 and changes
				// nothing.
				int position = intent.getIntExtra("position", -1);
				switch (position) {
					case 0:
						adNewDot.setVisibility(View.VISIBLE);
						break;
					case 1:
						onRoadNewDot.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(newPushReceiver, new IntentFilter("com.quarero.carnet.m.main.app.main.function.message.ACTION_NEW_PUSH_MSG"));
	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate and drops the reference.
		if (newPushReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newPushReceiver);
			newPushReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icAd:
				PushMsgKit.cleanNewMsg(this, "MSG_AD");
				adNewDot.setVisibility(View.INVISIBLE);
				// The URL is encoded because it becomes the url query value inside another URI;
				// Java always supports UTF-8, so the catch is not reached in practice.
				String url = TimaConfig.hosts().HOST_PAY + "/msg_h5/index.html#/msg";
				try {
					Small.openUri("h5/main?mFromWitch=12&url=" + URLEncoder.encode(url, "utf-8"), this);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case R.id.icOnRoad:
				// Without login, the unread flag and the dot stay as they are and the login page
				// opens instead.
				if (UserManage.getInstance().isLogin()) {
					PushMsgKit.cleanNewMsg(this, "MSG_ONROAD");
					onRoadNewDot.setVisibility(View.INVISIBLE);
					Small.openUri("app.sns/msg", this);
				} else {
					Small.openUri("login/main", this);
				}
				break;
		}
	}

	/**
	 * Sets up one row: click handling, the title from a string resource, and its unread dot.
	 */
	private void entry(int id, int text) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		TextView title = (TextView) v.findViewById(R.id.tvContent);
		title.setText(text);
		setupNewDot(v, id);
	}


	private void setupNewDot(View v, int id) {
		// Looks up the row's own ivNew view, so each entry keeps its own dot.
		switch (id) {
			case R.id.icAd:
				adNewDot = (ImageView) v.findViewById(R.id.ivNew);
				if (PushMsgKit.isNewMsg("MSG_AD")) {
					adNewDot.setVisibility(View.VISIBLE);
				} else {
					adNewDot.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.icOnRoad:
				onRoadNewDot = (ImageView) v.findViewById(R.id.ivNew);
				if (PushMsgKit.isNewMsg("MSG_ONROAD")) {
					onRoadNewDot.setVisibility(View.VISIBLE);
				} else {
					onRoadNewDot.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}
	}

	public void clickHelp(View view) {
		startActivity(new Intent(this, ActivityPushPermSet.class));
	}

}
