package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quarero.app.main.sns2.utils.OnListMovedListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;

/**
 * Base of MainActivity's tabs and the forum's fragments. The host tells it when its page becomes
 * visible or hidden, when the message marks change and when the device plugins must be rebuilt;
 * the defaults do nothing. A parent hands its OnListMovedListener on to its children, and a list
 * that scrolls reports to it through notifyListMoved. A fragment that hands itself to its views as
 * their click listener overrides onClick.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();

    /**
     * The context the fragment is attached to, or null while it is not attached.
     */
    public Context mContext;

    private OnListMovedListener onListMovedListener;
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        hideLoading();
        mContext = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void updateMsgNewIcon() {
    }

    public void initPlugin() {
    }

    public void applySkin() {
    }

    public void setOnListMovedListener(OnListMovedListener listener) {
        onListMovedListener = listener;
    }

    public OnListMovedListener getOnListMovedListener() {
        return onListMovedListener;
    }

    protected void notifyListMoved(Object who) {
        if (onListMovedListener != null) {
            onListMovedListener.onListMoved(who);
        }
    }

    /**
     * Runs the action on the UI thread of the hosting activity; dropped while detached.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Shows the loading dialog, created on first use; nothing happens while detached.
     */
    public void showLoading() {
        if (mContext == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
