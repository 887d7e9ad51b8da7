/*
 * Shows the plugin entries stored on the device as a list and lets the user add, inspect and
 * delete them. Every change goes through refreshPluginList, which reloads the mappings from
 * PluginManage and rebuilds the adapter. After a local change the screen also calls
 * PluginManage.getAndSyncPluginByServer and sends a local refresh broadcast. Rows whose code is
 * "2000" use a short layout; all others use a longer one with identification code, Wi-Fi SSID and
 * password. The screen listens to the same broadcast so changes made elsewhere refresh the list,
 * but it skips broadcasts it sent itself.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.VtAddHelpDialog;
import com.quarero.carnet.m.main.app.main.function.home.activity.LoadDeviceActivity;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.List;

public class PluginManagerActivity extends BaseActivity {

    /**
     * refreshPluginList shows either emptyLayout or pluginListView, never both; addPluginLayout is
     * the overlay that holds the add menu.
     */
    private View emptyLayout, addPluginLayout;
    private ListView pluginListView;
    private PluginAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because its findViewById calls would otherwise
        // find nothing.
        setContentView(R.layout.activity_plugin_manager);
        initViews();
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.empty_rl);
        pluginListView = (ListView) findViewById(R.id.plugin_listView);
        addPluginLayout = findViewById(R.id.layout_hide_plugin_add);

        adapter = new PluginAdapter(this);
        pluginListView.setAdapter(adapter);

        refreshPluginList();

        // When no user is logged in, a sync dialog screen opens on top; it is started without a
        // request code, so its outcome never reaches onActivityResult.
        if (!UserManage.getInstance().isLogin()) {
            startActivity(new Intent(this, PluginSyncDialogActivity.class));
        }


        // Registered here and unregistered in onDestroy; the action string must match the one sent
        // from onActivityResult and deletePlugin.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.quarero.main.plugin.refresh.LOCAL_BROADCAST"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) is handled, whatever the requestCode, so any child screen that
        // finishes with OK, such as LoadDeviceActivity started with 100, triggers a reload, a
        // server sync and a broadcast.
        switch (resultCode) {
            case -1:
                refreshPluginList();
                PluginManage.getAndSyncPluginByServer(this);
                Intent refreshIntent = new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST");
                // The flag marks the broadcast as coming from here, so this screen's own receiver
                // ignores it; the list has just been refreshed above.
                refreshIntent.putExtra("fromPluginManager", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
                break;
        }
    }

    /**
     * Refreshes the list when another part of the app announces a plugin change; a missing extra
     * reads as false, so broadcasts from other senders always refresh.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fromPluginManager = intent.getBooleanExtra("fromPluginManager", false);
            if (!fromPluginManager) {
                refreshPluginList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Reloads from PluginManage on every call instead of patching the adapter, so the list mirrors
     * stored state. Example: after the last entry is deleted, loadLocalMappings returns size 0,
     * the cleared adapter holds no rows and empty_rl is shown instead of the list.
     */
    private void refreshPluginList() {
        final List<MappingInfo> infoList = PluginManage.loadLocalMappings();
        adapter.clear();
        if (infoList.size() > 0) {
            adapter.addAll(infoList);
            emptyLayout.setVisibility(View.GONE);
            pluginListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            pluginListView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds MappingInfo entries to two row layouts; each row caches its holder in its tag, so
     * recycled rows skip the findViewById lookups.
     */
    class PluginAdapter extends ArrayAdapter<MappingInfo> {

        private LayoutInflater inflater;

        public PluginAdapter(@NonNull Context context) {
            // Resource id 0 is never inflated, because getView is overridden and inflates its own
            // layouts.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            MappingInfo info = getItem(position);
            if (info == null) return 0;
            return "2000".equals(info.code) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 1:
                    // Type 1 rows fill only the name, delete button and version fields; the other
                    // holder fields stay null for this type.
                    PluginItemHolder holder1 = null;
                    if (convertView == null) {
                        // 如果view为空，则创建一个新的view
                        convertView = inflater.inflate(R.layout.plugin_item_vt, parent, false);
                        holder1 = new PluginItemHolder();
                        holder1.nameText = (TextView) convertView.findViewById(R.id.plugin_name_tx);
                        holder1.deleteButton = (ImageView) convertView.findViewById(R.id.delete_plugin_btn);
                        holder1.versionText = (TextView) convertView.findViewById(R.id.plugin_version_tx);
                        convertView.setTag(holder1);
                    } else {
                        // 如果view不为空，则取出存储的view的标记
                        holder1 = (PluginItemHolder) convertView.getTag();
                    }
                    // A null item leaves the row as it was inflated or last bound.
                    if (getItem(position) == null) break;
                    final MappingInfo info = getItem(position);
                    if (info != null) {
                        final String code = info.code;
                        holder1.nameText.setText(info.showName);
                        // Listeners are set again on every bind because the row may be recycled
                        // from another item; the closure captures this item's code.
                        holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePlugin(code, info);
                            }
                        });
                        holder1.versionText.setText(PluginManage.getPluginVersion(code));
                    }
                    break;
                default:
                    PluginItemHolder holder0 = null;
                    if (convertView == null) {
                        // 如果view为空，则创建一个新的view
                        convertView = inflater.inflate(R.layout.plugin_item, parent, false);
                        holder0 = new PluginItemHolder();
                        holder0.nameText = (TextView) convertView.findViewById(R.id.plugin_name_tx);
                        holder0.identificationText = (TextView) convertView.findViewById(R.id.identification_code_tx);
                        holder0.deleteButton = (ImageView) convertView.findViewById(R.id.delete_plugin_btn);
                        holder0.codeText = (TextView) convertView.findViewById(R.id.tvPluginCode);
                        holder0.wifiSsidText = (TextView) convertView.findViewById(R.id.tvWifiSsid);
                        holder0.wifiPwdText = (TextView) convertView.findViewById(R.id.tvWifiPwd);
                        // The password starts masked on every freshly inflated row.
                        holder0.wifiPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        holder0.pwdToggleIcon = (ImageView) convertView.findViewById(R.id.ivPwdShowAndHide);
                        holder0.copyIdentifyIcon = (ImageView) convertView.findViewById(R.id.ivIdentifyCopy);
                        holder0.versionText = (TextView) convertView.findViewById(R.id.plugin_version_tx);
                        holder0.codeLayout = convertView.findViewById(R.id.plugin_code_layout);
                        holder0.wifiLayout = convertView.findViewById(R.id.rlWifi);
                        holder0.identifyLayout = convertView.findViewById(R.id.identify_layout);
                        convertView.setTag(holder0);
                    } else {
                        // 如果view不为空，则取出存储的view的标记
                        holder0 = (PluginItemHolder) convertView.getTag();
                    }

                    if (getItem(position) == null) break;
                    final MappingInfo info0 = getItem(position);
                    if (info0 != null) {
                        holder0.identificationText.setText(info0.identificationCode);
                        final String code = info0.code;
                        holder0.nameText.setText(info0.showName);
                        holder0.codeText.setText(code);
                        holder0.wifiSsidText.setText(info0.wifiSsid);
                        holder0.wifiPwdText.setText(info0.wifiPassword);

                        holder0.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePlugin(code, info0);
                            }
                        });
                        // The reveal and copy icons are hidden when their value is null or empty,
                        // since there is nothing to reveal or copy.
                        holder0.pwdToggleIcon.setVisibility(TextUtils.isEmpty(info0.wifiPassword) ? View.GONE : View.VISIBLE);
                        holder0.copyIdentifyIcon.setVisibility(TextUtils.isEmpty(info0.identificationCode) ? View.GONE : View.VISIBLE);
                        // Tapping the password text copies it even while it is masked.
                        holder0.wifiPwdText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyText(info0.wifiPassword);
                            }
                        });

                        // A final copy of the holder lets the anonymous listener reach this row's
                        // views.
                        final PluginItemHolder itemHolder = holder0;
                        holder0.pwdToggleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // passwordVisible is one activity field shared by every row, so
                                // each tap flips it from whatever state the previous tap on any
                                // row left.
                                passwordVisible = !passwordVisible;
                                itemHolder.pwdToggleIcon.setImageResource(passwordVisible ? R.drawable.password_show : R.drawable.password_hide);
                                itemHolder.wifiPwdText.setInputType(passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }
                        });
                        holder0.copyIdentifyIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyText(info0.identificationCode);
                            }
                        });
                        holder0.versionText.setText(PluginManage.getPluginVersion(code));
                    }
                    break;
            }
            return convertView;

        }
    }

    class PluginItemHolder {
        TextView nameText;
        TextView identificationText;
        ImageView deleteButton;
        TextView codeText;
        TextView wifiSsidText;
        TextView wifiPwdText;
        ImageView pwdToggleIcon;
        ImageView copyIdentifyIcon;
        TextView versionText;
        View codeLayout, wifiLayout, identifyLayout;
    }

    @Override
    public void onBackPressed() {
        // Reports OK whichever way the screen is left, so the caller always receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void clickBack(View v) {
        // Same RESULT_OK as onBackPressed, for the layout's back button.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * One reveal state for the Wi-Fi password toggles of all rows; it starts false, matching the
     * masked input type set when a row is inflated.
     */
    private boolean passwordVisible;


    /**
     * Scans the stored mappings for code "2000". If one exists, the menu is skipped and
     * LoadDeviceActivity opens directly with request code 100. Otherwise the menu is shown, and it
     * also offers activating code "2000" through showBindDialog.
     */
    public void clickAddPlugin(View v) {

        boolean dvrExist = false;
        for (MappingInfo info : PluginManage.loadLocalMappings()) {
            if ("2000".equals(info.code)) {
                dvrExist = true;
                break;
            }
        }
        if (dvrExist) {
            startActivityForResult(new Intent(this, LoadDeviceActivity.class), 100);
        } else {
            showAddPluginMenu();
        }
    }

    /**
     * Shows the overlay and sets its listeners each time it opens; setting a listener replaces the
     * earlier one, so they do not stack. Tapping the overlay itself, the same view as
     * addPluginLayout, hides it.
     */
    private void showAddPluginMenu() {
        addPluginLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_hide_plugin_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPluginLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_add_dvr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PluginManagerActivity.this, LoadDeviceActivity.class);
                startActivityForResult(intent, 100);
                addPluginLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_add_csr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBindDialog();
                addPluginLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first listener only closes the dialog; the second activates code "2000", reloads the
     * list and syncs with the server. No refresh broadcast is sent on this path.
     */
    private void showBindDialog() {
        new VtAddHelpDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                PluginManage.activePluginByCode(PluginManagerActivity.this, "2000");
                refreshPluginList();
                PluginManage.getAndSyncPluginByServer(PluginManagerActivity.this);
            }
        }).show();
    }

    /**
     * Asks for confirmation first, and nothing is removed if the user cancels. code must be
     * non-null, since equals is called on it below.
     */
    public void deletePlugin(final String code, final MappingInfo info) {
        // 弹出提示
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this).setMsg(R.string.prompt_delete_plugin)
                .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the entry keyed by code from the SPUtils "Plugin" store and from
                        // the "dr_wifi" preferences before the reload; apply writes to disk later,
                        // but the in-memory preferences change at once.
                        SPUtils.getInstance("Plugin").remove(code);
                        getSharedPreferences("dr_wifi", MODE_PRIVATE).edit().remove(code).apply();
                        refreshPluginList();

                        PluginManage.getAndSyncPluginByServer(PluginManagerActivity.this);
                        // The remembered last_dr_code_sp value is cleared only when it names the
                        // deleted code.
                        if (code.equals(SPUtils.getInstance().getString("last_dr_code_sp", ""))) {
                            SPUtils.getInstance().remove("last_dr_code_sp");
                        }
                        dialog.dismiss();
                        // disConnect is called after every confirmed delete, whatever the code.
                        DrHelper.get().disConnect();
                        Intent intent = new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST");
                        // Flagged so this screen's receiver skips a change it has already shown.
                        intent.putExtra("fromPluginManager", true);
                        LocalBroadcastManager.getInstance(PluginManagerActivity.this).sendBroadcast(intent);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Puts the text on the system clipboard as plain text under the label "label", then confirms
     * with a toast.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(this, "复制成功");
    }
}
