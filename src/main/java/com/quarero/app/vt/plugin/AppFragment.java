/*
 * Shows one page of the user's added apps in a grid, with the page index taken from the "page"
 * argument and PAGE_SIZE apps per page. handleApps slices AppManager.addedApps for that page and
 * marks the last page, whose extra cell after the apps opens AddAppDialog. Tapping an app launches
 * it unless delete mode is on, and a long press broadcasts a request to enter delete mode. The
 * fragment also records whether the add dialog was open at save time and rebuilds it after an
 * orientation change.
 */
package com.quarero.app.vt.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quarero.app.vt.plugin.actions.AppManager;
import com.quarero.app.vt.plugin.launcher.AppLauncher;

import java.util.ArrayList;
import java.util.List;

public class AppFragment extends Fragment{

    private static String TAG = "AppFragment";

    private Context context;
    private GridView gridView;
    private AppAdapter adapter;
    private List<ResolveInfo> pageApps = new ArrayList<>();
    private boolean lastPage;
    private int page = 0;
    public static int PAGE_SIZE = 9;
    private boolean deleteMode = false;
    private AddAppDialog addAppDialog;
    private boolean restoreDialog = false;
    private int orientation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            page = bundle.getInt("page");
        }
        orientation = getResources().getConfiguration().orientation;
        // The dialog is rebuilt only when it was showing at save time and the orientation has
        // since changed; the same orientation leaves restoreDialog false.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isShow", false)) {
            int lastOrientation = savedInstanceState.getInt("orientation");
            if (orientation == lastOrientation) {
                restoreDialog = false;
            } else {
                restoreDialog = true;
            }
        } else {
            restoreDialog = false;
        }
        if (restoreDialog) {
            // Posted to this thread's looper, so the dialog is created after onCreate returns
            // rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    addAppDialog = new AddAppDialog(context);
                    addAppDialog.show();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteMode = AppManager.loaded;
        handleApps(deleteMode);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // On the last page the position just past the apps is the add cell: with 8 apps on
                // the page, a tap at position 8 opens the dialog.
                if(lastPage && i == pageApps.size()) {
                    addAppDialog = new AddAppDialog(context);
                    addAppDialog.show();
                } else  if (!deleteMode) {
                    ResolveInfo info = pageApps.get(i);
                    AppLauncher.launch(context, info);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                if(adapter != null && !(lastPage && i == pageApps.size())) {
                    Intent intent = new Intent("action_local_app_delete_mode");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        // A dialog still showing when the view is rebuilt is replaced by a fresh one, so show()
        // recomputes its height for the current orientation.
        if (addAppDialog != null && addAppDialog.isShowing()) {
            addAppDialog.dismiss();
            addAppDialog = new AddAppDialog(context);
            addAppDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addAppDialog != null && addAppDialog.isShowing()) {
            outState.putBoolean("isShow", true);
            // Stores the orientation read in onCreate, which the next onCreate compares against.
            outState.putInt("orientation", orientation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addAppDialog != null && addAppDialog.isShowing()) {
            addAppDialog.dismiss();
        }
    }

    public void handleApps(boolean deleteMode) {
        int size = AppManager.addedApps.size();
        // One slot is reserved for the add cell: 17 apps give ceil(18/9) = 2 pages, and 18 apps
        // give ceil(19/9) = 3, the third holding only the add cell.
        int pageSum = (int) Math.ceil((double)(size + 1) / PAGE_SIZE);
        Log.d(TAG, "handleApps size: " + size + " pageSum: " + pageSum + " currPage: " + page);
        // Pages before the last take a full PAGE_SIZE slice; the last takes the rest up to size,
        // so page 1 of 17 apps takes indexes 9 to 16.
        if (page < pageSum - 1) {
            pageApps.clear();
            pageApps.addAll(AppManager.addedApps.subList(page * PAGE_SIZE, (page + 1) * PAGE_SIZE));
            lastPage = false;
        } else if (page == pageSum - 1) {
            pageApps.clear();
            pageApps.addAll(AppManager.addedApps.subList(page * PAGE_SIZE, size));
            lastPage = true;
        } else {
            // A page index past the end gets an empty list and lastPage false.
            pageApps.clear();
            lastPage = false;
        }
        // gridView is null if this runs before onCreateView; then only pageApps and lastPage are
        // updated.
        if (gridView != null) {
            adapter = new AppAdapter(getActivity(), pageApps, lastPage);
            adapter.setEditMode(deleteMode);
            gridView.setAdapter(adapter);
        }
    }

}
