/*
 * Picks and remembers one navigation app, stored as a package name under NAVI_ADDED_KEY in the
 * "carnet" preferences, and launches it on request. checkNavi reuses the saved package if it still
 * resolves; otherwise autoDetectNavi looks for BAIDU_PACKAGE and AMAP_PACKAGE. Detection saves the
 * single one found, asks through a non-cancelable dialog when both exist, and clears the saved
 * value when neither does. Each choice sets naviInfo and reports it to the listener from the
 * latest checkNavi call. clickNavi launches naviInfo and logs a click_map event, or shows a notice
 * dialog when nothing is set.
 */
package com.quarero.app.vt.plugin.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.utils.PackageUtils;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

public class NaviPresenter {

  /**
   * Created lazily on the first getInstance call and reused afterwards.
   */
  private static NaviPresenter instance;
  private static final String NAVI_ADDED_KEY = "navi_added";
  private static final String PREFS_NAME = "carnet";
  private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
  private static final String AMAP_PACKAGE = "com.autonavi.minimap";
  private AlertDialog chooseDialog;
  private TimaMsgDialog noNaviDialog;
  public interface NaviListener {
    void onAddNavi(ResolveInfo resolveInfo);
  }
  /**
   * Replaced on each checkNavi call, so a choice confirmed later in the dialog goes to whichever
   * listener is current at that moment.
   */
  private NaviListener listener;
  /**
   * Stays null until a navigation app is found, and clickNavi treats null as no app being
   * available.
   */
  private ResolveInfo naviInfo = null;

  public static NaviPresenter getInstance() {
    if (instance == null) {
      instance = new NaviPresenter();
    }
    return instance;
  }

  public void checkNavi(Context context, NaviListener listener) {
    this.listener = listener;
    String naviPackage = SPUtils.getInstance(PREFS_NAME).getString(NAVI_ADDED_KEY);
    // An empty or missing saved value starts detection, and so does a saved package that no longer
    // resolves, for example after the app was uninstalled.
    if (TextUtils.isEmpty(naviPackage)) {
      autoDetectNavi(context);
    } else {
      ResolveInfo resolveInfo = PackageUtils.findAppsForPackage(context, naviPackage);
      if (resolveInfo != null) {
        naviInfo = resolveInfo;
        if (this.listener != null) {
          this.listener.onAddNavi(resolveInfo);
        }
      } else {
        autoDetectNavi(context);
      }
    }
  }

  private void autoDetectNavi(Context context) {
    ResolveInfo baiduResolveInfo = PackageUtils.findAppsForPackage(context, BAIDU_PACKAGE);
    ResolveInfo amapResolveInfo = PackageUtils.findAppsForPackage(context, AMAP_PACKAGE);
    // When both apps are present, nothing is saved or reported until the dialog's confirm button
    // is pressed.
    if (baiduResolveInfo != null && amapResolveInfo != null) {
      showChooseDialog(context, amapResolveInfo, baiduResolveInfo);
    } else if (baiduResolveInfo != null) {
      SPUtils.getInstance(PREFS_NAME)
          .put(NAVI_ADDED_KEY, baiduResolveInfo.activityInfo.packageName);
      naviInfo = baiduResolveInfo;
      if (listener != null) {
        listener.onAddNavi(baiduResolveInfo);
      }
    } else if (amapResolveInfo != null) {
      SPUtils.getInstance(PREFS_NAME).put(NAVI_ADDED_KEY, amapResolveInfo.activityInfo.packageName);
      naviInfo = amapResolveInfo;
      if (listener != null) {
        listener.onAddNavi(amapResolveInfo);
      }
    } else {
      // With neither app installed, the saved value is emptied so the next checkNavi detects
      // again; the listener is not called in this case.
      naviInfo = null;
      SPUtils.getInstance(PREFS_NAME).put(NAVI_ADDED_KEY, "");
    }
  }

