/*
 * Chooses which installed map app handles navigation, remembers its package in the "carnet"
 * SPUtils store under "navi_added", and launches it. init restores the saved package if it still
 * resolves; otherwise pickAvailableNavi checks two known map packages, choosing automatically when
 * one is installed and asking through a dialog when both are. Each choice is saved, kept in
 * selectedNavi and reported to the listener from the latest init call. navigate relies on
 * selectedNavi, so until init or the dialog has set it, it shows the no-navigation message
 * instead.
 */
package com.quarero.app.vt.plugin.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.R;
import com.quarero.app.vt.plugin.launcher.AppLauncher;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

public class NaviSelector {

    /**
     * Created lazily on first call and then reused, so the listener, selection and dialogs persist
     * across callers.
     */
    public static NaviSelector getInstance() {
        if (instance == null) {
            instance = new NaviSelector();
        }
        return instance;
    }

    public interface OnNaviSelectedListener {
        void onSelected(ResolveInfo app);
    }

    public void init(Context context, OnNaviSelectedListener listener) {
        // Replaces any earlier listener; only the latest one is notified.
        this.listener = listener;
        String selectedNaviPackage = SPUtils.getInstance("carnet").getString("navi_added");
        if (TextUtils.isEmpty(selectedNaviPackage)) {
            pickAvailableNavi(context);
        } else {
            // Looked up by package alone; if the saved app is no longer found, the choice is made
            // again.
            ResolveInfo resolveInfo = AppLauncher.getApp(context, selectedNaviPackage);
            if (resolveInfo != null) {
                selectedNavi = resolveInfo;
                if (NaviSelector.this.listener != null) {
                    NaviSelector.this.listener.onSelected(resolveInfo);
                }
            } else {
                pickAvailableNavi(context);
            }
        }
    }

    private static NaviSelector instance;
    private OnNaviSelectedListener listener;
    private AlertDialog naviDialog;
    private TimaMsgDialog msgDialog;
    private ResolveInfo selectedNavi = null;

    private void pickAvailableNavi(Context context) {
        ResolveInfo baiduNavi = AppLauncher.getApp(context, "com.baidu.BaiduMap");
        ResolveInfo gaodeNavi = AppLauncher.getApp(context, "com.autonavi.minimap");
        // With both installed nothing is selected until the user confirms, so selectedNavi keeps
        // its previous value meanwhile.
        if (baiduNavi != null && gaodeNavi != null) {
            // 安装了百度地图 + 安装了高德地图
            showNaviChooseDialog(context, gaodeNavi, baiduNavi);
        } else if (baiduNavi != null) {
            // 只安装了百度地图
            SPUtils.getInstance("carnet").put("navi_added", baiduNavi.activityInfo.packageName);
            selectedNavi = baiduNavi;
            if (listener != null) {
                listener.onSelected(baiduNavi);
            }
        } else if (gaodeNavi != null) {
            // 只安装了高德地图
            SPUtils.getInstance("carnet").put("navi_added", gaodeNavi.activityInfo.packageName);
            selectedNavi = gaodeNavi;
            if (listener != null) {
                listener.onSelected(gaodeNavi);
            }
        } else {
            // 未安装百度地图,也未安装高德地图
            selectedNavi = null;
            SPUtils.getInstance("carnet").put("navi_added", "");
        }
    }

    private void showNaviChooseDialog(Context context, final ResolveInfo gaodeInfo, final ResolveInfo baiduInfo) {
        // Dismisses a dialog still showing from an earlier call so two don't stack.
        if (naviDialog != null && naviDialog.isShowing()) {
            naviDialog.dismiss();
        }
        View naviDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_navi_choose, null);
        final ImageView ivGaode = (ImageView)naviDialogView.findViewById(R.id.ivGaode);
        final ImageView ivGaodeChoose= (ImageView)naviDialogView.findViewById(R.id.ivGaodeChoose);
        final TextView tvGaode = (TextView) naviDialogView.findViewById(R.id.tvGaode);
        final ImageView ivBaidu = (ImageView)naviDialogView.findViewById(R.id.ivBaidu);
        final ImageView ivBaiduChoose = (ImageView)naviDialogView.findViewById(R.id.ivBaiduChoose);
        final TextView tvBaidu = (TextView) naviDialogView.findViewById(R.id.tvBaidu);
        TextView btnConfirm = (TextView)naviDialogView.findViewById(R.id.btnConfirm);
        naviDialog = new AlertDialog.Builder(context).create();
        naviDialog.setView(naviDialogView);

        ivGaodeChoose.setVisibility(View.VISIBLE);
        ivBaiduChoose.setVisibility(View.GONE);
        // One-element array so the click listeners can change it; starts true to match the first
        // option being marked when the dialog opens.
        final boolean[] gaodeSelected = {true};

        AppManager.loadAppIcon(context, gaodeInfo, ivGaode);
        tvGaode.setText(AppManager.getAppLabel(context, gaodeInfo));
        AppManager.loadAppIcon(context, baiduInfo, ivBaidu);
        tvBaidu.setText(AppManager.getAppLabel(context, baiduInfo));

        ivGaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaodeSelected[0] = true;
                ivGaodeChoose.setVisibility(View.VISIBLE);
                ivBaiduChoose.setVisibility(View.GONE);
            }
        });

        ivBaidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaodeSelected[0] = false;
                ivGaodeChoose.setVisibility(View.GONE);
                ivBaiduChoose.setVisibility(View.VISIBLE);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is the only way out of the dialog; it saves and reports whichever option
                // is marked.
                naviDialog.dismiss();
                if (gaodeSelected[0]) {
                    SPUtils.getInstance("carnet").put("navi_added", gaodeInfo.activityInfo.packageName);
                    selectedNavi = gaodeInfo;
                    if (listener != null) {
                        listener.onSelected(gaodeInfo);
                    }
                } else {
                    SPUtils.getInstance("carnet").put("navi_added", baiduInfo.activityInfo.packageName);
                    selectedNavi = baiduInfo;
                    if (listener != null) {
                        listener.onSelected(baiduInfo);
                    }
                }
            }
        });
        // Not cancelable, so the back key can't close it without a choice.
        naviDialog.setCancelable(false);
        naviDialog.show();
    }

    public void navigate(Context context) {
        if (selectedNavi != null) {
            // Uses the ResolveInfo kept since selection rather than a fresh lookup, so an app
            // removed since then is still passed on.
            AppLauncher.launchVtApp(context, selectedNavi);
        } else {
            showNoNaviDialog(context);
        }
    }

    public void dismissMsgDialog() {
        // Only the no-navigation message is affected; the choose dialog is left alone.
        if (msgDialog != null) {
            if (msgDialog.isShowing()) {
                msgDialog.dismiss();
            }
        }
    }

    public boolean isMsgDialogShowing() {
        return msgDialog != null && msgDialog.isShowing();
    }

    private void showNoNaviDialog(Context context) {
        // A message still showing is closed before the reference is replaced by a new one.
        if (msgDialog != null) {
            if (msgDialog.isShowing()) {
                msgDialog.dismiss();
            }
        }
        msgDialog = new TimaMsgDialog.Builder(context)
                .setMsg(com.quarero.app.vt.plugin.R.string.no_navi_dialog)
                .setPositiveButton(com.quarero.app.vt.plugin.R.string.known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Text size is set after create() because these views come from the built dialog.
        msgDialog.getMsgView().setTextSize(17);
        msgDialog.getPositiveView().setTextSize(17);
        msgDialog.show();
    }
}
