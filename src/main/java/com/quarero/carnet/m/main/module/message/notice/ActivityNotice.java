/*
 * Shows a list of notices that NoticePresenterImpl loads and hands back through onNoticesLoaded.
 * That callback copies the result into notices and posts message 0 to a Handler. The Handler
 * copies it into displayedNotices, the adapter's list, and shows or hides the right button.
 * Tapping an unread notice asks the presenter to mark it read, then opens ActivityH5 with the
 * notice url. The right button starts ActivityNoticeEdit for result, and any return from it
 * reloads the notices. Each time the presenter is initialized, a PushEvent with hasUnread false
 * and messageType 2 is posted on EventBus.
 */
package com.quarero.carnet.m.main.module.message.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.common.statistics.AnalyticsManager;
import com.quarero.carnet.base.common.statistics.StatisticsEvent;
import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.push.PushEvent;
import com.quarero.carnet.m.main.module.ActivityH5;
import com.quarero.carnet.m.main.module.ActivityTabFrame;
import com.quarero.carnet.m.main.module.message.notice.model.NoticeItem;
import com.quarero.carnet.m.main.module.message.notice.presenter.NoticePresenter;
import com.quarero.carnet.m.main.module.message.notice.presenter.NoticePresenterImpl;
import com.quarero.carnet.m.main.module.message.notice.view.NoticeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityNotice extends BaseActivity implements NoticeView {
    NoticePresenter presenter;
    NoticeAdapter adapter;
    ListView lvNotice;
    /**
     * Holds the copy that is passed through the Handler message; displayedNotices is the adapter's
     * list and is only changed inside handleMessage.
     */
    ArrayList<NoticeItem> notices = new ArrayList<>();
    List<NoticeItem> displayedNotices = new ArrayList<>();
    View viewNodata;
    /**
     * Taken from the "fromWitch" intent extra, default 0; the value 1 changes back navigation to
     * open ActivityTabFrame.
     */
    int fromWitch = 0;

    // Applies loaded notices to the list on the main thread
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    displayedNotices.clear();
                    // msg.obj is the notices field set in onNoticesLoaded, copied here so the
                    // adapter's list only changes on the Handler's thread.
                    displayedNotices.addAll((ArrayList<NoticeItem>) msg.obj);

                    // With no notices the right button is hidden; onClickRightBtn also checks for
                    // an empty list and shows a toast.
                    if (displayedNotices.size() == 0) {
                        btnRight.setVisibility(View.GONE);
                    } else {
                        btnRight.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public void initViews() {
        viewNodata = findViewById(R.id.viewNodata);
        lvNotice = (ListView) findViewById(R.id.lvNotice);
        adapter = new NoticeAdapter(this, displayedNotices);
        lvNotice.setAdapter(adapter);
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeItem notice = displayedNotices.get(position);
                // A readState of 0 marks the notice unread. Only then is the presenter asked to
                // set it to 1; already-read notices just open.
                if (notice.readState == 0) {
                    presenter.updateReadState(notice.id, 1);
                }

                Intent intent = new Intent(mContext, ActivityH5.class);
                intent.putExtra("title", getString(R.string.message_detail));
                intent.putExtra("url", notice.url);
                startActivity(intent);
            }
        });
        lvNotice.setEmptyView(viewNodata);
    }

    @Override
    public void onNoticesLoaded(List<NoticeItem> notices) {
        this.notices.clear();
        this.notices.addAll(notices);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = this.notices;
        // The list update is deferred to handleMessage instead of touching the adapter here.
        handler.sendMessage(msg);
    }

    public void initPresenter() {
        presenter = new NoticePresenterImpl(this, this);
        presenter.loadNotices();
        // This runs on every initPresenter call, including from onNewIntent, so the unread marker
        // for message type 2 is cleared each time the screen is (re)entered.
        PushEvent pw = new PushEvent();
        pw.hasUnread = false;
        pw.messageType = 2;
        EventBus.getDefault().post(pw);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice);
        initTitleBar();
        setTopbarTitle(R.string.message_notice);
        showLeftButton();
        showRightButton(R.string.message_notice_select);
        initViews();
        // Must follow initViews, because a loaded result reaches handleMessage, which uses adapter
        // and btnRight.
        initPresenter();
        fromWitch = getIntent().getIntExtra("fromWitch", 0);
        AnalyticsManager.getInstance(getPackageName())
                .onEvent(StatisticsEvent.MESSAGE_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever the request or result code is, so the list reflects any deletions made
        // in the edit screen.
        presenter.loadNotices();
    }

    @Override
    public void onBackPressed() {
        // When opened with fromWitch 1, back starts the tab frame and closes this screen instead
        // of the default back behavior.
        if (fromWitch == 1) {
            startActivity(new Intent(this, ActivityTabFrame.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onClickRightBtn() {
        super.onClickRightBtn();
        if (displayedNotices.size() == 0) {
            ToastUtil.show(this, R.string.message_no_data);
        } else {
            // Request code 100; onActivityResult does not check it and reloads on any return.
            startActivityForResult(new Intent(this, ActivityNoticeEdit.class), 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance(getPackageName())
                .onEvent(StatisticsEvent.MESSAGE_OUT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent...");
        // A new presenter is created and notices are reloaded for the new intent; fromWitch is not
        // re-read here.
        initPresenter();
    }
}