  public void clickNavi(Context context) {
    // Any of these nulls means there is nothing to launch, so the click is logged with type "none"
    // and the notice dialog is shown instead.
    if (naviInfo == null || naviInfo.activityInfo == null
        || naviInfo.activityInfo.packageName == null) {
      MobclickAgentKit.onEvent(context, "click_map", "type", "none");
      showNoNaviDialog(context);
    } else {
      PackageUtils.launchApp(context, naviInfo);
      // Any package other than BAIDU_PACKAGE is logged as "amap", including a saved package that
      // is neither of the two.
      if (naviInfo.activityInfo.packageName.equals(BAIDU_PACKAGE)) {
        MobclickAgentKit.onEvent(context, "click_map", "type", "baidu");
      } else {
        MobclickAgentKit.onEvent(context, "click_map", "type", "amap");
      }
    }
  }

  private void showChooseDialog(Context context, final ResolveInfo gaodeResolveInfo,
      final ResolveInfo baiduResolveInfo) {
    // An open chooser is dismissed before the field is replaced, so only one chooser is on screen
    // at a time.
    if (chooseDialog != null && chooseDialog.isShowing()) {
      chooseDialog.dismiss();
    }
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_navi_choose, null);

    ImageView ivGaode = view.findViewById(R.id.ivGaode);
    ImageView ivGaodeChoose = view.findViewById(R.id.ivGaodeChoose);
    TextView tvGaode = view.findViewById(R.id.tvGaode);
    ImageView ivBaidu = view.findViewById(R.id.ivBaidu);
    ImageView ivBaiduChoose = view.findViewById(R.id.ivBaiduChoose);
    TextView tvBaidu = view.findViewById(R.id.tvBaidu);
    TextView tvConfirm = view.findViewById(com.quarero.app.dr.ark.R.id.tvConfirm);

    chooseDialog = new AlertDialog.Builder(context).create();
    chooseDialog.setView(view);

    ivGaodeChoose.setVisibility(View.VISIBLE);
    ivBaiduChoose.setVisibility(View.GONE);
    // A one-element array lets the anonymous click listeners change the selection; the gaode
    // option starts out selected, matching the visibility set just above.
    final boolean[] gaodeSelected = { true };

    AppManager.loadAppIcon(context, gaodeResolveInfo, ivGaode);
    tvGaode.setText(AppManager.getAppLabel(context, gaodeResolveInfo));

    AppManager.loadAppIcon(context, baiduResolveInfo, ivBaidu);
    tvBaidu.setText(AppManager.getAppLabel(context, baiduResolveInfo));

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
    tvConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm saves the selected app's package, sets naviInfo and notifies the listener, the
        // same steps the single-app branches take.
        chooseDialog.dismiss();

        if (gaodeSelected[0]) {
          SPUtils.getInstance(PREFS_NAME).put(NAVI_ADDED_KEY, gaodeResolveInfo.activityInfo.packageName);
          naviInfo = gaodeResolveInfo;
          if (listener != null) {
            listener.onAddNavi(gaodeResolveInfo);
          }
        } else {
          SPUtils.getInstance(PREFS_NAME).put(NAVI_ADDED_KEY, baiduResolveInfo.activityInfo.packageName);
          naviInfo = baiduResolveInfo;
          if (listener != null) {
            listener.onAddNavi(baiduResolveInfo);
          }
        }
      }
    });
    // Being non-cancelable, the dialog cannot be closed with back or an outside touch, only
    // through confirm.
    chooseDialog.setCancelable(false);
    chooseDialog.show();
  }

  private void showNoNaviDialog(Context context) {
    // Any notice already showing is dismissed before a new one replaces the field.
    if (noNaviDialog != null && noNaviDialog.isShowing()) {
      noNaviDialog.dismiss();
    }
    noNaviDialog = new TimaMsgDialog.Builder(context)
        .setMsg(R.string.no_navi_dialog)
        .setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).create();
    noNaviDialog.getMsgView().setTextSize(17);
    noNaviDialog.getPositiveView().setTextSize(17);
    noNaviDialog.show();
  }

  public void dismissNoNaviDialog() {
    if (noNaviDialog != null && noNaviDialog.isShowing()) {
      noNaviDialog.dismiss();
    }
  }

  public boolean isNoNaviDialogShowing() {
    return noNaviDialog != null && noNaviDialog.isShowing();
  }
}
