/*
 * Base screen for device settings pages. On creation it loads a DefaultConfig that maps setting
 * keys between ids and display texts, then calls the subclass's onRefresh to fill the page.
 * Subclasses wrap each device call between preCallAPI and afterCallAPI, which show and later hide
 * one shared loading dialog. They ask for new values through the Wi-Fi name, password and
 * radio-group dialogs, whose listener types are declared here. Losing the device connection closes
 * the screen, and the switch-device dialog sends a local switch request before closing it.
 */
package com.quarero.lib.dr.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaRadioGroupDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.setting.config.DefaultConfig;
import com.quarero.lib.dr.res.utils.SettingsKit;
import com.quarero.lib.main.common.R;

import java.util.List;

public abstract class SettingsBaseActivity extends BaseDRActivity implements View.OnClickListener {

    /**
     * Same object as this, set in onCreate, for subclasses and anonymous classes that need the
     * Activity.
     */
    protected Activity act;
    private TimaLoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Lookup table behind every id/text helper below. It is null until onCreate loads it, so none
     * of those helpers may be called earlier.
     */
    protected DefaultConfig defaultConfig;

    private static final String logTag = "SettingsBaseActivity";

    /**
     * Returns the option ids the config stores for a setting key, untranslated.
     */
    public List<String> getIds(String key) {
        return defaultConfig.getIds(key);
    }

    /**
     * Display texts for a key, passed through SettingsKit.translateItems so they read the same as
     * the other translated texts.
     */
    public List<String> getTexts(String key) {
        return SettingsKit.translateItems(defaultConfig.getTexts(key));
    }

    public int indexId(String key, String text) {
        return defaultConfig.indexId(key, text);
    }

    public int indexText(String key, String text) {
        return defaultConfig.indexText(key, text);
    }

    public boolean hasItem(String key) {
        return defaultConfig.hasItem(key);
    }

    /**
     * Int overload: converts the id to a string and returns the config text untouched. Unlike the
     * String overload below, it does not translate the result.
     */
    public String idToText(String key, int id) {
        return defaultConfig.idToText(key, String.valueOf(id));
    }

    /**
     * Maps an id to its text and then translates it; String.valueOf on a String id leaves it
     * unchanged.
     */
    public String idToText(String key, String id) {
        return SettingsKit.translateItem(defaultConfig.idToText(key, String.valueOf(id)));
    }

    public String textToId(String key, String text) {
        return defaultConfig.textToId(key, text);
    }

    /**
     * The order matters. The handler, loading dialog and config are created before onRefresh runs,
     * so onRefresh can use the lookups and preCallAPI/afterCallAPI. super.onCreate also registers
     * the base class's connection-state receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = this;
        handler = new Handler();
        loadingDialog = new TimaLoadingDialog(this);
        defaultConfig = DefaultConfig.load(this);
        onRefresh();
    }

    /**
     * Called by the base class's state receiver when the device is disconnecting or disconnected;
     * it closes the page.
     */
    @Override
    public void onDisconnected() {
        finish();
    }

    /**
     * Posts the toast to the main thread, so it can be called from worker threads such as network
     * callbacks.
     */
    public void toastOnUI(final String message){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortSafe(message);
            }
        });
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the shared loading dialog before a device call; pair each call with afterCallAPI.
     */
    public void preCallAPI() {
        showWaitingDialog();
    }

    /**
     * Hides the dialog 500 ms later instead of at once. A call that returns after 50 ms still
     * leaves the dialog visible for another 500 ms. The task runs on the handler created in
     * onCreate.
     */
    public void afterCallAPI() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWaitingDialog();
            }
        }, 500);
    }

    private void showWaitingDialog() {
        // Skips a finishing activity, and does not show the dialog again when calls overlap.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideWaitingDialog() {
        // No dismiss once the activity is finishing, because the delayed hide can fire after
        // finish().
        if (!isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation, and only the positive button acts. It sends the switch-device action
     * through LocalBroadcastManager, so only receivers in this app get it, and then closes this
     * page.
     */
    protected void showSwitchDeviceDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg("切换设备将断开当前设备连接")
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LocalBroadcastManager.getInstance(SettingsBaseActivity.this).sendBroadcast(new Intent("com.quarero.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE"));
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens the shared Wi-Fi dialog pre-filled with the current SSID; the password argument is
     * null. A null listener means neither button reports anything.
     */
    protected void showWifiInputDialog(String action, String ssidDefault, String accepted, final WifiInputListener listener) {
        DrWifiSettingDialog dialog = new DrWifiSettingDialog(
                this,
                action,
                ssidDefault,
                null,
                accepted,
                getString(R.string.dialog_cancel),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        if (listener != null) {
                            listener.onCancel(dialog);
                        }
                    }
                },
                getString(R.string.dialog_modify),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        // An empty name is refused with a toast and the listener is not told; only
                        // non-empty input reaches onConfirm.
                        if (TextUtils.isEmpty(input)) {
                            toast(getString(R.string.setting_wifi_ssid_empty_note));
                        } else if (listener != null) {
                            listener.onConfirm(dialog, input);
                        }
                    }
                }
        );
        dialog.setEditAcceptedByCharNum();
        dialog.show();
    }

    /**
     * Same dialog in password form: the SSID argument is null and pwdDefault fills the field.
     */
    protected void showPwdInputDialog(String action, String pwdDefault, final WifiInputListener listener) {

        DrWifiSettingDialog dialog = new DrWifiSettingDialog(
                this,
                action,
                null,
                pwdDefault,
                null,
                getString(R.string.dialog_cancel),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        if (listener != null) {
                            listener.onCancel(dialog);
                        }
                    }
                },
                getString(R.string.dialog_modify),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {

                        if (TextUtils.isEmpty(input)) {
                            toast(getString(R.string.setting_wifi_pwd_empty_note));
                        } else if (input.length() < 8) {
                            toast(getString(R.string.setting_input_new_pwd_not_enough));
                        } else if (listener != null) {
                            listener.onConfirm(dialog, input);
                        }
                    }
                }
        );
        dialog.setEditAcceptedByCharNum();
        dialog.show();
    }

    /**
     * Confirms on every selection change and passes checkedId as the RadioGroup reports it. The
     * listener is not null-checked, so it must be given.
     */
    public void showRadioGroupDialog(String action, List<String> accepted, int selected, final RadioGroupListener listener) {
        final TimaRadioGroupDialog dialog =
                new TimaRadioGroupDialog(this, action, accepted, selected);
        dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                listener.onConfirm(dialog, checkedId);
            }
        });
        dialog.show();
    }

    /**
     * Fills the page from the device; onCreate calls it once, after the config is loaded.
     */
    protected abstract void onRefresh();

    /**
     * Caller's handler for the two text dialogs; onConfirm only receives input that passed the
     * checks above.
     */
    public interface WifiInputListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog, String input);
    }

    /**
     * A non-static inner class, so instances are created from within an activity instance.
     * onCancel dismisses by default, so only onConfirm must be written.
     */
    public abstract class RadioGroupListener {

        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        public abstract void onConfirm(DialogInterface dialog, int selected);
    }
}
