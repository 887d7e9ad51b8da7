/*
 * Shows the about screen: a version label, a check-for-update row with a red-dot indicator, share
 * and disclaimer links, and the three callbacks of ICheckUpgradeView. BaseActivity's initView hook
 * builds the views, takes the upgrade presenter from CacheModel, clears the per-account
 * unreadAbout flag in NotifyStore and posts an AboutEvent with showDot false on the default
 * EventBus. Tapping the check row passes this activity to the presenter, and the show methods
 * present the result as a toast, an upgrade dialog or an install dialog. The per-account
 * hasNewVersion flag controls the red dot, and analytics events mark entering in initView and
 * leaving in onDestroy.
 */
package com.quarero.carnet.m.main.module.mine.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.config.AppConfig2;
import com.quarero.carnet.base.util.AccountUtils;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.common.analytics.AnalyticsManager;
import com.quarero.carnet.base.common.analytics.StatisticsEvent;
import com.quarero.carnet.base.upgrade.bean.UpgradeInfo;
import com.quarero.carnet.base.upgrade.model.CacheModel;
import com.quarero.carnet.base.upgrade.presenter.UpgradePresenter;
import com.quarero.carnet.base.upgrade.view.ICheckUpgradeView;
import com.quarero.carnet.m.base.ui.activity.AlertDialogBuilder;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.notify.NotifyStore;
import com.quarero.carnet.m.main.app.web.ActivityWeb;
import com.quarero.lib.timashare.Sharekit;

import org.greenrobot.eventbus.EventBus;

public class ActivityAbout extends BaseActivity implements View.OnClickListener, ICheckUpgradeView {

    /**
     * Each dialog is built on its first show and reused after that; their button listeners call
     * upgradePresenter, so the presenter must already be set when a button is pressed.
     */
    private ConfirmDialog upgradeDialog, installDialog;
    //升级提示小红点
    private ImageView newIcon;
    //升级
    private UpgradePresenter upgradePresenter;

