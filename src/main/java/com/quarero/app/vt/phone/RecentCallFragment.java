/*
 * Shows the newest call log entries in a list and places a call when one is tapped. In onCreate it
 * registers a CallLogObserver, whose message 1 makes the handler call loadCallLog again. The view
 * starts from the shared ContactsManager.callLogs cache and shows a spinning loader while that
 * cache is empty. loadCallLog then reads the log on a background AsyncTask and refills the
 * adapter's list on the main thread. The observer and any queued messages are removed in
 * onDestroy.
 */
package com.quarero.app.vt.phone;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.vt.phone.data.CallLogObserver;
import com.quarero.app.vt.phone.data.ContactsManager;
import com.quarero.app.vt.phone.bean.CallLogInfo;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.kit.DrActionKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the recent call log and dials a number when an entry is tapped.
 */
public class RecentCallFragment extends Fragment {
    /**
     * Set in onCreate and used afterwards for the content resolver, the adapter, dialing and the
     * unregister call in onDestroy.
     */
    private Context context;
    private ListView listView;
    private CallLogAdapter adapter;
    private TextView noContentView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    /**
     * onViewCreated replaces this with the shared cache instance, and showCallLogs changes it in
     * place, so the adapter keeps pointing at the same list object.
     */
    private List<CallLogInfo> callLogs = new ArrayList<>();
    private CallLogObserver callLogObserver;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Message 1 is the code CallLogObserver sends on each call log change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadCallLog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // If registration fails, the error is only logged. The log still loads on each view
        // creation but no longer refreshes when calls are added.
        try {
            callLogObserver = new CallLogObserver(handler);
            // Passing true also reports changes to single-entry URIs below the call log URI.
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        } catch (Exception e) {
            Log.e("RecentCallFragment", "CallLog registerContentObserver error. " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        noContentView = (TextView) view.findViewById(R.id.tvNoContent);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rlLoading);
        loadingImage = (ImageView) view.findViewById(R.id.ivLoading);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses entries from an earlier load, so a recreated view can show them at once while the
        // reload runs.
        callLogs = ContactsManager.callLogs;
        adapter = new CallLogAdapter(context, callLogs);
        listView.setAdapter(adapter);
        // The loader is shown only when nothing is cached; showCallLogs hides it again.
        if (callLogs.size() == 0) {
            prepareLoadingAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }

        // A reload runs on every view creation, even when cached entries are already shown.
        loadCallLog();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrActionKit.recordActionMonitorVt(ActionEvent.USE_RECORD_DIAL);
                // position indexes callLogs, the same list object the adapter was built on.
                CallLogInfo callLogInfo = callLogs.get(position);
                // Without CALL_PHONE the tap stops here. The permission callback below is empty,
                // so no call is placed after a later grant and the user has to tap again.
                if (!LitePermissions.hasPermissions(RecentCallFragment.this, 2, new String[]{Manifest.permission.CALL_PHONE}))
                    return;
                ContactsManager.dial(context, callLogInfo.callNumber);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        context.getContentResolver().unregisterContentObserver(callLogObserver);
        // Drops queued reload messages so loadCallLog does not run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void loadCallLog() {
        // doInBackground runs the provider query off the main thread, and onPostExecute then
        // applies the result on the main thread. execute() queues tasks one after another, so each
        // load replaces the list wholesale in start order.
        new AsyncTask<Void, Void, List<CallLogInfo>>() {

            @Override
            protected List<CallLogInfo> doInBackground(Void... voids) {
                return loadCallLogsInBackground(voids); // 执行耗时操作
            }

            @Override
            protected void onPostExecute(List<CallLogInfo> callLogList) {
                showCallLogs(callLogList);
            }

            protected List<CallLogInfo> loadCallLogsInBackground(Void... voids) {
                return ContactsManager.getCallLogs(context);
            }

            protected void showCallLogs(List<CallLogInfo> callLogList) {
                // Publishes the fresh list as the cache for the next view. The fragment's own list
                // is a different object, and it is cleared and refilled so the adapter's reference
                // stays valid.
                ContactsManager.callLogs = callLogList;
                callLogs.clear();
                callLogs.addAll(callLogList);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (callLogs.size() > 0) {
                    noContentView.setVisibility(View.GONE);
                } else {
                    // getCallLogs catches query errors and returns an empty list, so an empty
                    // result can mean either no calls or a missing READ_CALL_LOG permission; the
                    // permission check picks which message to show.
                    if (LitePermissions.hasPermissions(RecentCallFragment.this, new String[]{Manifest.permission.READ_CALL_LOG})) {
                        noContentView.setText(R.string.no_call_log_content);
                    } else {
                        noContentView.setText(R.string.no_call_log_permission);
                    }
                    noContentView.setVisibility(View.VISIBLE);
                }
                // Runs after every load, even when the loader was never shown.
                loadingLayout.setVisibility(View.GONE);
                loadingImage.clearAnimation();
            }
        }.execute();
    }

    /**
     * The animation is loaded once and reused. The linear interpolator keeps each loop at a
     * constant speed.
     */
    private void prepareLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            loadingAnimation.setInterpolator(linearInterpolator);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the permission library, but the callback is empty, so a grant triggers
        // neither a reload nor a call.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean allPermissionsGranted) {

                    }
                });
    }
}
