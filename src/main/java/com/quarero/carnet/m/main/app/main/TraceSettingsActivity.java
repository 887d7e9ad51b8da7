/*
 * Screen for editing the trace-recording settings: minimum distance between recorded GPS points
 * and maximum accepted accuracy. Both values live in the private TRACE_SP preferences, which are
 * opened in onCreate before any click handler can read them. Each edit dialog checks the input's
 * range before it updates the label and the stored value. Other rows hand off to KeepAlive for
 * background running, battery and power-save checks, and to LitePermissions for background
 * location. Most handlers also send an analytics event.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.KeepAlive;
import com.quarero.carnet.m.main.app.main.utils.RenameTraceDialog;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.trace.TraceKit;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 足迹设置
 */
public class TraceSettingsActivity extends BaseActivity {

    /**
     * Name of the preferences file; public so other code can open the same store.
     */
    public static final String TRACE_SP = "TRACE_SP";
    private static final int LOCATION_PERMISSION_REQUEST = 201;

    public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    public static final boolean ENABLE_TRACE_SETTINGS = true;

    /**
     * Defaults shown when no value has been stored yet; both are reused by the reset handler.
     */
    public static final float DEFAULT_MIN_DISTANCE = 2f;
    public static final float DEFAULT_MAX_ACCURACY = 200f;

    private KeepAlive keepAlive;
    private TextView distanceView, accuracyView;
    private View traceSettingsView;
    private SharedPreferences tracePrefs;

