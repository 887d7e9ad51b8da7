/*
 * Shows the stored traces in a list that is filled from the database on a worker thread, and
 * switches between a normal mode, where tapping a row opens playback and tapping a name renames
 * the trace, and an edit mode, where taps toggle a checked flag. The activity and its inner
 * adapter share the adapter's inEditMode flag and the checked field kept on each Trace object, and
 * updateButtonsState reads both to redraw the header toggle and the action buttons. Checked traces
 * can be deleted from the database or written together into one GPX file in the cache directory,
 * which is then shared. Rows with a missing address trigger reverse geocoding of the trace's head
 * locations, and the results are written back to both the Trace and the database.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.GpxExporter;
import com.quarero.carnet.m.main.app.main.utils.RenameTraceDialog;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.location.TimaMapKit;
import com.quarero.trace.TraceKit;
import com.quarero.trace.core.Trace;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TraceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView          listView;
    private TraceAdapter      adapter;
    private TextView          selectAllView;
    private TextView          unselectAllView;
    private View              checkingTipView;
    private View              normalMenuView;
    private View              normalTipView;
    private View              actionPanel;
    private View              actionPanelShadow;
    private Button            deleteButton;
    private Button            mergeButton;

    private TimaLoadingDialog loadingDialog;
    /**
     * Keyed by trace id and only tested for presence, so that getView, which runs on every row
     * redraw, starts address lookups at most once per trace for the life of this activity.
     */
    private HashMap<Long, Trace> requestedTraces = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_list);

        actionPanel = findViewById(R.id.action_panel);
        actionPanelShadow = findViewById(R.id.action_panel_shadow);
        deleteButton = (Button) findViewById(R.id.action_delete);
        mergeButton = (Button) findViewById(R.id.action_mearge);

        listView = (ListView) findViewById(R.id.trace_list);
        adapter = new TraceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Only the loading dialog is shown at once; the traces reach the adapter later through
        // runOnUiThread, so the list starts out empty.
        loadTraces();

        normalTipView = findViewById(R.id.top_tip_1);
        normalMenuView = findViewById(R.id.top_menu);
        checkingTipView = findViewById(R.id.top_tip_2);
        selectAllView = (TextView) findViewById(R.id.chek_all);
        unselectAllView = (TextView) findViewById(R.id.uncheck_all);

        // Start in normal mode: every header view is hidden first, then only the normal tip and
        // menu are shown, and the action panel stays hidden.
        resetHeaderViews();
        normalTipView.setVisibility(View.VISIBLE);
        normalMenuView.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.GONE);
        actionPanelShadow.setVisibility(View.GONE);
    }

    /**
     * The checked list is captured when the button is pressed. With no selection nothing happens;
     * otherwise a confirmation dialog runs the delete, whose negative button has no listener and
     * so only closes the dialog.
     */
    public void clickDelete(View view) {
        final List<Trace> selected = adapter.getCheckedTraces();
        if (selected.size() > 0) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("提示")
                    .setSubMsg("删除选择的足迹？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int iWhich) {
                            deleteTraces(selected);
                            di.dismiss();
                            // Leaving edit mode here also clears the checked flags on the traces
                            // that remain.
                            clickExitChecking(null);
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs on the UI thread. Each trace is removed from the database by id and from the adapter,
     * and the buttons are then restyled for the shrunken list.
     */
    private void deleteTraces(List<Trace> selected) {
        for (Trace trace : selected) {
            TraceDBKit.delTrace(trace.id);
            adapter.remove(trace);
        }
        updateButtonsState();
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
    }

    /**
     * A single checked trace is enough; it produces a GPX file holding just that trace.
     */
    public void clickMearge(View view) {
        final List<Trace> selected = adapter.getCheckedTraces();
        if (selected.size() > 0) {
            mergeTraces(selected);
        }
    }

    /**
     * The loading dialog is shown before the worker starts and is hidden by the last runnable,
     * which sits outside the try block, so it closes on both success and failure. Failure messages
     * go through showToast because they are raised on the worker thread.
     */
    private void mergeTraces(final List<Trace> traces) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                try {
                    // getCheckedTraces returns traces in list order, so the topmost checked trace
                    // supplies both the file name and the name passed to writeGpx.
                    Trace trace = traces.get(0);
                    String gpxName = GpxExporter.gpxFileName(trace);
                    File gpxFile = new File(getCacheDir(), gpxName);
                    FileOutputStream fos = new FileOutputStream(gpxFile);
                    GpxExporter.writeGpx(traces, fos, trace.name);

                    // Sharing happens only if a non-empty file was actually written; an empty or
                    // missing file gives a failure toast instead.
                    if (gpxFile.exists() && gpxFile.length() > 0) {
                        TraceKit.shareGPX(TraceListActivity.this, gpxFile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Edit mode is left on the UI thread because clickExitChecking
                                // changes views and the adapter.
                                clickExitChecking(null);
                            }
                        });
                    } else {
                        showToast("创建GPX文件失败！");
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    showToast("创建GPX文件失败：" + e.getMessage());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Can be called from any thread: the toast is always posted to the UI thread, using the
     * activity as its context.
     */
    private void showToast(final String msg) {
        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides all five header views so that each mode switch starts from a known state; callers then
     * show only the views for the mode they enter.
     */
    private void resetHeaderViews() {
        normalTipView.setVisibility(View.GONE);
        normalMenuView.setVisibility(View.GONE);
        checkingTipView.setVisibility(View.GONE);
        selectAllView.setVisibility(View.GONE);
        unselectAllView.setVisibility(View.GONE);
    }
    
    /**
     * On an empty list the mode is not entered and only a toast is shown. enterEditMode must run
     * before updateButtonsState, which does nothing unless inEditMode is set; because entering
     * clears all checks, the buttons start out styled as disabled.
     */
    public void clickEnterChecking(View view) {
        if (adapter.getCount() == 0) {
            Toast.makeText(this, "暂无足迹信息", Toast.LENGTH_SHORT).show();
        } else {
            resetHeaderViews();
            checkingTipView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.VISIBLE);

            adapter.enterEditMode();
            updateButtonsState();
            actionPanel.setVisibility(View.VISIBLE);
            actionPanelShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * exitEditMode clears every checked flag, so a later edit session never inherits an old
     * selection. The buttons are not restyled here because updateButtonsState is skipped outside
     * edit mode.
     */
    public void clickExitChecking(View view) {
        resetHeaderViews();
        normalTipView.setVisibility(View.VISIBLE);
        normalMenuView.setVisibility(View.VISIBLE);

        adapter.exitEditMode();
        actionPanel.setVisibility(View.GONE);
        actionPanelShadow.setVisibility(View.GONE);
    }

    /**
     * Checks every row and then swaps select-all for unselect-all in the header.
     */
    public void clickCheckingAll(View view) {
        adapter.setAllChecked(true);
        updateButtonsState();
    }

    /**
     * Clears every row, which shows select-all again and greys out the buttons.
     */
    public void clickUnCheckingAll(View view) {
        adapter.setAllChecked(false);
        updateButtonsState();
    }

    /**
     * Does nothing outside edit mode. With 3 rows and 3 checked, unselect-all is shown; with 2
     * checked, select-all is shown and the buttons are black; with 0 checked, the buttons switch
     * to the grey icons. The styling does not block clicks, so clickDelete and clickMearge check
     * the selection themselves.
     */
    private void updateButtonsState() {
        if (adapter.inEditMode) {
            if (adapter.isAllChecked()) {
                selectAllView.setVisibility(View.GONE);
                unselectAllView.setVisibility(View.VISIBLE);
            } else {
                selectAllView.setVisibility(View.VISIBLE);
                unselectAllView.setVisibility(View.GONE);
            }

            int color;
            if (adapter.isNoneChecked()) {
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_delete_icon_dis, 0, 0);
                mergeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_mearge_dis, 0, 0);
                color = Color.parseColor("#B2B2B2");
            } else {
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_delete_icon, 0, 0);
                mergeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_mearge, 0, 0);
                color = Color.parseColor("#000000");
            }
            deleteButton.setTextColor(color);
            mergeButton.setTextColor(color);
        }
    }

    /**
     * On a worker thread, every trace that is not stopped and is not the current line is stopped
     * in the database. If any was stopped, the list is read again so the rows reflect the change.
     * When TraceKit reports online, the current line is then removed from the list that is shown.
     */
    private void loadTraces() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                List<Trace> traces = TraceDBKit.listTrace();

                // stop unfinished traces that are not the line currently being recorded
                boolean deleted = false;
                for (Trace trace : traces) {
                    if (!trace.stopped && !TraceKit.isCurrentLine(trace.id)) {
                        TraceDBKit.stopTrace(trace.id);
                        deleted = true;
                    }
                }
                // A second query happens only when at least one trace was stopped.
                if (deleted) {
                    traces = TraceDBKit.listTrace();
                }

                // hide the line that is still being recorded
                if (TraceKit.online()) {
                    // At most one trace is removed, the first whose id matches the current line.
                    Trace deleteOne = null;
                    for (Trace trace : traces) {
                        if (TraceKit.isCurrentLine(trace.id)) {
                            deleteOne = trace;
                            break;
                        }
                    }
                    if (deleteOne != null) {
                        traces.remove(deleteOne);
                    }
                }

                final List<Trace> finalTraces = traces;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // addAll appends, and loadTraces runs only from onCreate, so the list is
                        // filled once. Once the activity is finishing, the results are dropped.
                        if (!isFinishing()) {
                            adapter.addAll(finalTraces);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * In edit mode a long press toggles the row like a tap. In normal mode it enters edit mode and
     * checks the pressed row. Returning true consumes the press, so onItemClick does not also
     * fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Trace currTrace = adapter.getItem(position);
        if (adapter.inEditMode) {
            currTrace.checked = !currTrace.checked;
        } else {
            clickEnterChecking(null);
            // This must follow clickEnterChecking, because entering edit mode clears every checked
            // flag.
            currTrace.checked = true;
        }
        adapter.notifyDataSetChanged();
        updateButtonsState();
        return true;
    }

    /**
     * In edit mode a tap toggles the row. Otherwise playback starts with the tapped position as
     * "idx" and the ids of all rows, in list order, as "traces". Tapping the third of five rows
     * gives idx 2 and a five-element array whose element 2 is the tapped trace.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Trace currTrace = adapter.getItem(position);
        if (adapter.inEditMode) {
            currTrace.checked = !currTrace.checked;
            adapter.notifyDataSetChanged();
            updateButtonsState();
        } else {
            Intent intent = new Intent(this, TracePlayActivity.class);
            intent.putExtra("idx", position);

            int count = adapter.getCount();
            long[] traces = new long[count];
            for (int idx = 0; idx < count; idx++) {
                traces[idx] = adapter.getItem(idx).id;
            }
            intent.putExtra("traces", traces);

            startActivity(intent);
            MobclickAgent.onEvent(this, "click_play_footprint");
        }
    }

    /**
     * In edit mode Back leaves edit mode instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter.inEditMode) {
            clickExitChecking(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes through onBackPressed so that the back button and the system Back key behave the
     * same.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Reached from a click on a row's name. In edit mode the click only toggles the row's checked
     * flag; otherwise a dialog prefilled with the current name opens.
     */
    private void renameTrace(final Trace trace) {
        if (adapter.inEditMode) {
            trace.checked = !trace.checked;
            adapter.notifyDataSetChanged();
        } else {
            new RenameTraceDialog(this, "重命名足迹", trace.name, trace.name,
                    null, "取消", new RenameTraceDialog.DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, String name) {
                    dialog.dismiss();
                }
            }, "保存", new RenameTraceDialog.DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, String name) {
                    // An empty name leaves the stored name unchanged. A non-empty name is saved
                    // through TraceKit and copied onto the in-memory trace, so the row redraws
                    // without reloading the list.
                    if (TextUtils.isEmpty(name)) {
                        dialog.dismiss();
                    } else {
                        TraceKit.nameLine(trace.id, name);
                        trace.name = name;
                        adapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * The trace is marked as requested before anything else, so it is not looked up again even
     * when headLocs does not return exactly two locations, which are used as start and end. The
     * two lookups are independent: each callback sets one address, saves it with null for the
     * other column, and redraws the list, and that redraw does not start new lookups.
     */
    private void loadAddresses(final Trace trace) {
        if (requestedTraces.get(trace.id) == null) {
            requestedTraces.put(trace.id, trace);

            List<TraceLoc> locs = TraceDBKit.headLocs(trace.id);
            if (locs != null && locs.size() == 2) {
                TraceLoc start = locs.get(0);
                TraceLoc end = locs.get(1);

                TimaMapKit.getInstance(this).getRegeoAddress(start.lat, start.lng, new TimaMapKit.RegeocodeListener() {
                    public void onRegeoCodeGet(String sAddress) {
                        trace.sAddress = sAddress;
                        TraceDBKit.updateTraceAddress(trace.id, sAddress, null);
                        if (!isFinishing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                TimaMapKit.getInstance(this).getRegeoAddress(end.lat, end.lng, new TimaMapKit.RegeocodeListener() {
                    public void onRegeoCodeGet(String eAddress) {
                        trace.eAddress = eAddress;
                        TraceDBKit.updateTraceAddress(trace.id, null, eAddress);
                        if (!isFinishing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * One dialog is created lazily and reused by both the initial load and the merge. Nothing is
     * shown once the activity is finishing.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and is skipped once the activity is
     * finishing.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates trace_item itself. The checked
     * state lives on the Trace objects rather than on the views, so it survives row recycling, and
     * the activity reads inEditMode directly.
     */
    class TraceAdapter extends ArrayAdapter<Trace> {
        private boolean inEditMode = false;
        private LayoutInflater inflater;

        public TraceAdapter(@NonNull Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Both this and exitEditMode clear all checks, so every edit session starts with nothing
         * selected.
         */
        public void enterEditMode() {
            inEditMode = true;
            setAllChecked(false);
        }

        public void exitEditMode() {
            inEditMode = false;
            setAllChecked(false);
        }

        /**
         * Writes the flag onto every item, then redraws all rows.
         */
        public void setAllChecked(boolean checked) {
            int count = getCount();
            for (int idx = 0; idx < count; idx++) {
                final Trace trace = getItem(idx);
                trace.checked = checked;
            }

            notifyDataSetChanged();
        }

        /**
         * Always false outside edit mode. In edit mode an empty list returns true, because no row
         * is unchecked.
         */
        public boolean isAllChecked() {
            if (inEditMode) {
                int count = getCount();
                for (int idx = 0; idx < count; idx++) {
                    if (!getItem(idx).checked) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Always true outside edit mode, whatever the flags hold.
         */
        public boolean isNoneChecked() {
            if (inEditMode) {
                int count = getCount();
                for (int idx = 0; idx < count; idx++) {
                    if (getItem(idx).checked) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * Builds a new list in adapter order regardless of mode; it is empty when nothing is
         * checked.
         */
        public List<Trace> getCheckedTraces() {
            List<Trace> traces = new ArrayList<>();
            int count = getCount();
            for (int idx = 0; idx < count; idx++) {
                Trace trace = getItem(idx);
                if (trace.checked) {
                    traces.add(trace);
                }
            }
            return traces;
        }

        /**
         * Child views are looked up only when a new row is inflated and are cached in the row's
         * tag. The name click listener is set again on every bind, because a recycled row may now
         * show a different trace.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.trace_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) itemView.findViewById(R.id.name);
                holder.startAddressView = (TextView) itemView.findViewById(R.id.s_address);
                holder.endAddressView = (TextView) itemView.findViewById(R.id.e_address);
                holder.timeView = (TextView) itemView.findViewById(R.id.time);
                holder.infoView = (TextView) itemView.findViewById(R.id.ext_info);
                holder.iconView = (ImageView) itemView.findViewById(R.id.ext_icon);
                itemView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) itemView.getTag();
            final Trace trace = getItem(position);
            holder.nameView.setText(trace.name);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameTrace(trace);
                }
            });
            // A missing address is shown as "-", and a fetch is requested for it.
            holder.startAddressView.setText(TextUtils.isEmpty(trace.sAddress)? "-" : trace.sAddress);
            holder.endAddressView.setText(TextUtils.isEmpty(trace.eAddress)? "-" : trace.eAddress);
            if (TextUtils.isEmpty(trace.sAddress) || TextUtils.isEmpty(trace.eAddress)) {
                loadAddresses(trace);
            }
            holder.timeView.setText(TimaUtil.toReadableTime(trace.startTime));
            String distance = TimaUtil.toReadableDiatance(trace.distance);
            String duration = TimaUtil.longToTraceTime(trace.duration);
            holder.infoView.setText(distance + " / " + duration);

            // In edit mode the rename icon is removed and the checkbox icon shows the checked
            // state; in normal mode the name gets the rename icon and the row shows the enter
            // icon.
            if (inEditMode) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (trace.checked) {
                    holder.iconView.setImageResource(R.drawable.trace_list_checkbox_chekced);
                } else {
                    holder.iconView.setImageResource(R.drawable.trace_list_checkbox_normal);
                }
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trace_rename_icon, 0);
                holder.iconView.setImageResource(R.drawable.trace_enter_icon);
            }

            return itemView;
        }

    }

    /**
     * Holds a row's child views so that getView can reuse them without calling findViewById again.
     */
    class ViewHolder {
        public TextView nameView;
        public TextView startAddressView;
        public TextView endAddressView;
        public TextView timeView;
        public TextView infoView;
        public ImageView iconView;
    }

}
