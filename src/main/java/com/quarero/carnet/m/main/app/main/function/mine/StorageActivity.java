/*
 * Shows total and free space of external storage, the DR size from StorageUtil and the current
 * notify setting, and lets the user pick a notify option from a radio dialog. refreshStorageInfo
 * gathers the values on a background thread and posts them to the views through the handler made
 * in onCreate. It runs on every onResume and again after a valid selection, which
 * StorageUtil.putNotify saves.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaRadioGroupDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.carnet.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class StorageActivity extends BaseActivity {

    private Handler handler;

    private TextView totalText;
    private TextView freeText;
    private TextView drText;
    private TextView notifyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        handler = new Handler();

        totalText = (TextView) findViewById(R.id.storage_total_tx);
        freeText = (TextView) findViewById(R.id.storage_free_tx);
        drText = (TextView) findViewById(R.id.storage_dr_tx);
        notifyText = (TextView) findViewById(R.id.storage_notify_tx);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * 设置存储占用通知
     */
    public void clickConfig(View view) {
        // The stored notify index is passed in so the dialog opens with the current option
        // selected.
        showNotifyDialog(getString(R.string.storage_notify), StorageUtil.NOTIFIES,
                StorageUtil.getNotify(), new NotifySelectListener() {
                    @Override
                    public void onSelected(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the choice is checked, so it closes for
                        // both a valid and an invalid choice.
                        dialog.dismiss();
                        // RadioGroup reports -1 when the selection is cleared; any other id is
                        // stored as the notify index, so the dialog's button ids must match list
                        // positions.
                        if (which != -1) {
                            StorageUtil.putNotify(which);
                            refreshStorageInfo();
                        } else {
                            ToastUtils.showShort("设置无效");
                        }
                    }
                });
        MobclickAgent.onEvent(this, "click_storage_occupation_setting");
    }

    /**
     * Each call starts a new thread. The separate try blocks let a failure on one value keep its
     * "0KB" default without blanking the others.
     */
    final void refreshStorageInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String total = "0KB";
                String free = "0KB";
                String drSize = "0KB";
                try {
                    // Total and free figures describe the external storage root, formatted by
                    // StorageUtil.getFormatSize.
                    File phoneFile = Environment.getExternalStorageDirectory();
                    total = StorageUtil.getFormatSize(phoneFile.getTotalSpace());
                    free = StorageUtil.getFormatSize(phoneFile.getFreeSpace());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    drSize = StorageUtil.getTotalDRSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String notifyString = StorageUtil.getNotifyString();

                final String finalTotal = total;
                final String finalFree = free;
                final String finalDr = drSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        totalText.setText(finalTotal);
                        freeText.setText(finalFree);
                        drText.setText(finalDr);
                        notifyText.setText(notifyString);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume keeps the figures current after the user returns from
        // elsewhere.
        refreshStorageInfo();
    }

    public void showNotifyDialog(String title, List<String> notifies,int currentIndex,
                                        final NotifySelectListener listener) {

        final TimaRadioGroupDialog dialog = new TimaRadioGroupDialog(this, title, notifies,
                currentIndex);
        // The listener fires on every checked change, so tapping an option triggers onSelected at
        // once, with no confirm step.
        dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onSelected(dialog, checkedId);
            }
        });
        dialog.show();
    }

    /**
     * A non-static inner class, so each instance is tied to an activity instance; clickConfig
     * creates it as an anonymous subclass.
     */
    public abstract class NotifySelectListener {

        public abstract void onSelected(DialogInterface dialog, int position);
    }
}