    /**
     * Opens an edit dialog prefilled with the stored accuracy. The default is also passed, and the
     * dialog's save button parses and validates the input.
     */
    public void clickAccuracy(View v) {
        String curAccuracy = String.valueOf(tracePrefs.getFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY));
        RenameTraceDialog dialog = new RenameTraceDialog(this, "定位最低精度", curAccuracy, String.valueOf(DEFAULT_MAX_ACCURACY), "GPS打点最低精度（2米-500米）", "取消", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String value) {
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
                // Float.parseFloat throws on empty or non-numeric text, and on null. The catch
                // turns any of these into an input-error toast and leaves the stored value
                // unchanged.
                try {
                    float accuracy = Float.parseFloat(input);
                    // Inclusive range: "2" and "500" are accepted, while "1.5" and "500.1" are
                    // rejected.
                    if (accuracy < 2f || accuracy > 500f) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（2米-500米）", Toast.LENGTH_SHORT).show();
                        // Returning here skips the dismiss call, so this handler does not close
                        // the dialog on a range error.
                        return;
                    }
                    // The label shows the raw text as typed; input "050" shows "050米", while 50.0
                    // is stored and onCreate later shows "50.0米".
                    accuracyView.setText(input + "米");

                    dialog.dismiss();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    tracePrefs.edit().putFloat("MAX_ACCURACY", accuracy).apply();
                    Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sets the dialog's input type, which shapes the keyboard; parsing and the range check
        // still run on whatever text arrives.
        dialog.setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
        MobclickAgent.onEvent(this, "click_point_accuracy");
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickBackground(View v) {
        keepAlive.checkBackgroundRunning();
        MobclickAgent.onEvent(this, "click_backstage_run");
    }

    public void clickBackgroundLocation(View view) {
        // The toast only appears when hasPermissions reports the permission as held. Request code
        // 201 is also what onRequestPermissionsResult passes to processResult.
        if (LitePermissions.hasPermissions(this, LOCATION_PERMISSION_REQUEST, new String[]{ACCESS_BACKGROUND_LOCATION})) {
            Toast.makeText(this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
        }
        MobclickAgent.onEvent(this, "click_background_location");
    }

    public void clickBattery(View v) {
        // The toast appears only when checkBatteryOptmize returns true. Outcomes reported later
        // arrive through the KeepAlive listener set up in onCreate.
        if (keepAlive.checkBatteryOptmize()) {
            Toast.makeText(this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
        }
        MobclickAgent.onEvent(this, "click_bettery_optimize");
    }

    /**
     * Restores both defaults in one preferences edit, so the two keys are applied together. Labels
     * read "2.0米" and "200.0米" because float concatenation keeps the decimal.
     */
    public void clickDefault(View view) {
        distanceView.setText(DEFAULT_MIN_DISTANCE + "米");
        accuracyView.setText(DEFAULT_MAX_ACCURACY + "米");
        tracePrefs.edit()
                .putFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE)
                .putFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY)
                .apply();
        Toast.makeText(this, "已恢复默认", Toast.LENGTH_SHORT).show();
        MobclickAgent.onEvent(this, "click_trace_default");

    }

    /**
     * Same flow as clickAccuracy, but for MIN_DISTANCE with a lower bound of 0 instead of 2.
     */
    public void clickDistance(View v) {
        String curDistance = String.valueOf(tracePrefs.getFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE));
        RenameTraceDialog dialog = new RenameTraceDialog(this, "打点距离间隔", curDistance, String.valueOf(DEFAULT_MIN_DISTANCE), "GPS打点最小距离间隔（0米-500米）", "取消", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String value) {
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
                try {
                    float distance = Float.parseFloat(input);
                    // Zero is allowed, so "0" is stored as 0.0 and "-1" is rejected.
                    if (distance < 0 || distance > 500) {
                        Toast.makeText(TraceSettingsActivity.this, "输入无效，范围（0米-500米）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    distanceView.setText(input + "米");

                    dialog.dismiss();
                    tracePrefs.edit().putFloat("MIN_DISTANCE", distance).apply();
                    Toast.makeText(TraceSettingsActivity.this, "已保存，下次记录足迹时生效", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TraceSettingsActivity.this, "输入错误，请检查", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
        MobclickAgent.onEvent(this, "click_point_interval");
    }

    public void clickIntro(View v) {
        // The intro text comes from TraceKit. The single button only dismisses the dialog.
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

    public void clickPowerSave(View v) {
        keepAlive.checkPowerSave();
        MobclickAgent.onEvent(this, "click_close_eco_mode");

    }

    /**
     * Every result is forwarded to keepAlive after the superclass handles it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        keepAlive.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trace_settings);
        // Must run before the handlers, which all read tracePrefs; MODE_PRIVATE limits the file to
        // this app.
        tracePrefs = getSharedPreferences(TRACE_SP, MODE_PRIVATE);

        traceSettingsView = findViewById(R.id.trace_settings);
        // ENABLE_TRACE_SETTINGS is a constant true, so this branch always makes the section
        // visible.
        traceSettingsView.setVisibility(ENABLE_TRACE_SETTINGS ? View.VISIBLE : View.GONE);

        // The accuracy row is hidden unconditionally, so clickAccuracy is not reachable from this
        // row while it stays hidden. accuracyView is still filled below.
        findViewById(R.id.rl_accuracy).setVisibility(View.GONE);

        distanceView = findViewById(R.id.distance);
        accuracyView = findViewById(R.id.accuracy);
        // Labels show stored floats with a decimal, e.g. a stored 5 appears as "5.0米".
        distanceView.setText(tracePrefs.getFloat("MIN_DISTANCE", DEFAULT_MIN_DISTANCE) + "米");
        accuracyView.setText(tracePrefs.getFloat("MAX_ACCURACY", DEFAULT_MAX_ACCURACY) + "米");

        // The listener reports the battery-whitelist outcome with a toast for each case.
        keepAlive = new KeepAlive(this, new KeepAlive.KeepAliveListener() {
            @Override
            public void onAllowed() {
                Toast.makeText(TraceSettingsActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRejected(String errormsg) {
                Toast.makeText(TraceSettingsActivity.this, "未添加到电池优化白名单", Toast.LENGTH_SHORT).show();
            }
        });

        // 后台定位权限仅 Android 10 及以上需要
        final View bgLoc = findViewById(R.id.background_location);
        // Q is API level 29; below it the background-location row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            bgLoc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // keepAlive stays null if onCreate stopped before creating it, so the guard avoids a crash
        // when closing its dialog.
        if (null != keepAlive) {
            keepAlive.hideCheckBatteryDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // processResult receives every permission result. The callback shows a denial toast when
        // denied is true and a granted toast otherwise.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {
                if (denied){
                    Toast.makeText(TraceSettingsActivity.this, "后台定位已拒绝，请通过系统设置开启", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(TraceSettingsActivity.this, "后台定位权限已开启", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