    /**
     * Reads the current account's NotifyState on every call and does not cache it; INVISIBLE
     * rather than GONE keeps the dot's layout space. Must run after newIcon is assigned.
     */
    private void updateNewIconVisibility() {
        String account = AccountUtils.getAccountId(mContext);
        NotifyStore.NotifyState state = NotifyStore.getState(mContext, account);
        if (state.hasNewVersion) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns null when the package lookup throws; the exception is only printed, and setupViews
     * skips the label in that case.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    private void checkUpgrade() {
        // The null check covers clicks that arrive before initUpgradePresenter runs, which
        // initView calls only after setupViews has attached the listeners.
        if (upgradePresenter != null) upgradePresenter.onCheckUpgrade(this);
    }

    public void initUpgradePresenter() {
        upgradePresenter = CacheModel.getInstance(mContext).getMainUpgrade();//初始化升级组件
    }


    /**
     * Counts taps on the version text for the whole life of the activity; initView sets it to 0,
     * and the logo long-press acts only when it is exactly 4.
     */
    int clickCount = 0;

    public void setupViews() {
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        if (getVersionName() != null) {
            // Adds "T" when AppConfig2.isRelease is false, so a version name such as 2.3.1 is
            // shown as 2.3.1T.
            tvVersion.setText(getVersionName() + (AppConfig2.isRelease?"":"T"));
        }
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
            }
        });
        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: four taps on the version and then a long press shows the dialog; after
                // a fifth tap the count is 5 and later long presses show nothing.
                if (clickCount == 4) {
                    String phoneNum = AccountUtils.getImei(ActivityAbout.this);
                    AlertDialogBuilder.create(ActivityAbout.this, "手机串号", phoneNum, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                // Returning true consumes the long press even when no dialog is shown.
                return true;
            }
        });
        //check update
        findViewById(R.id.rlCheckUpdate).setOnClickListener(this);
        newIcon = (ImageView) findViewById(R.id.ivNew);
        // Placed right after newIcon is found, because updateNewIconVisibility uses it.
        updateNewIconVisibility();

        //share
        RelativeLayout rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        // Makes the row react to taps on its whole area, not only on its child views.
        rlShare.setClickable(true);
        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sharekit.sharePage("下载路行宝，联网天下行", "我在用路行宝 APP，挺不错的，推荐开车的朋友们用一下……"
                        , "http://m.carapp.example/wap/page/download_shareapp.html", R.drawable.ic_launcher_share);
            }
        });
        //disclaimer
        findViewById(R.id.tvDisclaimer).setOnClickListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_old_about);
        initTitleBar();
        setTopbarTitle(R.string.mine_about);
        showLeftButton();
        // setupViews runs before initUpgradePresenter, so the presenter is still null while the
        // listeners are being attached.
        setupViews();

        initUpgradePresenter();

        //清除小红点信息
        {
            // Clears only unreadAbout; hasNewVersion is left alone, so the update dot stays until
            // the check row is tapped.
            String account = AccountUtils.getAccountId(mContext);
            NotifyStore.NotifyState state = NotifyStore.getState(mContext, account);
            state.unreadAbout = false;
            NotifyStore.saveState(mContext, account, state);
        }
        //通知更新小红点
        {
            // Tells EventBus subscribers outside this screen that the about dot should be hidden.
            AboutEvent aboutEvent = new AboutEvent();
            aboutEvent.showDot = false;
            EventBus.getDefault().post(aboutEvent);
        }
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.ABOUT_IN);

        // Runs last, after setupViews, so every visit starts the tap count at 0.
        clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first; ids not listed in the switch get no further handling
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlCheckUpdate:
                //check update
                checkUpgrade();
                // Clears both the CacheModel new flag and the account's hasNewVersion as soon as a
                // check is requested, whatever its result turns out to be.
                CacheModel.getInstance(this).setNew(false);
                //清除小红点信息
                {
                    String account = AccountUtils.getAccountId(mContext);
                    NotifyStore.NotifyState state = NotifyStore.getState(mContext, account);
                    state.hasNewVersion = false;
                    NotifyStore.saveState(mContext, account, state);
                    newIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tvDisclaimer: {
                //跳转到H5
                Intent intent = new Intent(mContext, ActivityWeb.class);
                // The disclaimer address goes to ActivityWeb under the extra key "url".
                intent.putExtra("url", AppConfig2.ServerUrls.getDisclaimerUrl());
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs leaving the screen after BaseActivity's own teardown.
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.ABOUT_OUT);
    }

    @Override
    public void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        // setup runs only while the dialog is null, so later calls show the same dialog with the
        // changelog from the first UpgradeInfo.
        if (upgradeDialog == null) {
            upgradeDialog = new ConfirmDialog(this);
            upgradeDialog.setup(getString(R.string.upgrade_title), upgradeInfo.getChanglog()
                    , mContext.getString(R.string.upgrade_btn_later)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeDialog.dismiss();
                            // The dialog is dismissed before the presenter hears which button was
                            // chosen.
                            upgradePresenter.upgradeLater();
                        }
                    }
                    , mContext.getString(R.string.upgrade_btn_now)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeDialog.dismiss();
                            upgradePresenter.upgradeNow();
                        }
                    });
            TextView htvMessage = (TextView) upgradeDialog.findViewById(R.id.dialog_generic_htv_message);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) htvMessage.getLayoutParams();
            // A fixed height of 320 pixels together with ScrollingMovementMethod makes a long
            // changelog scroll inside the message view instead of growing the dialog.
            layoutParams.height = 320;
            htvMessage.setLayoutParams(layoutParams);
            htvMessage.setMovementMethod(new ScrollingMovementMethod());
            htvMessage.setGravity(Gravity.LEFT);
        }
        upgradeDialog.show();
    }

    @Override
    public void showNoUpgradeDialog() {
        // Reached when the check finds that the installed version is the latest.
        ToastUtil.show(mContext, "亲~当前已为最新版本~");
    }

    @Override
    public void showInstallDialog(UpgradeInfo upgradeInfo, final String filePath) {
        // filePath is captured by the listener when the dialog is first built, so later calls
        // reuse that first path.
        if (installDialog == null) {
            installDialog = new ConfirmDialog(this);
            installDialog.setup(getString(R.string.upgrade_title), "新版本已准备好，请点击安装升级。"
                    , "取消"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installDialog.dismiss();
                            upgradePresenter.upgradeInstallLater();
                        }
                    }
                    , "安装"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installDialog.dismiss();
                            // The install button passes the captured path to the presenter to
                            // install.
                            upgradePresenter.upgradeInstall(filePath);
                        }
                    });
        }
        installDialog.show();
    }
}
