/*
 * Fragment that shows a device icon for one MappingInfo passed in its arguments. Tapping the icon
 * maps the info's code through ReInitDeviceCheck and opens the matching plugin page by URI through
 * Small. When no activity can be started for that URI, a dialog explains how to update the app and
 * can open AboutActivity.
 */
package com.quarero.app.main.sns2.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.AboutActivity;
import com.quarero.carnet.m.main.fake.ReInitDeviceCheck;
import com.quarero.carnet.m.main.fake.Small;

import com.quarero.carnet.m.main.R;

public class DRFragmentVT extends DRFragmentBase {

    /**
     * Bundle key shared by newInstance, which writes the MappingInfo, and onCreateView, which
     * reads it back.
     */
    private static final String dataArgKey = "keyData";
    private View rootView;
    private MappingInfo mappingInfo;

    @Override
    public void handleWhy(String why) {

    }

    @Override
    public void showFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            mappingInfo = getArguments().getParcelable(dataArgKey);
        }

        rootView = inflater.inflate(com.quarero.carnet.m.main.R.layout.activity_dr_vt, container, false);
        rootView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same mapped code goes into both the host and the query, so a mapped code of
                // X gives the URI device.X?code=X.
                String reInitHistoryCode = ReInitDeviceCheck.getReInitHistoryCode(mappingInfo.code);
                if (!openWithOutAnimation("device." + reInitHistoryCode + "?code=" + reInitHistoryCode)) {
                    showPluginUpdateDialog(reInitHistoryCode);
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true only if startActivity for the URI's intent and the following
     * overridePendingTransition(0, 0) both finish without throwing. Any exception is logged with
     * the URI and turns into false, which the icon click uses to fall back to the update dialog.
     */
    public boolean openWithOutAnimation(String uri) {
        Intent intentOfUri = Small.getIntentOfUri(uri, mContext);
        try {
            startActivity(intentOfUri);
            overridePendingTransition(0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "启动失败, uri:" + uri + ", e:" + e.getMessage());
            return false;
        }
    }

    public static DRFragmentVT newInstance(MappingInfo mappingInfo) {
        DRFragmentVT fragment = new DRFragmentVT();
        Bundle args = new Bundle();
        args.putParcelable(dataArgKey, mappingInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must choose: the
     * positive button only closes it, and the negative one closes it and opens AboutActivity for
     * the version update.
     */
    private void showPluginUpdateDialog(String code) {
        new AlertDialog.Builder(mContext).setTitle("更新提示").setMessage("APP需要更新才能使用该插件(" + code + ")，请进行以下操作：\n\n1.断开手机与记录仪的WIFI连接" +
                "\n\n2.确保手机可以正常上网\n （手机开启移动网络或连接正常WIFI热点）\n\n3.重启示例应用完成更新或通过 设置- 关于 进行“版本更新”").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("打开更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        }).show();
    }
}
