/*
 * Runs the home screen as a fragment with tiles for music, navigation, video, the phone app and
 * four quick-dial slots. onCreate stores the activity as context, registers PlayReceiver and
 * restores whether the no-navigation dialog was showing; onCreateView looks up the views, and
 * onViewCreated makes this fragment their click listener and asks NaviPresenter for a navigation
 * app to show. Each onResume reloads the four quick-dial name and number pairs from PhoneManager
 * and syncs the track name and play button with Player. Clicks that need runtime permissions go
 * through LitePermissions with one of three request codes, and onRequestPermissionsResult uses
 * that code plus currentOrder to resume the interrupted action.
 */
package com.quarero.app.vt.plugin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.app.vt.phone.ContactSelectActivity;
import com.quarero.app.vt.phone.MainPhoneActivity;
import com.quarero.app.vt.plugin.presenter.AppManager;
import com.quarero.app.vt.plugin.presenter.NaviPresenter;
import com.quarero.app.vt.plugin.presenter.PhoneManager;
import com.quarero.app.vt.plugin.view.MarqueeTextView;
import com.quarero.app.vt.qqmusic.AgencyActivity;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.video.MainVideoActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.litepermissions.LitePermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";
    /**
     * Request codes passed to LitePermissions; onRequestPermissionsResult switches on them to
     * decide what to resume. 1 comes from opening the contact picker, 2 from dialing a quick slot
     * and 3 from the phone tile.
     */
    private static final int REQUEST_TYPE_EDIT_PHONE = 1;
    private static final int REQUEST_TYPE_QUICK_PHONE = 2;
    private static final int REQUEST_TYPE_PHONE = 3;
    private ImageView naviIcon;
    private TextView naviLabel;
    private ImageView imagePhoneQuick1;
    private ImageView imagePhoneQuick2;
    private ImageView imagePhoneQuick3;
    private ImageView imagePhoneQuick4;
    private TextView textPhone;
    private TextView textPhoneQuick1;
    private TextView textPhoneQuick2;
    private TextView textPhoneQuick3;
    private TextView textPhoneQuick4;
    /**
     * Set in onCreate from the saved "isShow" flag and read once in bindClickListeners.
     */
    private boolean showNaviDialog;
    /**
     * The hosting activity, captured in onCreate, which runs before onCreateView and
     * onViewCreated, so bindClickListeners and the click handlers can rely on it.
     */
    private Context context;
    private RelativeLayout layoutPhone;
    private RelativeLayout layoutPhoneQuick1;
    private RelativeLayout layoutPhoneQuick2;
    private RelativeLayout layoutPhoneQuick3;
    private RelativeLayout layoutPhoneQuick4;
    private RelativeLayout layoutNavi;
    private RelativeLayout layoutVideo;
    /**
     * Name and number for quick slots 1 to 4, filled by PhoneManager listeners in
     * refreshQuickSlots. A slot counts as set only when both its name and number are non-empty;
     * null, the constructor's starting value, counts as empty.
     */
    private String quickName1, quickNumber1, quickName2, quickNumber2, quickName3, quickNumber3, quickName4, quickNumber4;
    private RelativeLayout layoutMusic;
    private TextView textMusic;
    private ImageView musicPlayButton;
    private ImageView musicNextButton;
    private ImageView musicPrevButton;
    private MarqueeTextView musicNameView;
    private PlayReceiver receiver;
    /**
     * Slot (1 to 4) of the latest quick-dial attempt, kept so a permission result can rerun
     * handleQuickDial for the same slot.
     */
    private int currentOrder;
    /**
     * All three must be held before the phone tile opens MainPhoneActivity; a permission result
     * with request code 3 opens it instead.
     */
    private String[] permissionExtras = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE};

    public HomeFragment() {
        quickName1 = null;
        quickNumber1 = null;
        quickName2 = null;
        quickNumber2 = null;
        quickName3 = null;
        quickNumber3 = null;
        quickName4 = null;
        quickNumber4 = null;
        showNaviDialog = false;
    }

    /**
     * Caches every view the fragment touches. onCreateView calls it before returning the view, so
     * the fields are filled before bindClickListeners and refreshQuickSlots use them.
     */
    private void initView(View view) {
        layoutMusic = (RelativeLayout) view.findViewById(R.id.rlMusic);
        textMusic = (TextView) view.findViewById(R.id.tvMusic);
        musicNameView = (MarqueeTextView) view.findViewById(R.id.tvMusicName);
        musicPlayButton = (ImageView) view.findViewById(R.id.ivMusicPlay);
        musicPrevButton = (ImageView) view.findViewById(R.id.ivMusicPrev);
        musicNextButton = (ImageView) view.findViewById(R.id.ivMusicNext);
        naviIcon = (ImageView) view.findViewById(R.id.ivNavi);
        naviLabel = (TextView) view.findViewById(R.id.tvNavi);
        layoutNavi = (RelativeLayout) view.findViewById(R.id.rlNavi);
        layoutVideo = (RelativeLayout) view.findViewById(R.id.rlVideo);
        layoutPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
        textPhone = (TextView) view.findViewById(R.id.tvPhone);
        layoutPhoneQuick1 = (RelativeLayout) view.findViewById(R.id.rlPhoneQuick1);
        textPhoneQuick1 = (TextView) view.findViewById(R.id.tvPhoneQuick1);
        imagePhoneQuick1 = (ImageView) view.findViewById(R.id.ivPhoneQuick1);
        layoutPhoneQuick2 = (RelativeLayout) view.findViewById(R.id.rlPhoneQuick2);
        textPhoneQuick2 = (TextView) view.findViewById(R.id.tvPhoneQuick2);
        imagePhoneQuick2 = (ImageView) view.findViewById(R.id.ivPhoneQuick2);
        layoutPhoneQuick3 = (RelativeLayout) view.findViewById(R.id.rlPhoneQuick3);
        textPhoneQuick3 = (TextView) view.findViewById(R.id.tvPhoneQuick3);
        imagePhoneQuick3 = (ImageView) view.findViewById(R.id.ivPhoneQuick3);
        layoutPhoneQuick4 = (RelativeLayout) view.findViewById(R.id.rlPhoneQuick4);
        textPhoneQuick4 = (TextView) view.findViewById(R.id.tvPhoneQuick4);
        imagePhoneQuick4 = (ImageView) view.findViewById(R.id.ivPhoneQuick4);
    }

    /**
     * Shows the icon and label of the navigation app that NaviPresenter reports to the listener
     * set up in bindClickListeners.
     */
    private void updateNaviItem(ResolveInfo resolveInfo) {
        AppManager.loadAppIcon(context, resolveInfo, naviIcon);
        naviLabel.setText(AppManager.getAppLabel(context, resolveInfo));
    }

    /**
     * Logs the click event first, then places the call only when LitePermissions reports
     * CALL_PHONE as held. Otherwise nothing is dialed here; a later permission result with code 2
     * reruns handleQuickDial for currentOrder.
     */
    private void dialNumber(String number) {
        MobclickAgent.onEvent(getActivity(), "click_dialing");
        if (LitePermissions.hasPermissions(this, REQUEST_TYPE_QUICK_PHONE, new String[]{Manifest.permission.CALL_PHONE})) {
            PhoneManager.callPhone(context, number);
        }
    }

    /**
     * Dials a set slot or opens the contact picker for an empty one. Example: tapping slot 3 with
     * name and number both filled dials quickNumber3; if either is empty or null,
     * openContactSelect(3) runs instead. An order outside 1 to 4 only updates currentOrder.
     */
    private void handleQuickDial(int order) {
        // Stored before branching so onRequestPermissionsResult can replay this same slot.
        currentOrder = order;
        switch (order) {
            case 1:
                if (!TextUtils.isEmpty(quickName1) && !TextUtils.isEmpty(quickNumber1)) {
                    dialNumber(quickNumber1);
                } else {
                    openContactSelect(order);
                }
                break;

            case 2:
                if (!TextUtils.isEmpty(quickName2) && !TextUtils.isEmpty(quickNumber2)) {
                    dialNumber(quickNumber2);
                } else {
                    openContactSelect(order);
                }
                break;

            case 3:
                if (!TextUtils.isEmpty(quickName3) && !TextUtils.isEmpty(quickNumber3)) {
                    dialNumber(quickNumber3);
                } else {
                    openContactSelect(order);
                }
                break;

            case 4:
                if (!TextUtils.isEmpty(quickName4) && !TextUtils.isEmpty(quickNumber4)) {
                    dialNumber(quickNumber4);
                } else {
                    openContactSelect(order);
                }
                break;
        }
    }

    /**
     * Launches ContactSelectActivity with the slot number in the "order" extra, but only when
     * READ_CONTACTS is held; the analytics event is sent either way. A permission result with code
     * 1 reruns handleQuickDial, which reopens the picker if the slot is still empty.
     */
    private void openContactSelect(int order) {
        MobclickAgent.onEvent(getActivity(), "click_insert_phone_number");
        if (LitePermissions.hasPermissions(this, REQUEST_TYPE_EDIT_PHONE, new String[]{Manifest.permission.READ_CONTACTS})) {
            Intent intent = new Intent(context, ContactSelectActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }

    /**
     * Asks PhoneManager for each of the four slots, then redraws every slot tile: a set slot shows
     * the call icon and its stored name, an empty one shows the add icon and its default label.
     */
    private void refreshQuickSlots() {
        // One PhoneManager instance serves all four lookups.
        final PhoneManager manager = new PhoneManager();
        manager.getCallSet(1, new PhoneManager.QuickPhoneGetListener() {
            @Override
            public void onGet(String name, String number) {
                quickName1 = name;
                quickNumber1 = number;
            }
        });
        manager.getCallSet(2, new PhoneManager.QuickPhoneGetListener() {
            @Override
            public void onGet(String name, String number) {
                quickName2 = name;
                quickNumber2 = number;
            }
        });
        manager.getCallSet(3, new PhoneManager.QuickPhoneGetListener() {
            @Override
            public void onGet(String name, String number) {
                quickName3 = name;
                quickNumber3 = number;
            }
        });
        manager.getCallSet(4, new PhoneManager.QuickPhoneGetListener() {
            @Override
            public void onGet(String name, String number) {
                quickName4 = name;
                quickNumber4 = number;
            }
        });
        // The tiles are drawn from the fields right after the four getCallSet calls, so they show
        // whatever the listeners have stored by this point.
        if (!TextUtils.isEmpty(quickName1) && !TextUtils.isEmpty(quickNumber1)) {
            imagePhoneQuick1.setImageResource(R.drawable.home_tel_selector);
            textPhoneQuick1.setText(quickName1);
        } else {
            imagePhoneQuick1.setImageResource(R.drawable.home_tel_add_selector);
            textPhoneQuick1.setText(R.string.number1);
        }
        if (!TextUtils.isEmpty(quickName2) && !TextUtils.isEmpty(quickNumber2)) {
            imagePhoneQuick2.setImageResource(R.drawable.home_tel_selector);
            textPhoneQuick2.setText(quickName2);
        } else {
            imagePhoneQuick2.setImageResource(R.drawable.home_tel_add_selector);
            textPhoneQuick2.setText(R.string.number2);
        }
        if (!TextUtils.isEmpty(quickName3) && !TextUtils.isEmpty(quickNumber3)) {
            imagePhoneQuick3.setImageResource(R.drawable.home_tel_selector);
            textPhoneQuick3.setText(quickName3);
        } else {
            imagePhoneQuick3.setImageResource(R.drawable.home_tel_add_selector);
            textPhoneQuick3.setText(R.string.number3);
        }
        if (!TextUtils.isEmpty(quickName4) && !TextUtils.isEmpty(quickNumber4)) {
            imagePhoneQuick4.setImageResource(R.drawable.home_tel_selector);
            textPhoneQuick4.setText(quickName4);
        } else {
            imagePhoneQuick4.setImageResource(R.drawable.home_tel_add_selector);
            textPhoneQuick4.setText(R.string.number4);
        }
    }

    /**
     * Routes every tile, label and music button to onClick, then asks NaviPresenter for a
     * navigation app and shows it when the listener fires. Runs from onViewCreated, after initView
     * has filled the fields and onCreate has set context and showNaviDialog.
     */
    private void bindClickListeners() {
        layoutMusic.setOnClickListener(this);
        textMusic.setOnClickListener(this);
        musicPlayButton.setOnClickListener(this);
        musicPrevButton.setOnClickListener(this);
        musicNextButton.setOnClickListener(this);
        layoutNavi.setOnClickListener(this);
        layoutVideo.setOnClickListener(this);
        layoutPhone.setOnClickListener(this);
        textPhone.setOnClickListener(this);
        layoutPhoneQuick1.setOnClickListener(this);
        imagePhoneQuick1.setOnClickListener(this);
        layoutPhoneQuick2.setOnClickListener(this);
        imagePhoneQuick2.setOnClickListener(this);
        layoutPhoneQuick3.setOnClickListener(this);
        imagePhoneQuick3.setOnClickListener(this);
        layoutPhoneQuick4.setOnClickListener(this);
        imagePhoneQuick4.setOnClickListener(this);
        NaviPresenter.getInstance().checkNavi(context, new NaviPresenter.NaviListener() {
            @Override
            public void onAddNavi(ResolveInfo info) {
                updateNaviItem(info);
            }
        });

        // Reopen the "no navigation app" dialog if it was showing before recreation
        if (showNaviDialog) {
            NaviPresenter.getInstance().clickNavi(context);
        }
    }

    /**
     * broadcast动态注册
     */
    public void broadCastReceiverRegister() {
        // The field keeps this instance so onDestroy can unregister the same receiver.
        receiver = new PlayReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the PlayReceiver action is in the filter, matching the check in onReceive.
        filter.addAction(PlayReceiver.ACTION);
        // 注册广播
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound here, once the view exists; this also starts the navigation lookup
        // and the possible dialog reopen.
        bindClickListeners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the receiver is registered and before the view callbacks, which all
        // use context or getActivity().
        context = getActivity();
        broadCastReceiverRegister();   //初始化广播
        // Reads the flag written by onSaveInstanceState; a first creation has no bundle, so the
        // dialog stays closed.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isShow")) {
            showNaviDialog = true;
        } else {
            showNaviDialog = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hands the raw result to LitePermissions, which calls back with the original request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode, List<String> deniedPerms, boolean beforeM) {
                        // When beforeM is false, each request code resumes its action: codes 1 and
                        // 2 both rerun handleQuickDial for currentOrder, which re-checks the slot
                        // and the permission it needs, and code 3 opens the phone app. When
                        // beforeM is true a short toast is shown instead.
                        if (!beforeM) {
                            switch (requestCode) {
                                case REQUEST_TYPE_EDIT_PHONE:
                                    handleQuickDial(currentOrder);
                                    break;

                                case REQUEST_TYPE_QUICK_PHONE:
                                    handleQuickDial(currentOrder);
                                    break;

                                case REQUEST_TYPE_PHONE:
                                    startActivity(new Intent(context, MainPhoneActivity.class));
                                    break;
                            }
                        } else {
                            Toast.makeText(getContext(),
                                    "\u7f3a\u5c11\u76f8\u5173\u6743\u9650\uff0c\u64cd\u4f5c\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves whether NaviPresenter's no-navigation dialog is up, under the "isShow" key that
        // onCreate reads back.
        savedInstanceState.putBoolean("isShow", NaviPresenter.getInstance().isNoNaviDialogShowing());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so slot tiles, track name and play button are
        // resynced with PhoneManager and Player each time.
        super.onResume();
        refreshQuickSlots();
        musicNameView.setText(Player.getInstance().getCurrentPlayName(getActivity()));
        // These drawables come from the com.quarero.app.dr.ark R class, not this module's R. The same
        // pair is used in onClick and PlayReceiver.
        Player.getInstance().playStateView(musicPlayButton, com.quarero.app.dr.ark.R.drawable.play,
                com.quarero.app.dr.ark.R.drawable.pause);
    }

    @Override
    public void onClick(View v) {
        // The layout and inner view of a tile share a branch, so tapping either does the same
        // thing.
        switch (v.getId()) {
            case R.id.rlPhone:
            case R.id.tvPhone:
                // The analytics event below is logged whether or not the permissions are held;
                // without them MainPhoneActivity opens only from the code-3 permission result.
                if (LitePermissions.hasPermissions(this, REQUEST_TYPE_PHONE, permissionExtras)) {
                    startActivity(new Intent(context, MainPhoneActivity.class));
                }
                MobclickAgent.onEvent(getActivity(), "click_phone");
                break;

            case R.id.rlPhoneQuick1:
            case R.id.ivPhoneQuick1:
                handleQuickDial(1);
                break;

            case R.id.rlPhoneQuick2:
            case R.id.ivPhoneQuick2:
                handleQuickDial(2);
                break;

            case R.id.rlPhoneQuick3:
            case R.id.ivPhoneQuick3:
                handleQuickDial(3);
                break;

            case R.id.rlPhoneQuick4:
            case R.id.ivPhoneQuick4:
                handleQuickDial(4);
                break;

            case R.id.rlVideo:
                startActivity(new Intent(context, MainVideoActivity.class));
                MobclickAgent.onEvent(getActivity(), "click_video");
                break;

            case R.id.rlMusic:
            case R.id.tvMusic:
                startActivity(new Intent(context, AgencyActivity.class));
                MobclickAgent.onEvent(getActivity(), "click_qqmusic");
                break;

            case R.id.ivMusicPlay:
                // Player is given the button along with the play and pause drawables, so it can
                // set the button's image itself.
                Player.getInstance().play(getActivity(), musicPlayButton, com.quarero.app.dr.ark.R.drawable.play,
                        com.quarero.app.dr.ark.R.drawable.pause);
                MobclickAgent.onEvent(getActivity(), "click_qqmusic_play");

                break;
            case R.id.ivMusicPrev:
                Player.getInstance().pre(getActivity());
                MobclickAgent.onEvent(getActivity(), "click_qqmusic_play_previous");
                break;
            case R.id.ivMusicNext:
                Player.getInstance().next(getActivity());
                MobclickAgent.onEvent(getActivity(), "click_qqmusic_play_next");
                break;

            case R.id.rlNavi:
                // Navigation is left to NaviPresenter, which also owns the no-navigation dialog
                // saved in onSaveInstanceState.
                NaviPresenter.getInstance().clickNavi(context);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from the activity it was registered with in onCreate, and asks
        // NaviPresenter to dismiss its no-navigation dialog.
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        NaviPresenter.getInstance().dismissNoNaviDialog();
    }

    /**
     * Non-static inner class, so it writes straight into this fragment's music views. The "what"
     * extra picks the kind of update and "arg1" and "arg2" refine it; missing int extras read as
     * 0, which matches no branch.
     */
    public class PlayReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.quarero.carnet.m.vt.qqmusic.PlayReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION)) {
                int what = intent.getIntExtra("what", 0);
                int arg1 = intent.getIntExtra("arg1", 0);
                int arg2 = intent.getIntExtra("arg2", 0);
                intent.getStringExtra("arg3");
                // For what 11, only arg1 1 with arg2 0 refreshes the track name; other
                // combinations change nothing.
                if (what == 11) {

                    if (arg1 == 1 && arg2 == 0) {
                        // 刷新界面
                        String name = Player.getInstance().getCurrentPlayName(getActivity());
                        musicNameView.setText(name);
                    }

                } else if (what == 13) {

                    // For what 13, arg1 1001 and 1003 set the pause drawable and 1002 the play
                    // drawable, the same pair onResume hands to Player; 1003 also refreshes the
                    // track name, and any other value changes nothing.
                    if (arg1 == 1001) {
                        musicPlayButton.setImageResource(com.quarero.app.dr.ark.R.drawable.pause);
                    } else if (arg1 == 1002) {
                        musicPlayButton.setImageResource(com.quarero.app.dr.ark.R.drawable.play);
                    } else if (arg1 == 1003) {
                        musicPlayButton.setImageResource(com.quarero.app.dr.ark.R.drawable.pause);
                        musicNameView.setText(Player.getInstance().getCurrentPlayName(getActivity()));
                    }
                }
            }

        }
    }

}
