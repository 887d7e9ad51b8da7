/*
 * Shows a version-note AlertDialog whose checkbox stores a "do not remind again" choice in the
 * "carnet" preferences under "remind_key". The constructor inflates the layout and reads the
 * stored flag once. showIfNeeded shows the dialog only when that flag was true at construction.
 * Tapping the confirm view dismisses the dialog and writes the inverse of the checkbox state back
 * to preferences.
 */
package com.quarero.app.vt.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarero.carnet.m.main.kit.SPUtils;

public class VersionNoteDialog {
    private AlertDialog dialog;
    private Context context;
    private boolean noRemindChecked;
    private boolean remindEnabled;

    public VersionNoteDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_note, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbNoRemind);
        TextView textView = (TextView) view.findViewById(R.id.btnSure);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);

        /*选中不再提示提示*/
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noRemindChecked = isChecked;
            }
        });

        /*设置是否提示的默认值*/
        remindEnabled = SPUtils.getInstance("carnet").getBoolean("remind_key", true);
        // The flag defaults to true when the key is absent, so a first launch shows the dialog.
        // The listener is attached before this point, so setChecked(true) also sets
        // noRemindChecked; pressing confirm without touching the box then keeps reminders off.
        if (remindEnabled) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the inverse of the box: checked gives false, so the next dialog built
                // with this preference will not show.
                SPUtils.getInstance("carnet").put("remind_key", !noRemindChecked);
            }
        });
    }

    public void showIfNeeded() {
        if (remindEnabled) {
            // Any exception from show() is logged and swallowed rather than propagated to the
            // caller.
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("RemindDialog", "showIfNeed crash:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
