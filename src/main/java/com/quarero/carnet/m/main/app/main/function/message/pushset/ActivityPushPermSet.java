/*
 * Shows up to three setting cards that send the user to system screens: two ROM-specific settings
 * pages and, from Android M on, the battery-optimization exemption request. onCreate binds the
 * views first. applyRomSettings then uses RomUtils to choose which cards are visible and to fill
 * autoStartComponent, secondaryComponent, pageIndex1 and pageIndex2. Taps on the first two cards
 * go through goToSetPermission, which launches the chosen component and, when its page index is
 * non-zero, opens ActivityPushPermHelp 200 ms later. The third card checks the exemption state
 * and, if the app is not exempt, starts the system request, whose answer is handled in
 * onActivityResult.
 */
package com.quarero.carnet.m.main.app.main.function.message.pushset;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.pushset.ActivityPushPermHelp;

public class ActivityPushPermSet extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityPushPermSet";

    private CardView cardSet1;
    private CardView cardSet2;
    private CardView cardSet3;
    private TextView titleText1;
    private TextView describeText1;
    private TextView titleText2;
    private TextView describeText2;
    private CardView cardOther;
    private TextView toSet2Text;
    private TextView helpNoteText;

    /**
     * These are the screens launched by the first and second cards. They stay null in the
     * applyRomSettings branches that hide the matching card.
     */
    private ComponentName autoStartComponent = null;
    private ComponentName secondaryComponent = null;
    /**
     * The help page type passed to ActivityPushPermHelp as key_type. A value of 0 means no help
     * page is opened.
     */
    private int pageIndex1 = 0;
    private int pageIndex2 = 0;
    /**
     * The package whose battery-optimization state is checked and requested. It is fixed here, not
     * read from the context.
     */
    private final String packageName = "com.quarero.carnet.m.main";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_perm_set);
        bindViews();
        // This must run after bindViews, because applyRomSettings writes to the views that
        // bindViews looks up.
        applyRomSettings();
    }

    private void bindViews() {
        cardSet1 = findViewById(R.id.cvSet1);

        titleText1 = findViewById(R.id.tvTitle1);
        describeText1 = findViewById(R.id.tvDescribe1);
        cardSet2 = findViewById(R.id.cvSet2);
        cardSet3 = findViewById(R.id.cvSet3);
        titleText2 = findViewById(R.id.tvTitle2);
        describeText2 = findViewById(R.id.tvDescribe2);
        toSet2Text = findViewById(R.id.tvToSet2);
        helpNoteText = findViewById(R.id.tvHelpNote);
        cardOther = findViewById(R.id.cvSetOther);

        cardSet1.setOnClickListener(this);
        cardSet2.setOnClickListener(this);
        cardSet3.setOnClickListener(this);

        // Battery-optimization exemption exists only from Android M (API 23), so the third card is
        // hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cardSet3.setVisibility(View.GONE);
        }
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvSet1:
                goToSetPermission(1);
                break;
            case R.id.cvSet2:
                goToSetPermission(2);
                break;
            case R.id.cvSet3:
                // The toast appears only when the app is already exempt. Otherwise
                // checkBatteryOptimization has started the system request, and the outcome is
                // toasted in onActivityResult.
                if (checkBatteryOptimization()) {
                    Toast.makeText(this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkBatteryOptimization() {
        // Below M there is nothing to request, so this branch falls through to return true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Log.d(TAG, "SDK < Android M, skip batter opt checking");
        }else if (isIgnoringBatteryOptimizations()){
            Log.d(TAG, "isIgnoringBatteryOptimizations TRUE");
        }else{
            requestBatteryWhitelist();
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The result stays false if the PowerManager service is unavailable, which makes
            // checkBatteryOptimization request the whitelist.
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("BatteryLife")
    public void requestBatteryWhitelist() {
        // This request code must match the 986 case in onActivityResult.
        final int REQ_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 986;
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request screen targets a single package, given as a package: URI.
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, REQ_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The result code is ignored; the exemption state is read again from PowerManager.
            case 986:
                if(isIgnoringBatteryOptimizations()){
                    Toast.makeText(this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "未允许", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void applyRomSettings() {
        // RomUtils caches one ROM name and each isX check compares against a different string, so
        // at most one branch can match.
        if (RomUtils.isVivo()) {
            Log.d(TAG, "rom is vivo");
            cardSet1.setVisibility(View.VISIBLE);
            cardSet2.setVisibility(View.VISIBLE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.GONE);
            autoStartComponent = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");
            secondaryComponent = ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity");
            titleText1.setText(R.string.auto_start);
            titleText2.setText(R.string.back_protect);
            describeText1.setText(R.string.auto_start_describe);
            describeText2.setText(R.string.back_protect_describe);
        } else if (RomUtils.isEmui()) {
            Log.d(TAG, "rom is huawei");
            cardSet1.setVisibility(View.VISIBLE);
            cardSet2.setVisibility(View.VISIBLE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.GONE);
            toSet2Text.setText(R.string.to_check);
            autoStartComponent = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            secondaryComponent = ComponentName.unflattenFromString("com.android.settings/.Settings$ManageApplicationsActivity");
            titleText1.setText(R.string.auto_start);
            titleText2.setText(R.string.huawei_mobile_service);
            describeText1.setText(R.string.auto_start_describe);
            describeText2.setText(R.string.huawei_mobile_service_describe);
            // Worked example for this branch: tapping the second card launches secondaryComponent
            // with type 4, so ActivityPushPermHelp opens 200 ms later with key_type 4. The first
            // card opens no help page, because pageIndex1 stays 0.
            pageIndex2 = 4;
        } else if (RomUtils.isMiui()) {
            Log.d(TAG, "rom is xiaomi");
            cardSet1.setVisibility(View.VISIBLE);
            // Only the first card is visible in this branch, so the null secondaryComponent cannot
            // be reached by a tap.
            cardSet2.setVisibility(View.GONE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.GONE);
            autoStartComponent = ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
            titleText1.setText(R.string.auto_start);
            describeText1.setText(R.string.auto_start_describe);
        } else if (RomUtils.isOppo()) {
            Log.d(TAG, "rom is oppo");
            cardSet1.setVisibility(View.VISIBLE);
            cardSet2.setVisibility(View.VISIBLE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.GONE);
            autoStartComponent = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.startup.StartupAppListActivity");
            secondaryComponent = ComponentName.unflattenFromString("com.coloros.notificationmanager/.NotificationCenterActivity");
            titleText1.setText(R.string.auto_start);
            titleText2.setText(R.string.notification);
            describeText1.setText(R.string.auto_start_describe);
            describeText2.setText(R.string.notification_describe);
            pageIndex2 = 2;
        } else if (RomUtils.isSamsung()) {
            Log.d(TAG, "rom is samsung");
            cardSet1.setVisibility(View.VISIBLE);
            cardSet2.setVisibility(View.GONE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.GONE);
            autoStartComponent = ComponentName.unflattenFromString("com.samsung.android.sm_cn/com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
            titleText1.setText(R.string.auto_start);
            describeText1.setText(R.string.auto_start_describe);
            pageIndex1 = 3;
        } else {
            Log.d(TAG, "rom is other");
            cardSet1.setVisibility(View.GONE);
            cardSet2.setVisibility(View.GONE);
            helpNoteText.setVisibility(View.VISIBLE);
            cardOther.setVisibility(View.VISIBLE);
        }
    }

    private void goToSetPermission(int position) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // type stays 0 for an unknown position, so no help page is opened.
        int type = 0;
        if (1 == position) {
            intent.setComponent(autoStartComponent);
            type = pageIndex1;
        } else if (2 == position) {
            intent.setComponent(secondaryComponent);
            type = pageIndex2;
        } else {
            Log.e(TAG, "goToSetPermission position error, please check your parameter.");
        }
        // openHelpPage runs only if startActivity returns normally. If the settings activity is
        // missing, the help page is skipped and the general system Settings screen opens instead.
        try {
            startActivity(intent);
            openHelpPage(type);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "goToSetPermission " + e.toString());
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    private void openHelpPage(final int type) {
        // Zero is the default for any page index that applyRomSettings does not set.
        if (type == 0) return;
        // The no-argument Handler uses the calling thread's looper, which here is the UI thread,
        // because this is reached from onClick.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(ActivityPushPermSet.this, ActivityPushPermHelp.class);
                intent.putExtra("key_type", type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 200);
    }

}
