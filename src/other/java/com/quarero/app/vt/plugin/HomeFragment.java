/*
 * Home screen fragment with tiles for music playback, navigation, video, a phone entry and four
 * quick-dial slots, all routed through onClick. Music title and play state come from Player on
 * each resume and from a broadcast receiver that is registered in onCreate and unregistered in
 * onDestroy. Quick-dial slots are reloaded through CallHelper on each resume: an empty slot opens
 * a contact picker, and a filled one dials. Actions that need runtime permissions use
 * LitePermissions request codes 1 to 3, and onRequestPermissionsResult repeats the pending action.
 * Whether the navigation message dialog was showing is saved in "isShow" and acted on after
 * recreation.
 */
package com.quarero.app.vt.plugin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.vt.plugin.actions.AppManager;
import com.quarero.app.vt.plugin.actions.CallHelper;
import com.quarero.app.vt.plugin.actions.NaviSelector;
import com.quarero.app.vt.plugin.view.MarqueeTextView;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.kit.DrActionKit;

import java.util.List;
import java.util.Locale;

import net.wequick.small.Small;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private PlayReceiver playReceiver;
    private Context context;
    private TextView musicLabel;
    private TextView naviLabel;
    private TextView phoneLabel;
    private MarqueeTextView musicName;
    private ImageView musicPlayButton;
    private ImageView musicPrevButton;
    private ImageView musicNextButton;
    private ImageView naviIcon;
    private RelativeLayout musicLayout;
    private RelativeLayout naviLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout quick1Layout;
    private RelativeLayout quick2Layout;
    private RelativeLayout quick3Layout;
    private RelativeLayout quick4Layout;
    private TextView quick1Text;
    private TextView quick2Text;
    private TextView quick3Text;
    private TextView quick4Text;
    private ImageView quick1Icon;
    private ImageView quick2Icon;
    private ImageView quick3Icon;
    private ImageView quick4Icon;
    /**
     * Name and number pairs for slots 1 to 4 stay null until CallHelper reports them. A slot
     * counts as filled only when both its name and its number are non-empty.
     */
    private String quick1Name = null;
    private String quick1Number = null;
    private String quick2Name = null;
    private String quick2Number = null;
    private String quick3Name = null;
    private String quick3Number = null;
    private String quick4Name = null;
    private String quick4Number = null;

    /**
     * Slot (1 to 4) of the last quick-dial tap. It is kept so the permission callback can retry
     * onQuickDial on the same slot.
     */
    private int pendingQuickIndex;
    /**
     * All three permissions are checked together before the phone screen opens, under request code
     * 3.
     */
    private String[] dialPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE
    };
    /**
     * True only when the restored state recorded the navigation dialog as showing. It is consumed
     * in bindListeners.
     */
    private boolean naviShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is captured here and used for every later Small, CallHelper and
        // NaviSelector call. registerPlayReceiver also calls getActivity(), so it must run while
        // the fragment is attached.
        context = getActivity();
        registerPlayReceiver();

        // "isShow" is written in onSaveInstanceState from NaviSelector's dialog state. A fresh
        // start has no bundle and yields false.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isShow")) {
            naviShown = true;
        } else {
            naviShown = false;
        }
        DrActionKit.recordActionMonitorVt(ActionEvent.MIRROR_PLUGIN_LAUNCH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The view fields must be assigned here, before onViewCreated calls bindListeners on them.
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    private void bindViews(View root) {
        musicLayout = (RelativeLayout) root.findViewById(R.id.rlMusic);
        musicLabel = (TextView) root.findViewById(R.id.tvMusic);
        musicName = (MarqueeTextView) root.findViewById(R.id.tvMusicName);
        musicPlayButton = (ImageView) root.findViewById(R.id.ivMusicPlay);
        musicPrevButton = (ImageView) root.findViewById(R.id.ivMusicPrev);
        musicNextButton = (ImageView) root.findViewById(R.id.ivMusicNext);
        naviIcon = (ImageView) root.findViewById(R.id.ivNavi);
        naviLabel = (TextView) root.findViewById(R.id.tvNavi);
        naviLayout = (RelativeLayout) root.findViewById(R.id.rlNavi);
        videoLayout = (RelativeLayout) root.findViewById(R.id.rlVideo);
        phoneLayout = (RelativeLayout) root.findViewById(R.id.rlPhone);
        phoneLabel = (TextView) root.findViewById(R.id.tvPhone);
        quick1Layout = (RelativeLayout) root.findViewById(R.id.rlPhoneQuick1);
        quick1Text = (TextView) root.findViewById(R.id.tvPhoneQuick1);
        quick1Icon = (ImageView) root.findViewById(R.id.ivPhoneQuick1);
        quick2Layout = (RelativeLayout) root.findViewById(R.id.rlPhoneQuick2);
        quick2Text = (TextView) root.findViewById(R.id.tvPhoneQuick2);
        quick2Icon = (ImageView) root.findViewById(R.id.ivPhoneQuick2);
        quick3Layout = (RelativeLayout) root.findViewById(R.id.rlPhoneQuick3);
        quick3Text = (TextView) root.findViewById(R.id.tvPhoneQuick3);
        quick3Icon = (ImageView) root.findViewById(R.id.ivPhoneQuick3);
        quick4Layout = (RelativeLayout) root.findViewById(R.id.rlPhoneQuick4);
        quick4Text = (TextView) root.findViewById(R.id.tvPhoneQuick4);
        quick4Icon = (ImageView) root.findViewById(R.id.ivPhoneQuick4);
    }

    private void bindListeners() {
        musicLayout.setOnClickListener(this);
        musicLabel.setOnClickListener(this);
        musicPlayButton.setOnClickListener(this);
        musicPrevButton.setOnClickListener(this);
        musicNextButton.setOnClickListener(this);
        naviLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        phoneLabel.setOnClickListener(this);
        quick1Layout.setOnClickListener(this);
        quick1Icon.setOnClickListener(this);
        quick2Layout.setOnClickListener(this);
        quick2Icon.setOnClickListener(this);
        quick3Layout.setOnClickListener(this);
        quick3Icon.setOnClickListener(this);
        quick4Layout.setOnClickListener(this);
        quick4Icon.setOnClickListener(this);

        // The callback updates the navigation tile's icon and label whenever an app is chosen.
        // Init runs before the restored-state check below, so a repeated navigate call already has
        // this listener in place.
        NaviSelector.getInstance().init(context, new NaviSelector.OnNaviSelectedListener() {

            @Override
            public void onSelected(ResolveInfo appInfo) {
                showNaviApp(appInfo);
            }
        });

        if (naviShown) {
            NaviSelector.getInstance().navigate(context);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Slots are reloaded on every resume, so an assignment made in the contact picker appears
        // when the user returns.
        refreshQuickDials();
        // Title and play/pause icon are read straight from Player instead of waiting for the next
        // broadcast.
        musicName.setText(Player.getInstance().getCurrentPlayName(getActivity()));
        Player.getInstance().playStateView(musicPlayButton, R.drawable.play, R.drawable.pause);
        DrActionKit.recordPageEnter(ActionEvent.T_P_CAR_MACHINE_SCREENING);
    }

    @Override
    public void onPause() {
        super.onPause();
        DrActionKit.recordPageExit(ActionEvent.T_P_CAR_MACHINE_SCREENING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is recorded before super so onCreate can read it from the restored bundle.
        outState.putBoolean("isShow", NaviSelector.getInstance().isMsgDialogShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the same activity that registered it in onCreate.
        if (playReceiver != null) {
            getActivity().unregisterReceiver(playReceiver);
        }
        // NaviSelector's message dialog is closed here; its showing state was captured earlier by
        // onSaveInstanceState if the fragment was being recreated.
        NaviSelector.getInstance().dismissMsgDialog();
    }

    @Override
    public void onClick(View v) {
        // Each tile and its label or icon share a case, so tapping either one triggers the same
        // action.
        switch (v.getId()) {
            case R.id.rlMusic:
            case R.id.tvMusic:
                Small.openUri("qqmusic/main", context);
                DrActionKit.recordActionMonitorVt(ActionEvent.E_QQMUSIC_BUTTON);
                break;
            case R.id.ivMusicPlay:
                Player.getInstance().play(getActivity(), musicPlayButton, R.drawable.play, R.drawable.pause);
                DrActionKit.recordActionMonitorVt(ActionEvent.E_QQMUSIC_PLAY_BUTTON);
                break;
            case R.id.ivMusicPrev:
                Player.getInstance().pre(getActivity());
                DrActionKit.recordActionMonitorVt(ActionEvent.E_QQMUSIC_PLAY_PREVIOUS);
                break;
            case R.id.ivMusicNext:
                Player.getInstance().next(getActivity());
                DrActionKit.recordActionMonitorVt(ActionEvent.E_QQMUSIC_PLAY_NEXT);
                break;
            case R.id.rlNavi:
                DrActionKit.recordActionMonitorVt(ActionEvent.USE_NAVI);

                NaviSelector.getInstance().navigate(context);
                DrActionKit.recordActionMonitorVt(ActionEvent.E_GAODE_MAP_BUTTON);
                break;
            case R.id.rlVideo:
                DrActionKit.recordActionMonitorVt(ActionEvent.PLAY_VEDIO);
                DrActionKit.recordActionMonitorVt(ActionEvent.E_VIDEO_BUTTON);
                Small.openUri("video/main", context);
                break;
            case R.id.rlPhone:
            case R.id.tvPhone:
                DrActionKit.recordActionMonitorVt(ActionEvent.E_PHONE_BUTTON);
                // When the check returns false, the phone screen opens only later, from case 3 of
                // onRequestPermissionsResult.
                if (LitePermissions.hasPermissions(this, 3, dialPermissions)) {
                    Small.openUri("phone/main", context);
                }

                break;
            case R.id.rlPhoneQuick1:
            case R.id.ivPhoneQuick1:
                onQuickDial(1);
                break;
            case R.id.rlPhoneQuick2:
            case R.id.ivPhoneQuick2:
                onQuickDial(2);
                break;
            case R.id.rlPhoneQuick3:
            case R.id.ivPhoneQuick3:
                onQuickDial(3);
                break;
            case R.id.rlPhoneQuick4:
            case R.id.ivPhoneQuick4:
                onQuickDial(4);
                break;
        }
    }

    /**
     * Called from the NaviSelector callback to show the chosen app's icon and label on the
     * navigation tile.
     */
    private void showNaviApp(ResolveInfo appInfo) {
        AppManager.loadAppIcon(context, appInfo, naviIcon);
        naviLabel.setText(AppManager.getAppLabel(context, appInfo));
    }

    /**
     * The four slots are loaded through one CallHelper, each callback filling that slot's fields.
     * The blocks below then read the fields to choose each slot's icon and text.
     */
    private void refreshQuickDials() {
        CallHelper callHelper = new CallHelper();
        callHelper.loadCallSetting(1, new CallHelper.OnCallSettingListener() {
            @Override
            public void onCallSetting(String name, String number) {
                quick1Name = name;
                quick1Number = number;
            }

        });
        callHelper.loadCallSetting(2, new CallHelper.OnCallSettingListener() {
            @Override
            public void onCallSetting(String name, String number) {
                quick2Name = name;
                quick2Number = number;

            }
        });
        callHelper.loadCallSetting(3, new CallHelper.OnCallSettingListener() {
            @Override
            public void onCallSetting(String name, String number) {
                quick3Name = name;
                quick3Number = number;

            }
        });
        callHelper.loadCallSetting(4, new CallHelper.OnCallSettingListener() {
            @Override
            public void onCallSetting(String name, String number) {
                quick4Name = name;
                quick4Number = number;
            }
        });

        // Example: name "Home" with an empty number still counts as unset, so the slot shows the
        // add icon and the R.string.number1 label.
        if (TextUtils.isEmpty(quick1Name) || TextUtils.isEmpty(quick1Number)) {
            quick1Icon.setImageResource(R.drawable.home_tel_add_selector);
            quick1Text.setText(R.string.number1);
        } else {
            quick1Icon.setImageResource(R.drawable.home_tel_selector);
            quick1Text.setText(quick1Name);
        }

        if (TextUtils.isEmpty(quick2Name) || TextUtils.isEmpty(quick2Number)) {
            quick2Icon.setImageResource(R.drawable.home_tel_add_selector);
            quick2Text.setText(R.string.number2);
        } else {
            quick2Icon.setImageResource(R.drawable.home_tel_selector);
            quick2Text.setText(quick2Name);
        }

        if (TextUtils.isEmpty(quick3Name) || TextUtils.isEmpty(quick3Number)) {
            quick3Icon.setImageResource(R.drawable.home_tel_add_selector);
            quick3Text.setText(R.string.number3);
        } else {
            quick3Icon.setImageResource(R.drawable.home_tel_selector);
            quick3Text.setText(quick3Name);
        }

        if (TextUtils.isEmpty(quick4Name) || TextUtils.isEmpty(quick4Number)) {
            quick4Icon.setImageResource(R.drawable.home_tel_add_selector);
            quick4Text.setText(R.string.number4);
        } else {
            quick4Icon.setImageResource(R.drawable.home_tel_selector);
            quick4Text.setText(quick4Name);
        }
    }

    /**
     * The index is stored before branching so a permission grant can re-enter here with the same
     * slot. An empty slot opens the picker; a filled slot records USE_QUICKDIAL and dials. Any
     * other value falls into default and does nothing.
     */
    private void onQuickDial(int which) {
        pendingQuickIndex = which;

        switch (which) {
            case 1:
                if (TextUtils.isEmpty(quick1Name) || TextUtils.isEmpty(quick1Number)) {
                    selectContact(which);
                } else {
                    DrActionKit.recordActionMonitorVt(ActionEvent.USE_QUICKDIAL);
                    dialNumber(quick1Number);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(quick2Name) || TextUtils.isEmpty(quick2Number)) {
                    selectContact(which);
                } else {
                    DrActionKit.recordActionMonitorVt(ActionEvent.USE_QUICKDIAL);
                    dialNumber(quick2Number);
                }
                break;
            case 3:
                if (TextUtils.isEmpty(quick3Name) || TextUtils.isEmpty(quick3Number)) {
                    selectContact(which);
                } else {
                    DrActionKit.recordActionMonitorVt(ActionEvent.USE_QUICKDIAL);
                    dialNumber(quick3Number);
                }
                break;
            case 4:
                if (TextUtils.isEmpty(quick4Name) || TextUtils.isEmpty(quick4Number)) {
                    selectContact(which);
                } else {
                    DrActionKit.recordActionMonitorVt(ActionEvent.USE_QUICKDIAL);
                    dialNumber(quick4Number);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 1. Locale.US keeps the number in ASCII digits, so which = 3 yields
     * "phone/select?order=3".
     */
    private void selectContact(int which) {
        DrActionKit.recordActionMonitorVt(ActionEvent.E_INSERT_PHONE_NUMBER);
        if (LitePermissions.hasPermissions(this,
                1, new String[]{Manifest.permission.READ_CONTACTS})) {
            Small.openUri(String.format(Locale.US, "phone/select?order=%d", which), context);
        }
    }

    /**
     * Request code 2. Only CALL_PHONE is checked here, unlike the three permissions checked for
     * the phone tile.
     */
    private void dialNumber(String number) {
        if (LitePermissions.hasPermissions(this,
                2, new String[]{Manifest.permission.CALL_PHONE})) {
            CallHelper.dial(context, number);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When hasForeverDenied is false, codes 1 and 2 both call onQuickDial again with
        // pendingQuickIndex, which re-checks the slot and the permission; code 3 opens the phone
        // screen. When it is true, a short toast is shown instead and nothing is retried.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode, List<String> perms, boolean hasForeverDenied) {
                        if (!hasForeverDenied) {
                            // request codes: 1 select contact, 2 dial, 3 open phone
                            switch (requestCode) {
                                case 1:
                                    onQuickDial(pendingQuickIndex);
                                    break;
                                case 2:
                                    onQuickDial(pendingQuickIndex);
                                    break;
                                case 3:
                                    Small.openUri("phone/main", context);
                                    break;
                            }
                        } else {
                            Toast.makeText(getContext(), "缺少相关权限，操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Called from onCreate. The action string must match the one checked in
     * PlayReceiver.onReceive.
     */
    public void registerPlayReceiver() {
        playReceiver = new PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.carnet.m.vt.qqmusic.PlayReceiver");
        getActivity().registerReceiver(playReceiver, intentFilter);
    }

    /**
     * Inner class, so it updates this fragment's musicName and musicPlayButton directly. Other
     * values of "what" and "arg1" are ignored.
     */
    public class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quarero.carnet.m.vt.qqmusic.PlayReceiver")) {
                // Missing extras read as 0, which matches none of the branches below.
                int what = intent.getIntExtra("what", 0);
                int arg1 = intent.getIntExtra("arg1", 0);
                int arg2 = intent.getIntExtra("arg2", 0);
                String message = intent.getStringExtra("arg3");
                if (what == 11) {
                    // The title is refreshed only for this exact pair of values, arg1 1 and arg2
                    // 0.
                    if (arg1 == 1 && arg2 == 0) {
                        String currentPlay = Player.getInstance().getCurrentPlayName(getActivity());
                        musicName.setText(currentPlay);
                    }
                } else if (what == 13) {//音乐状态回调
                    // The button shows the action available next: pause while playing and play
                    // while paused. Code 1003 also refreshes the title.
                    if (arg1 == 1001) {//播放
                        musicPlayButton.setImageResource(R.drawable.pause);
                    } else if (arg1 == 1002) {//暂停
                        musicPlayButton.setImageResource(R.drawable.play);
                    } else if (arg1 == 1003) {
                        musicPlayButton.setImageResource(R.drawable.pause);
                        musicName.setText(Player.getInstance().getCurrentPlayName(getActivity()));
                    }
                }
            }
        }
    }

}
