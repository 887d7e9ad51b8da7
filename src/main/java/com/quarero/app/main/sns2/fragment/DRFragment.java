/*
 * Shows the dash-cam plugin entry screen for one MappingInfo given through newInstance, and tries
 * to launch that plugin's activity through Small in openPlugin, either when the view is created or
 * when showFragment is called. loadPluginInfo reads the plugin's stored name and logo from the
 * "Plugin" preferences, and reads them again when the launched activity returns with the request
 * code. The local media, Wi-Fi connect and remote connect buttons each request runtime permissions
 * before acting. For certain plugin codes a QR image is shown in portrait, and it can be saved to
 * DCIM through the long-click, confirm and permission classes. Each view creation also starts a
 * background storage check.
 */
package com.quarero.app.main.sns2.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.common.dr.connect.ConnectHelper;
import com.quarero.app.dr.ark.R;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.AboutActivity;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.fake.ReInitDeviceCheck;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.VisibilityKit;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.quarero.lib.statistics.kit.MobclickAgentKit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DRFragment extends DRFragmentBase {

    /**
     * Bundle key under which newInstance stores the MappingInfo and onCreateView reads it back.
     */
    private static final String KEY_DATA = "keyData";

    private ImageView logoView;
    private TextView nameView;
    private ImageView bootstrapView;
    private ImageView oemQrView;

    /**
     * Set from the arguments in onCreateView; its code keys the preferences lookup, the QR choice,
     * the saved file name and the plugin launch.
     */
    private MappingInfo mappingInfo;

    /**
     * The request code startActivityForResult uses in openWithOutAnimation.
     * onActivityResult refreshes the plugin info only for this code.
     */
    private final int requestCode = 100;

    private ConnectivityManager connectivityManager;

    //防止toast的内容过多的时候展示时间过长
    private Toast toastInstance;

    /**
     * Most recent storage check; startStorageCheck cancels the previous one before replacing it.
     */
    private StorageCheckThread storageCheckThread;

    /**
     * Cancelling only sets the old thread's flag, so a check already running still finishes its
     * test but cannot show its dialog; a new thread is started every time.
     */
    private void startStorageCheck() {
        if (storageCheckThread != null) {
            storageCheckThread.cancel();
        }
        storageCheckThread = new StorageCheckThread();
        storageCheckThread.start();
    }

    /**
     * Runs StorageUtil.shouldShowNotifyDialog off the main thread and, if it returns true, posts a
     * storage warning dialog to the UI thread.
     */
    public class StorageCheckThread extends Thread {
        /**
         * Read only inside the posted Runnable, so setting it after the post still suppresses the
         * dialog.
         */
        public boolean cancel = false;

        public void cancel() {
            this.cancel = true;
        }

        @Override
        public void run() {
            if (StorageUtil.shouldShowNotifyDialog()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if the fragment is being removed or this check was
                        // replaced; the settings button opens the main/storage route.
                        if (isRemoving() == false && cancel == false) {
                            new TimaMsgDialog.Builder(mContext).setSubMsg("记录仪文件占用手机存储空间过多，请您及时前往【本地相册】清理不需要的文件（如有多个记录仪插件，需前往各插件内的本地相册中清理）").setNegativeButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Small.openUri("main/storage",mContext);
                                }
                            }).setPositiveButton("知道了", null).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Reads a JSON string stored under the plugin code in the "Plugin" preferences and applies its
     * showName and logo. Fields are read in the order hideLogo, iconUrl, showName, so a missing or
     * mistyped key stops parsing there and the later fields keep their empty defaults. For
     * example, JSON without hideLogo gives an empty name and a Glide load of an empty URL, for
     * which default_logo is set as the placeholder and error image. With no stored string, the
     * name and logo are left as they are.
     */
    private void loadPluginInfo() {
        SPUtils sharedPreferences = SPUtils.getInstance("Plugin");
        String pluginInfo = sharedPreferences.getString(mappingInfo.code, "");
        if (!TextUtils.isEmpty(pluginInfo)) {
            boolean hideLogo = false;
            String iconUrl = "";
            String showName = "";
            try {
                JSONObject object = new JSONObject(pluginInfo);
                hideLogo = object.getBoolean("hideLogo");
                iconUrl = object.getString("iconUrl");
                showName = object.getString("showName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nameView.setText(showName);
            if (hideLogo) {
                logoView.setImageResource(R.drawable.default_logo);
            } else {
                Glide.with(this)
                        .load(iconUrl)
                        .error(R.drawable.default_logo)
                        .placeholder(R.drawable.default_logo)
                        .dontAnimate()
                        .into(logoView);
            }
        }

        // The remote-connect button is shown only when DrHelper reports 4G; the three action
        // buttons get their listeners only in this method, all routed to onClick.
        rootView.findViewById(R.id.connect_remote).setVisibility(DrHelper.get().is4G() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.connect_remote).setOnClickListener(this);
        rootView.findViewById(com.quarero.carnet.m.main.R.id.clickWiFi).setOnClickListener(this);
        rootView.findViewById(com.quarero.carnet.m.main.R.id.clickMedia).setOnClickListener(this);

    }

    /**
     * Inflated layout root, set in onCreateView; loadPluginInfo, onResume and
     * updateOemQrVisibility look up views through it.
     */
    private View rootView;
    /**
     * Returns true only when the plugin activity was started. If DrHelper reports a DVR connected
     * under another code and ReInitDeviceCheck does not accept it, a dialog asks the user to
     * disconnect and false is returned. Otherwise the history code from ReInitDeviceCheck picks
     * which plugin to open, and the literal 2000 means nothing is opened.
     */
    private boolean openPlugin(MappingInfo info) {
        if (info == null) {
            return false;
        }

        //检查连接情况：如果正在连接其他设备，弹出提示
        if (DrHelper.isDVRConnected()
                && !info.code.equals(DrHelper.getConnectedDVR())
                && !ReInitDeviceCheck.connectedDvrCheck(info.code)) {
            MappingInfo connectedInfo = MappingInfoUtils.find(DrHelper.getConnectedDVR());
            // Falls back to a generic dash-cam label when the connected code has no mapping or no
            // show name.
            String connectedDRName = (connectedInfo==null || connectedInfo.showName==null) ? "行车记录仪" : connectedInfo.showName;

            new TimaMsgDialog.Builder(mContext)
                    .setMsg(connectedDRName + "正在连接，断开连接后才能继续")
                    .setPositiveButton("断开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DrHelper.get().disConnect();
                            dialog.dismiss();
                            final TimaLoadingDialog loadingDialog = new TimaLoadingDialog(mContext, "请稍等...");
                            loadingDialog.show();
                            // After disconnecting, waits one second behind a loading dialog, then
                            // retries openPlugin with the fragment's mappingInfo.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    openPlugin(mappingInfo);
                                }
                            }, 1000);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling reports an init failure to drListener if one is set.
                            if (drListener != null) {
                                drListener.onDRInitFaild();
                            }
                            dialog.dismiss();
                        }
                    }).show();
            // The click event is logged whenever the conflict dialog is shown.
            MobclickAgentKit.onEvent(mContext, "click_tachograph_plug_in", "code", info.code);
            return false;
        }

        //检查历史记录里code的连接情况
        String code = ReInitDeviceCheck.getReInitHistoryCode(info.code);
        // For a history code such as 1005 the launched URI is device.1005?code=1005; if starting
        // it throws, an update prompt naming that code is shown instead.
        if (!"2000".equals(code)) {
            //跳转到历史记录中的最近code连接的记录仪插件
            if (openWithOutAnimation("device." + code + "?code=" + code)) {
                //保存最后一次打开的记录仪code
                saveLastDrCode(code);
                return true;
            } else {
                showUpdateDialog(code);
                return false;
            }
        } else {
            return false;
        }

    }

    //版本低，跳到关于页面
    private void showUpdateDialog(String code){
        // The dialog cannot be cancelled, so it closes only through its buttons; the negative
        // button opens AboutActivity.
        new AlertDialog.Builder(mContext)
                .setTitle("更新提示")
                .setMessage("APP需要更新才能使用该插件("+code+")，请进行以下操作：\n\n1.断开手机与记录仪的WIFI连接\n\n2.确保手机可以正常上网\n" +
                        " （手机开启移动网络或连接正常WIFI热点）\n\n3.重启ExampleApp完成更新或通过 设置- 关于 进行“版本更新”")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("打开更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, AboutActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Stores the code under last_dr_code_sp in the default preferences, skipping the literal 2000
     * that openPlugin also treats as nothing to open.
     */
    private void saveLastDrCode(String code) {
        if (!"2000".equals(code)) {
            SPUtils.getInstance().put("last_dr_code_sp", code);
        }
    }

    /**
     * Each time the fragment is shown the launch runs again, so the connection check and history
     * lookup are repeated.
     */
    @Override
    public void showFragment() {
        /** 展示fragment时重新初始化 */
        openPlugin(mappingInfo);
    }

    /**
     * The MappingInfo travels in the fragment arguments, which survive recreation, and
     * onCreateView reads it from there.
     */
    public static DRFragment newInstance(MappingInfo item) {
        DRFragment blankFragment = new DRFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, item);
        blankFragment.setArguments(args);
        return blankFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the code used by openWithOutAnimation trigger a refresh, re-reading the
        // name and logo from preferences after the plugin activity returns.
        if (requestCode == this.requestCode) {
            /** 刷新插件logo和名称 */
            loadPluginInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            mappingInfo = getArguments().getParcelable(KEY_DATA);
        }
        rootView = inflater.inflate(R.layout.activity_dr, container, false);
        logoView = rootView.findViewById(R.id.iv_dr_icon);
        nameView = rootView.findViewById(R.id.tv_dr_name);

        bootstrapView = rootView.findViewById(R.id.ivBootstrap);
        bootstrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the plugin_sync route and logs a welfare click; onResume hides this view
                // once the user is logged in.
                Small.openUri("main/plugin_sync", mContext);
                MobclickAgent.onEvent(mContext, "click_index_login_welfare");
            }
        });

        oemQrView = rootView.findViewById(R.id.oem_qr_code);

        VisibilityKit.resetLandScreen();

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrHelper.get().hackDVR();
            }
        });

        // The inherited initPluginOnCreate flag chooses between launching the plugin right away
        // and only showing its stored name and logo. The launch path does not call loadPluginInfo
        // itself; it runs later from onActivityResult.
        if (initPluginOnCreate) {
            openPlugin(mappingInfo);
        } else {
            loadPluginInfo();
        }

        // A null reason starts the storage check, so every view creation runs one.
        handleWhy(null);

        return rootView;
    }

    /**
     * Starts the intent for the Small route for a result, with no transition animation. Any
     * exception while starting is logged and turned into false, which openPlugin answers with the
     * update prompt.
     */
    public boolean openWithOutAnimation(String uri) {
        Intent intent = Small.getIntentOfUri(uri, mContext);
        try {
            startActivityForResult(intent, requestCode);
            overridePendingTransition(0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "启动失败, uri:" + uri + ", e:" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bootstrapView != null) {
            // Set to invisible rather than gone when logged in, so the layout keeps the view's
            // space.
            bootstrapView.setVisibility(UserManage.getInstance().isLogin() ? View.INVISIBLE : View.VISIBLE);
        }


        // The red dot for unread 4G messages and the QR layout are both re-evaluated on every
        // resume.
        rootView.findViewById(R.id.remote_msg_red).setVisibility(PushMsgKit.hasUnread4GMsg() ? View.VISIBLE : View.INVISIBLE);
        updateOemQrVisibility();
    }

    /**
     * Chooses the QR drawable from the plugin code, where -1 means none. The QR is shown and the
     * four empty spacer areas hidden only for a listed code in portrait. For example, code 1012
     * held upright shows the QR, while the same code in landscape, or code 1000 in either
     * orientation, restores the spacers and hides the QR.
     */
    private void updateOemQrVisibility() {
        int oemQrRes = -1;
        switch (mappingInfo.code) {
            case "1005":
            case "1012":
            case "1022":
            case "1038":
            case "1059":
            case "1098": {
                oemQrRes = R.drawable.dcdz_oem_qr_light;
                break;
            }
        }
        boolean landScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View emptyAreaA = rootView.findViewById(R.id.empty_area_a);
        View emptyAreaB = rootView.findViewById(R.id.empty_area_b);
        View emptyAreaC = rootView.findViewById(R.id.empty_area_c);
        View emptyAreaD = rootView.findViewById(R.id.empty_area_d);
        if (oemQrRes > 0 && !landScreen) {
            emptyAreaA.setVisibility(View.GONE);
            emptyAreaB.setVisibility(View.GONE);
            emptyAreaC.setVisibility(View.GONE);
            emptyAreaD.setVisibility(View.GONE);
            oemQrView.setVisibility(View.VISIBLE);
            oemQrView.setImageResource(oemQrRes);

            // A tap only hints at long-pressing; the long press goes to SaveImageLongClickListener
            // with the chosen drawable.
            oemQrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast("长按可保存图片");
                }
            });
            oemQrView.setLongClickable(true);
            oemQrView.setOnLongClickListener(new SaveImageLongClickListener(this, oemQrRes));
        } else {
            emptyAreaA.setVisibility(View.VISIBLE);
            emptyAreaB.setVisibility(View.VISIBLE);
            emptyAreaC.setVisibility(View.VISIBLE);
            emptyAreaD.setVisibility(View.VISIBLE);
            oemQrView.setVisibility(View.GONE);

        }
    }

    /**
     * Recomputes the QR layout because it depends on the current orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOemQrVisibility();
    }

    /**
     * Cancels any toast still shown by this fragment before showing the new one, so quick repeated
     * messages replace each other.
     */
    private void toast(String msg) {
        if (toastInstance != null) {
            toastInstance.cancel();
        }
        toastInstance = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toastInstance.show();
    }

    /**
     * Package-private so the save chain can call it after storage permission is granted. It
     * decodes the drawable, writes it as a JPEG at quality 95 to a DCIM subfolder with a file name
     * built from the plugin code, then asks MediaUtils to register it. The saved flag turns false
     * if the folder cannot be created or an existing file cannot be deleted. That case, a failed
     * compress, or any exception all show the same failure toast.
     */
    void saveOemQrImage(int oemQrRes) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), oemQrRes);
            String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + "/ExampleApp/Images/OEM_QR_" + mappingInfo.code + ".jpg";
            File saveFile = FileUtils.getFile(saveDir);
            File parentFile = saveFile.getParentFile();
            boolean saved = true;
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    saved = false;
                }
            }

            if (saveFile.exists()) {
                if (!saveFile.delete()) {
                    saved = false;
                }
            }
            if (saved) {
                // An existing file was deleted above, so a repeated save writes a fresh file under
                // the same name.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(saveFile))) {
                    MediaUtils.updateMediaStorage(mContext, saveFile);
                    toast("已保存到手机相册");
                } else {
                    toast("保存失败，请尝试截图保存");
                }
            } else {
                toast("保存失败，请尝试截图保存");
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("保存失败，请尝试截图保存");
        }
    }

    /**
     * Only a null reason and the strings login, bind and payment act; any other string does
     * nothing.
     */
    @Override
    public void handleWhy(String why) {
        if (why == null) {
            startStorageCheck();
            return;
        }
        switch (why) {
            case "login":
                showLoginExpiredDialog();
                break;
            case "bind":
                showBindExpiredDialog();
                break;
            case "payment":
                showCloudExpiredDialog();
                break;
        }
    }

    private void showBindExpiredDialog() {
        new TimaMsgDialog.Builder(mContext)
                .setMsg("设备绑定失效，请重新绑定！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showLoginExpiredDialog() {
        new TimaMsgDialog.Builder(mContext)
                .setMsg("登录失效，请重新登录！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Both buttons only dismiss the dialog.
     */
    private void showCloudExpiredDialog() {
        new TimaMsgDialog.Builder(mContext)
                .setMsg("您的云盘空间已到期，请充值")
                .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Handles the three buttons wired in loadPluginInfo. Each first requests its permissions with
     * an explanatory interceptor and acts only when the notice reports true: media opens the local
     * media list, Wi-Fi opens the connect activity, and remote runs checkBind. The media and Wi-Fi
     * events are logged right after the request is made, whatever its outcome.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.quarero.carnet.m.main.R.id.clickMedia) { //跳转到本地录像列表
            XXPermissions.with(this)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .interceptor(new PermissionInterceptor("\"本地相册功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                    .request(new XXPermissionsNotice(mContext) {
                        @Override
                        public void onGrantedSuccess(boolean b) {
                            if (b) {
                                DrHelper.get().startLocalMediaList(mContext);
                            }
                        }
                    });
            MobclickAgent.onEvent(mContext, "click_local_album");
        } else if (v.getId() == com.quarero.carnet.m.main.R.id.clickWiFi) {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .interceptor(new PermissionInterceptor("\"设备直连功能\"需要[存储权限][定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                    .request(new XXPermissionsNotice(mContext) {
                        @Override
                        public void onGrantedSuccess(boolean b) {
                            if (b) {
                                ConnectHelper.openConnectActivity(getActivity());
                            }
                        }
                    });
            MobclickAgent.onEvent(mContext, "click_connect_device");
        } else if (v.getId() == R.id.connect_remote) {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .interceptor(new PermissionInterceptor("\"远程服务功能\"需要[存储权限][定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                    .request(new XXPermissionsNotice(mContext) {
                        @Override
                        public void onGrantedSuccess(boolean b) {
                            if (b) { //4G直连
                                // checkBind brackets its work with before and after, which show
                                // and hide the loading indicator.
                                DrHelper.get().checkBind(getActivity(), true, new DrHelper.CommandCallback() {
                                    @Override
                                    public void before() {
                                        showLoading();
                                    }

                                    @Override
                                    public void after() {
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Forwards results to LitePermissions with a null target; a denied result shows a
     * missing-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 执行权限注解监听
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> permissions, boolean denied) {
                if (denied) {
                    Toast.makeText(getContext(), "缺少相关权限，操作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
