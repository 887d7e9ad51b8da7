/*
 * Shows and edits the trace recording settings kept in the private "TRACE_SP" preferences: the
 * minimum point distance (MIN_DISTANCE, default 2.0) and the maximum location accuracy
 * (MAX_ACCURACY, default 200.0), both shown in meters. The click methods are handlers that receive
 * the tapped View. Value edits go through a RenameTraceDialog and are saved only after the typed
 * number passes a range check. A KeepAliveKit created in onCreate handles the battery whitelist,
 * auto-start and power-saving screens, and onActivityResult, the click handlers and onDestroy all
 * depend on it. Background-location permission goes through LitePermissions, and each action also
 * logs a MobclickAgent event.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.KeepAliveKit;
import com.quarero.carnet.m.main.app.main.rename.RenameTraceDialog;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.trace.TraceKit;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TraceSettingsActivity extends BaseActivity {
    private SharedPreferences prefs;
    private View settingsView;
    private TextView distanceView;
    private TextView accuracyView;
    private KeepAliveKit optimizeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_settings);
        // The getFloat defaults used here (2.0 and 200.0) are repeated in clickDefault and in both
        // dialogs, so a change to a default must be made in every place.
        prefs = this.getSharedPreferences("TRACE_SP", Context.MODE_PRIVATE);
        settingsView = findViewById(R.id.trace_settings);
        settingsView.setVisibility(View.VISIBLE);

        // Only the accuracy row is hidden; accuracyView is still filled below, and clickDefault
        // keeps updating it.
        findViewById(R.id.rl_accuracy).setVisibility(View.GONE);

        distanceView = (TextView) findViewById(R.id.distance);
        accuracyView = (TextView) findViewById(R.id.accuracy);

        // String.valueOf on a float always keeps a decimal part, so the stored default 2.0f
        // displays as "2.0米".
        distanceView.setText(String.valueOf(prefs.getFloat("MIN_DISTANCE", 2.0f)) + "米");
        accuracyView.setText(String.valueOf(prefs.getFloat("MAX_ACCURACY", 200.0f)) + "米");
        // Both callbacks only show a toast; the failure reason string is ignored.
        optimizeHelper = new KeepAliveKit(this, new KeepAliveKit.KeepAliveCallback() {
            @Override
            public void onBatteryOptimizationGranted() {
                Toast.makeText(TraceSettingsActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBatteryOptimizationFailed(String reason) {
                Toast.makeText(TraceSettingsActivity.this, "未添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }
        });

        View backgroundLoc = findViewById(R.id.background_location);
        // ACCESS_BACKGROUND_LOCATION exists as a separate permission only from Android 10 (Q), so
        // on older versions the row that requests it is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            backgroundLoc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the helper whatever its requestCode, so the helper must
        // recognise its own codes.
        optimizeHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void clickDefault(View v) {
        distanceView.setText(String.valueOf(2.0f) + "米");
        accuracyView.setText(String.valueOf(200.0f) + "米");
        // The labels change immediately, while apply() writes the two values in the background.
        prefs.edit().putFloat("MIN_DISTANCE", 2.0f).putFloat("MAX_ACCURACY", 200.0f).apply();
        Toast.makeText(this, "已恢复默认", Toast.LENGTH_SHORT).show();
        MobclickAgent.onEvent(this, "click_trace_default");
    }

    public void clickDistance(View v) {
        // The dialog is prefilled with the stored value, which may differ from the label text if
        // the label was set from raw input.
        String distance = String.valueOf(prefs.getFloat("MIN_DISTANCE", 2.0f));
        RenameTraceDialog renameDialog = new RenameTraceDialog(this,
                "打点距离间隔", distance,
                String.valueOf(2.0f),
                "GPS打点最小距离间隔（0米-500米）",
                "取消", new RenameTraceDialog.RenameListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String edt) {
                dialog.dismiss();
            }
        },
                "保存", new RenameTraceDialog.RenameListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String edt) {
                try {
                    // Any text Float.parseFloat rejects, such as "abc" or an empty field, jumps to
                    // the catch below and leaves the dialog open.
                    float dis = Float.parseFloat(edt);
                    // The bounds are inclusive: 0 and 500 are saved, but -1 or 600 only show the
                    // range toast and keep the dialog open for another try.
                    if (dis < 0 || dis > 500) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（0米-500米）", Toast.LENGTH_SHORT).show();
                    } else {
                        // The label shows the raw input, so typing "5" displays "5米", while
                        // reopening the dialog shows the stored "5.0".
                        distanceView.setText(edt + "米");
                        dialog.dismiss();
                        prefs.edit().putFloat("MIN_DISTANCE", dis).apply();
                        Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        renameDialog.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        renameDialog.show();
        MobclickAgent.onEvent(this, "click_point_interval");
    }

    public void clickAccuracy(View v) {
        String accuracy = String.valueOf(prefs.getFloat("MAX_ACCURACY", 200.0f));
        RenameTraceDialog renameDialog = new RenameTraceDialog(this,
                "定位最低精度", accuracy,
                String.valueOf(200.0f),
                "GPS打点最低精度（2米-500米）",
                "取消", new RenameTraceDialog.RenameListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String edt) {
                dialog.dismiss();
            }
        },
                "保存", new RenameTraceDialog.RenameListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String edt) {
                try {
                    float acc = Float.parseFloat(edt);
                    // The bounds are inclusive from 2 to 500: for example, 1.5 is rejected and 2
                    // is saved.
                    if (acc < 2 || acc > 500) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（2米-500米）", Toast.LENGTH_SHORT).show();
                    } else {
                        // As with distance, the label keeps the typed text, and the stored float
                        // is what the dialog shows next time.
                        accuracyView.setText(edt + "米");
                        dialog.dismiss();
                        prefs.edit().putFloat("MAX_ACCURACY", acc).apply();
                        Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        renameDialog.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        renameDialog.show();
        MobclickAgent.onEvent(this, "click_point_accuracy");
    }

    /**
     * 添加应用到电池优化白名单
     */
    public void clickBattery(View v) {
        // The toast appears only when the helper returns true; a false result shows nothing here.
        if (optimizeHelper.ensureBackgroundRunning()) {
            Toast.makeText(this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
        }
        MobclickAgent.onEvent(this, "click_bettery_optimize");
    }

    /**
     * 设置后台运行
     */
    public void clickBackground(View v) {
        optimizeHelper.openVendorAutoStartSettings();
        MobclickAgent.onEvent(this, "click_backstage_run");
    }

    /**
     * 开启后台定位权限
     */
    public void clickBackgroundLocation(View v) {
        // The toast appears only when hasPermissions returns true for request code 201; a false
        // result shows nothing from this method.
        if (LitePermissions.hasPermissions(this, 201, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"})) {
            Toast.makeText(this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
        }
        MobclickAgent.onEvent(this, "click_background_location");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback ignores requestCode and the denied list, and chooses its toast only from
        // userRejected.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean userRejected) {
                if (userRejected) {
                    Toast.makeText(TraceSettingsActivity.this, "后台定位已拒绝，请通过系统设置开启", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TraceSettingsActivity.this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 关闭省电模式
     */
    public void clickPowerSave(View v) {
        optimizeHelper.openPowerSavingSettings();
        MobclickAgent.onEvent(this, "click_close_eco_mode");
    }

    public void clickIntro(View v) {
        new TimaMsgDialog.Builder(this)
                .setMsg("足迹介绍")
                .setSubMsg(TraceKit.getIntroMsg())
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        MobclickAgent.onEvent(this, "click_footprint_explain");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate has created the helper.
        if (optimizeHelper != null) {
            optimizeHelper.dismissDialog();
        }
    }
}
