/*
 * Builds the device tab from the plugin list: with no plugins it shows an add-device prompt,
 * otherwise a pager with one page per plugin, where code "2000" gets a DRFragmentVT page and every
 * other code a DRFragment page. initPlugin rebuilds all pages from scratch and runs when the view
 * is created, after an add-device result, after the popup activates a plugin, and from
 * updateMsgNewIcon. pageHistory records the page selection order so onDRInitFaild can step back to
 * the page shown before. A banner ad is loaded below and destroyed with the view, and plugin
 * management is blocked while a recorder is connected.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.beizi.fusion.BannerAd;
import com.beizi.fusion.BannerAdListener;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.quarero.app.main.sns2.fragment.DRFragment;
import com.quarero.app.main.sns2.fragment.DRFragmentBase;
import com.quarero.app.main.sns2.fragment.DRFragmentVT;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.VtAddHelpDialog;
import com.quarero.carnet.m.main.app.main.function.home.activity.LoadDeviceActivity;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManagerActivity;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.app.main.view.ViewPagerScroller;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.view.CircleIndicator;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Tab02Fragment extends BaseFragment implements DRFragmentBase.DRFragmentListener {

    private View addDeviceLayout;
    private LinearLayout deviceLayout;
    private ViewPager drViewPager;
    private CircleIndicator circleIndicator;
    private View pluginManageGroup;
    private View drLayout;
    private View rootView;
    private View pluginManageButton;
    /**
     * Pages behind the adapter; initPlugin replaces the whole list on each rebuild.
     */
    private ArrayList<DRFragmentBase> drFragments = new ArrayList<>();
    /**
     * Positions in the order they were selected, seeded with 0 for the first page.
     */
    private LinkedList<Integer> pageHistory = new LinkedList<>();
    private BannerAd bannerAd;
    private List<MappingInfo> plugins;


    public static BaseFragment newInstance() {
        return new Tab02Fragment();
    }

    @Override
    public void initPlugin() {
        // mContext is null before attach, and everything below needs it.
        if (mContext == null) {
            return;
        }
        List<MappingInfo> plugin = PluginUtils.getPlugin(false);
        // Rewrites the list in place with stored mappings, so plugins keeps the same object as
        // plugin.
        syncPluginMappings(plugin);
        plugins = plugin;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_upgrade_check", Context.MODE_PRIVATE);
        boolean oldUser = sharedPreferences.getBoolean("key_old_user", false);
        // clear removes every key in this preference file, so the old-user flag can be true on at
        // most one call after it was written.
        sharedPreferences.edit().clear().apply();
        if (oldUser && plugins.size() == 0) {

        }
        // With no plugins the add-device prompt replaces the device area and the manage button.
        if (plugins.size() == 0) {
            QyManager.isQyClose = true;
            addDeviceLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
            pluginManageGroup.setVisibility(View.GONE);
        } else {
            addDeviceLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            pluginManageGroup.setVisibility(View.VISIBLE);
            if (plugins.size() > 0) {
                QyManager.isQyClose = false;
                drLayout.setVisibility(View.VISIBLE);
                // Old pages are removed from the child manager first; otherwise they stay added
                // next to the new ones.
                FragmentTransaction removeOld = getChildFragmentManager().beginTransaction();
                for (DRFragmentBase old : drFragments) {
                    if (old.isAdded()) {
                        removeOld.remove(old);
                    }
                }
                removeOld.commitAllowingStateLoss();
                // The adapter reads drFragments live through getCount and getItem, so the list
                // must be rebuilt before setAdapter.
                drFragments = new ArrayList<>();
                for (int i = 0; i < plugins.size(); i++) {
                    DRFragmentBase fragment;
                    // "2000" is the same code the mirror option in the add popup activates.
                    if (plugins.get(i).code.equals("2000")) {
                        fragment = DRFragmentVT.newInstance(plugins.get(i));
                    } else {
                        fragment = DRFragment.newInstance(plugins.get(i));
                    }
                    fragment.setDrFragmentListener(this);
                    drFragments.add(fragment);
                    // Only the first page is flagged; other pages receive showFragment when the
                    // pager listener set in onCreateView sees them selected.
                    if (i == 0) {
                        fragment.setInitPluginOnCreate(true);
                    }
                }
                drViewPager.setAdapter(new DrPagerAdapter(getChildFragmentManager()));
                // Lowers the limit of 1000 set in onCreateView, still keeping up to 100 pages on
                // each side alive.
                drViewPager.setOffscreenPageLimit(100);
            } else {
                drLayout.setVisibility(View.GONE);
            }
        }

        // Bound even when there are no plugins, in which case the pager has no new adapter.
        circleIndicator.setViewPager(drViewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, used by the add-device launch in the popup, triggers a rebuild.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            initPlugin();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.deviceAdd) {
            showAddDevicePopup();
        } else if (id == R.id.pluginManage) {
            // While a recorder is connected the manager is not opened; the dialog offers to
            // disconnect first.
            if (DrHelper.isDVRConnected()) {
                MappingInfo mappingInfo = MappingInfoUtils.find(DrHelper.getConnectedDVR());
                String name = "行车记录仪";
                if (mappingInfo != null) {
                    name = mappingInfo.showName;
                }
                // The name falls back to the default both when no mapping is found and when the
                // mapping has no showName.
                if (name == null) {
                    name = "行车记录仪";
                }
                TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(mContext);
                builder.setMsg(name + "正在连接，断开连接后才能继续").setPositiveButton("断开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DrHelper.get().disConnect();
                        dialog.dismiss();
                        TimaLoadingDialog timaLoadingDialog = new TimaLoadingDialog(mContext, "请稍等...");
                        timaLoadingDialog.show();
                        // The loading dialog closes after a fixed 1000 ms counted from here.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timaLoadingDialog.dismiss();
                            }
                        }, 1000);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                Intent intent = new Intent(mContext, PluginManagerActivity.class);
                // Results for code 666 reach onActivityResult but do not match its check for 100.
                startActivityForResult(intent, 666);
                MobclickAgent.onEvent(mContext, "click_device_manager");
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tab_02, container, false);
        rootView = view.findViewById(R.id.rootView);
        addDeviceLayout = view.findViewById(R.id.addDeviceLayout);
        deviceLayout = view.findViewById(R.id.deviceLayout);
        drViewPager = view.findViewById(R.id.drViewPager);
        drLayout = view.findViewById(R.id.rlDR);
        pluginManageButton = view.findViewById(R.id.pluginManage);
        pluginManageGroup = view.findViewById(R.id.pluginManageGroup);
        /**
         * 添加广告
         */
        loadBannerAd(view);
        view.findViewById(R.id.deviceAdd).setOnClickListener(this);
        pluginManageButton.setOnClickListener(this);

        drViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selection first shows the page, then records it for onDRInitFaild.
                drFragments.get(position).showFragment();
                pageHistory.addLast(position);
            }
        });
        // Seeds history with the initial page, which produces no onPageSelected call.
        pageHistory.addLast(0);

        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(mContext, new AccelerateDecelerateInterpolator());
        // Page change animations take 350 ms with the interpolator above.
        viewPagerScroller.setScrollDuration(350);
        viewPagerScroller.setViewPagerScroll(drViewPager);

        drViewPager.setOffscreenPageLimit(1000);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
        // Runs last because initPlugin touches every view looked up above.
        initPlugin();
        return view;
    }

    @Override
    public void onDRInitFaild() {
        // Example: history [0,2] and page 2 fails, so index is 0 and differs from current 2; the
        // last entry is dropped giving [0], and setCurrentItem(0) fires onPageSelected, which
        // appends 0 again giving [0,0].
        if (pageHistory.size() >= 2) {
            int index = pageHistory.get(pageHistory.size() - 2);
            if (index != drViewPager.getCurrentItem()) {
                pageHistory.remove(pageHistory.size() - 1);
                drViewPager.setCurrentItem(index);
            }
        }
    }

    private void showAddDevicePopup() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.sns2_device_add_popwindow, null);
        // The popup is focusable, and the overrides below dim the activity window while it shows.
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

            @Override
            public void dismiss() {
                // Window alpha is restored before dismissing; a finishing activity is skipped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Window window = getActivity().getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.alpha = 1f;
                    window.setAttributes(params);
                }
                super.dismiss();
            }

            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    //窗口变暗
                    Window window = getActivity().getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    // Dims the whole activity window to 70 percent while the popup is open.
                    params.alpha = 0.7f;
                    window.setAttributes(params);
                }
                super.showAtLocation(parent, gravity, x, y);
            }
        };

        popupWindow.setElevation(20f);
        //设置背景
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.pop_background_shape));
        View close = popView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popView.findViewById(R.id.mirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                new VtAddHelpDialog(mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming activates plugin "2000", rebuilds the pages at once, then
                        // syncs plugins with the server.
                        dialog.dismiss();
                        PluginManage.activePluginByCode(mContext, "2000");
                        initPlugin();
                        PluginManage.getAndSyncPluginByServer(mContext);
                    }
                }).show();
                MobclickAgent.onEvent(mContext, "click_add_car");
            }
        });

        popView.findViewById(R.id.addDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(mContext, LoadDeviceActivity.class);
                // Code 100 matches the check in onActivityResult, which rebuilds the pages.
                startActivityForResult(intent, 100);
            }
        });
        // Anchored to the root view at the bottom of the screen.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * For each incoming plugin the stored mapping with the same code is used if found, taking the
     * incoming touchTime; each result is written back through updatePluginByCode. The caller's
     * list is then cleared and refilled, so callers see the merged entries without a new
     * reference.
     */
    private void syncPluginMappings(List<MappingInfo> plugins) {
        List<MappingInfo> mappingInfos = new ArrayList<>();
        for (MappingInfo mappingInfo : plugins) {
            MappingInfo storedInfo = MappingInfoUtils.find(mappingInfo.code);
            if (storedInfo != null) {
                storedInfo.touchTime = mappingInfo.touchTime;
                mappingInfos.add(storedInfo);
            } else {
                mappingInfos.add(mappingInfo);
            }
        }
        for (MappingInfo mappingInfo : mappingInfos) {
            PluginManage.updatePluginByCode(mContext, mappingInfo);
        }
        plugins.clear();
        plugins.addAll(mappingInfos);
    }

    @Override
    public void onDestroyView() {
        // The banner is released together with the view that holds it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateMsgNewIcon() {
        // Any such update rebuilds every pager page.
        initPlugin();
    }

    /**
     * Reads drFragments at call time, so a rebuild must install a new adapter.
     */
    public class DrPagerAdapter extends FragmentStatePagerAdapter {

        public DrPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return drFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return drFragments.get(position);
        }

        @Override
        public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
            // Pages are kept and never destroyed
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private void loadBannerAd(View rootView) {
        LogUtils.d("BannerAd: " + "准备加载Banner广告");
        FrameLayout adLayout = rootView.findViewById(R.id.fl_ad_banner);
        bannerAd = new BannerAd(getActivity(), "AD_SPACE_ID_PLACEHOLDER",
                new BannerAdListener() {
                    @Override
                    public void onAdShown() {
                        LogUtils.d("BannerAd: " + "onAdShown()");
                    }

                    @Override
                    public void onAdFailed(int err) {
                        //广告出现异常时调用
                        LogUtils.e("BannerAd: " + "广场评论底部广告加载失败:" + err);
                    }

                    @Override
                    public void onAdClosed() {
                        //广告被关闭时调用
                        LogUtils.d("BannerAd: " + "onAdClosed()");
                        // Clears the ad container once the ad is closed.
                        if (adLayout != null && adLayout.getChildCount() > 0) {
                            adLayout.removeAllViews();//移除广告
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        //广告成功加载时调用
                        LogUtils.d("BannerAd: " + "onAdLoaded()");
                    }

                    @Override
                    public void onAdClick() {
                        //广告被点击时调用
                        LogUtils.d("BannerAd: " + "onAdClick()");
                    }
                }, 5000);
        // Banner width in dp, height at a 6.4:1 ratio
        int screenWidth = SizeUtils.px2dp(ScreenUtils.getAppScreenWidth());
        float surfaceWidth = (float) screenWidth;
        float surfaceHeight = (float) Math.round(surfaceWidth / 6.4F);
        bannerAd.loadAd(surfaceWidth, surfaceHeight, adLayout);
    }
}
