/*
 * Shows a modal app-picker dialog. A grid backed by AppAdapter2 lists AppManager's sorted apps
 * with the already added ones preselected, and the title follows the checked count through
 * SelectionListener. Cancel only closes the dialog. Confirm records an action event, saves the
 * adapter's selection through AppManager and sends a local "action_local_app_refresh" broadcast.
 * The dialog is built once in the constructor, so show(), dismiss() and isShowing() all act on
 * that one instance.
 */
package com.quarero.app.vt.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.actions.AppManager;
import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.kit.DrActionKit;

public class AddAppDialog {

    /**
     * Callback the adapter fires after each toggle with the new number of selected apps.
     */
    public interface SelectionListener {
        void onSelectionChanged(int num);
    }

    private Context context;
    private AlertDialog dialog;
    private AppAdapter2 adapter;

    public AddAppDialog(Context context) {
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_add_app, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gridView);
        final TextView titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.tvConfirm);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        dialog.setCancelable(true);
        // Back still cancels, but a stray tap outside the dialog does not close it and lose the
        // selection in progress.
        dialog.setCanceledOnTouchOutside(false);

        // The title starts from the saved count, which is also the starting size of the adapter's
        // selection list.
        titleView.setText(getTitle(AppManager.getAddedApps().size()));

        adapter = new AppAdapter2(context, AppManager.getSortedApps(context), AppManager.getAddedApps());
        adapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(int num) {
                titleView.setText(getTitle(num));
            }
        });
        gridView.setAdapter(adapter);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrActionKit.recordActionMonitorVt(ActionEvent.ADD_APP);
                dialog.dismiss();
                // Saves the adapter's working list; until this point toggles leave AppManager's
                // list untouched, so cancel discards them.
                AppManager.saveAddedApps(adapter.getSelectedApps());
                Intent intent = new Intent("action_local_app_refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    private String getTitle(int currentSize) {
        // With a count of 3 the title is add_app_title formatted with 3; with 0 it falls back to
        // the plain add_app string.
        if (currentSize > 0) {
            return String.format(context.getString(R.string.add_app_title), currentSize);
        } else {
            return context.getString(R.string.add_app);
        }
    }

    public void show() {
        dialog.show();
        // The height is set after show(); in portrait it is 65% of the display height, so 1920 px
        // gives 1248, while landscape fills the full height.
        Window window = dialog.getWindow();
        if(window != null) {
            Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            WindowManager.LayoutParams lp = window.getAttributes();
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.height = (int) (point.y * 0.65);
            } else {
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(lp);
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
