/*
 * Runs a multi-select screen for deleting notices. NoticePresenterImpl, held as
 * NoticeEditPresenter, loads the notices into onNoticesLoaded, which posts them to a Handler. The
 * Handler refills notices (the adapter's list), resets the selection and reattaches the adapter,
 * or closes the screen when the list is empty. Row taps toggle selection. btnLeft switches between
 * select-all and deselect-all according to its current label. tvDelete asks for confirmation and
 * sends the selected ids to presenter.deleteNotices as one comma-separated string. Both ways of
 * leaving through a button set result 100 before finishing.
 */
package com.quarero.carnet.m.main.module.message.notice;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.base.ui.activity.AlertDialogBuilder;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.module.message.notice.model.NoticeItem;
import com.quarero.carnet.m.main.module.message.notice.presenter.NoticeEditPresenter;
import com.quarero.carnet.m.main.module.message.notice.presenter.NoticePresenterImpl;
import com.quarero.carnet.m.main.module.message.notice.view.NoticeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityNoticeEdit extends BaseActivity implements View.OnClickListener, NoticeView {
    NoticeEditPresenter presenter;
    NoticeEditAdapter adapter;
    /**
     * Holds the latest loaded list that is passed through the Handler message; the user's actual
     * selection lives in adapter.getSelected().
     */
    ArrayList<NoticeItem> selectedNotices = new ArrayList<>();
    /**
     * Backing list given to the adapter; it is only refilled in handleMessage.
     */
    List<NoticeItem> notices = new ArrayList<>();
    ListView lvNoticeEdit;
    RelativeLayout rlDelete;
    TextView tvDelete;
    Button btnLeft;
    Button btnRight;

    // Applies loaded notices to the list on the main thread; closes when nothing is left
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    notices.clear();
                    notices.addAll((ArrayList<NoticeItem>) msg.obj);

                    if (notices.size() == 0) {
                        // An empty result closes the screen, e.g. when a reload returns no
                        // notices.
                        finish();
                    } else {
                        // The selection is cleared on every load so it cannot refer to rows of the
                        // previous list.
                        adapter.resetSelection();
                        lvNoticeEdit.setAdapter(adapter);

                        if (adapter.getSelected().size() > 0) {
                            setDeleteEnabled();
                        } else {
                            setDeleteDisabled();
                        }
                        // Resets the label to select-all, keeping onClick's label comparison in
                        // step with the cleared selection.
                        btnLeft.setText(R.string.message_notice_all);
                    }
                    break;
            }
        }
    };

    private void setDeleteDisabled() {
        // The bounds must be set explicitly because setCompoundDrawables draws with the drawable's
        // own bounds; the disabled state uses the default icon and grey text.
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_delete_default);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        tvDelete.setCompoundDrawables(drawableLeft, null, null, null);
        tvDelete.setTextColor(getResources().getColor(R.color.Color_ADADAD));
    }

    private void setDeleteEnabled() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_delete_press);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        tvDelete.setCompoundDrawables(drawableLeft, null, null, null);
        tvDelete.setTextColor(getResources().getColor(R.color.color_ffac49));
    }

    private void confirmDelete() {
        // Captured when the dialog opens; the confirm listener sends exactly these items even if
        // the selection changes later.
        final LinkedList<NoticeItem> selected = adapter.getSelected();

        // With nothing selected only a toast is shown, so the id string below is never empty.
        if (selected.size() == 0) {
            ToastUtil.show(this, R.string.message_notice_selectnotice);
        } else {
            // Cancel is passed first and OK second; only OK deletes.
            AlertDialogBuilder.create(this, R.string.dialog_title, getString(R.string.message_notice_dialog_hint), getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Comma-separated ids of the selected notices
                            StringBuffer sb = new StringBuffer();
                            for (NoticeItem notice : selected) {
                                sb.append(notice.id + ",");
                            }
                            String ids = sb.toString();
                            // Drops the trailing comma. For example, ids 3 and 7 give "3,7," and
                            // then "3,7".
                            presenter.deleteNotices(ids.substring(0, ids.length() - 1));

                            // Clears the selection after the request is sent, whatever the
                            // delete's outcome.
                            adapter.clearSelected();
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public void initViews() {
        lvNoticeEdit = (ListView) findViewById(R.id.lvNoticeEdit);
        rlDelete = (RelativeLayout) findViewById(R.id.rlDelete);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);

        // The adapter is only set on the ListView in handleMessage, after the first load.
        adapter = new NoticeEditAdapter(this, notices);
        lvNoticeEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After each toggle, the delete icon and color follow whether any row is still
                // selected.
                adapter.toggleSelection(position);

                if (adapter.getSelected().size() > 0) {
                    setDeleteEnabled();
                } else {
                    setDeleteDisabled();
                }
            }
        });

        tvDelete.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void onNoticesLoaded(List<NoticeItem> notices) {
        // Copies the result before posting so the Handler reads this field rather than the
        // caller's list.
        this.selectedNotices.clear();
        this.selectedNotices.addAll(notices);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = this.selectedNotices;
        handler.sendMessage(msg);
    }

    public void initPresenter() {
        presenter = new NoticePresenterImpl(this, this);
        presenter.loadNotices();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_edit);
        initViews();
        // initViews must run first, because loaded results go to handleMessage, which uses
        // adapter, lvNoticeEdit and btnLeft.
        initPresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnLeft:
                // The choice depends on the button's current text equalling the select-all string;
                // any other text is treated as deselect-all.
                String btnContent = btnLeft.getText().toString();
                if (getString(R.string.message_notice_all).equals(btnContent)) {
                    adapter.selectAll();
                    btnLeft.setText(R.string.message_notice_allcancel);
                    setDeleteEnabled();
                } else {
                    adapter.deselectAll();
                    btnLeft.setText(R.string.message_notice_all);
                    setDeleteDisabled();
                }
                break;
            case R.id.btnRight:
                // Result 100 tells the caller to return; ActivityNotice reloads on any result.
                setResult(100);
                finish();
                break;
            case R.id.tvDelete:
                confirmDelete();
                break;
        }
    }

    @Override
    protected void onClickLeftBtn() {
        // Setting the result before super.onClickLeftBtn means the title-bar back button also
        // returns 100.
        setResult(100);
        super.onClickLeftBtn();
    }
}
