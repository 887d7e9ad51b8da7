/*
 * Runs the music browsing screen that mirrors the phone's playlists through the QPlayAuto JNI
 * bridge. It binds PlayerService, passes that service and its own Handler to the Player singleton,
 * and holds Wi-Fi and multicast locks while open. Messages with what 1 reach parserMobileCommand,
 * which answers device-info requests, stores playlist pages in Player and refreshes the local,
 * rank or radio fragment. PlayReceiver turns playback broadcasts into play-button icons, list
 * refreshes and info strings sent back over JNI. Player.isMusicPage is cleared on create and on
 * new intent, and is checked on resume to close the screen.
 */
package com.quarero.app.vt.qqmusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoDeviceInfos;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoMobileDeviceInfos;
import com.quarero.app.vt.qqmusic.adapter.ViewPagerAdapter;
import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.app.vt.qqmusic.enums.PlayModeEnum;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.qqmusic.player.PlayerService;
import com.quarero.app.vt.qqmusic.util.LogUtil;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.VtBaseActivity;
import com.quarero.lib.qqmusic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends VtBaseActivity implements TabLayout.OnTabSelectedListener,
    ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Package-private; its localFragment, topFragment and radioFragment are addressed by tab
     * indexes 0, 1 and 2 throughout this class.
     */
    ViewPagerAdapter viewPagerAdapter;

    private Button prevBtn;
    private Button nextBtn;
    private ImageView playImg;
    private ImageView playMode;
    private RelativeLayout backRl;

    /**
     * Both locks are created and acquired in allowMulticast during onCreate and released in
     * onDestroy, which assumes they are non-null.
     */
    private WifiManager.MulticastLock multicastLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Set once binding completes and cleared when the service disconnects.
     */
    private PlayerService playerService;

    private PlayReceiver playReceiver;

    private final String TAG = "MainActivity";
    private final String PLAYER_TAG = "PlayerServiceTag";

    /**
     * Index of the page being viewed, updated by onPageSelected and onTabReselected; only the
     * error-103 branch reads it, whereas prev/next use Player.currentPlayTab.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // init must run first because setCurrentPlayTab and setCurrentPlayMode below use viewPager
        // and playMode.
        init();

        // Binding is asynchronous, so the handler reaches Player only in onServiceConnected; until
        // then no mobile commands are parsed here.
        bindService();
        allowMulticast();
        broadCastReceiverRegister();

        setCurrentPlayTab();
        setCurrentPlayMode();

        // Cleared so that onResume does not close a screen that has just been opened again.
        Player.getInstance().isMusicPage = false;

        Log.d(PLAYER_TAG, TAG + " onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Player.getInstance().isMusicPage = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resyncs the play button with Player each time the screen shows, then closes it if
        // DisconnectActivity.confirm has set isMusicPage.
        Player.getInstance().playStateView(playImg, R.drawable.play, R.drawable.pause);
        if (Player.getInstance().isMusicPage) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.prev_btn) {
            Player.getInstance().previous(this);

            // Redraws the list of the fragment whose index is Player.currentPlayTab after the
            // track change; any value outside 0 to 2 refreshes nothing.
            switch (Player.getInstance().currentPlayTab) {
                case 0:
                    viewPagerAdapter.localFragment.notifyListView();
                    break;
                case 1:
                    viewPagerAdapter.topFragment.notifyListView();
                    break;
                case 2:
                    viewPagerAdapter.radioFragment.notifyListView();
                    break;
            }
        } else if (v.getId() == R.id.next_btn) {
            Player.getInstance().nextPlay(this);

            switch (Player.getInstance().currentPlayTab) {
                case 0:
                    viewPagerAdapter.localFragment.notifyListView();
                    break;
                case 1:
                    viewPagerAdapter.topFragment.notifyListView();
                    break;
                case 2:
                    viewPagerAdapter.radioFragment.notifyListView();
                    break;
            }
        } else if (v.getId() == R.id.play_img) {
            // Player receives the button and both drawables so it can toggle the icon itself.
            Player.getInstance().playPause(this, playImg, R.drawable.play, R.drawable.pause);
        } else if (v.getId() == R.id.play_mode_img) {
            setPlayMode();
        } else if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab layout is already linked to the pager by setupWithViewPager; this also moves the
        // pager explicitly.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        // Only reselection updates currentTab here; ordinary selections reach it through
        // onPageSelected.
        currentTab = tab.getPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before broadCastReceiverRegister ran.
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
        }

        multicastLock.release();
        wifiLock.release();

        // Drops only this connection; a PlayerService also started with startService keeps running
        // after unbinding.
        unbindService(serviceConnection);
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        prevBtn = (Button) findViewById(R.id.prev_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);
        playImg = (ImageView) findViewById(R.id.play_img);
        playMode = (ImageView) findViewById(R.id.play_mode_img);
        backRl = (RelativeLayout) findViewById(R.id.back_rl);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(viewPagerAdapter);
        // With pages 0 to 2, a limit of 2 keeps every page within range of the current one, so no
        // fragment view is destroyed while the refresh calls target it off screen.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);

        setListener();
    }

    private void setListener() {
        prevBtn.setOnClickListener(this);
        playImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        playMode.setOnClickListener(this);
        backRl.setOnClickListener(this);
    }

    /**
     * true shows the pause icon and false shows the play icon, matching what playPause is given.
     */
    public void setPlay(boolean play) {
        if (play) {
            playImg.setImageResource(R.drawable.pause);
        } else {
            playImg.setImageResource(R.drawable.play);
        }
    }

    public void broadCastReceiverRegister() {
        playReceiver = new PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayReceiver.ACTION);
        // Unregistered in onDestroy; events with any other action never reach onReceive.
        registerReceiver(playReceiver, intentFilter);
    }

    /**
     * what is the command code, param is passed back unchanged in the device-info reply, and obj
     * is the command payload. Any exception, such as a cast failure when obj has an unexpected
     * type, is caught and printed so the handler keeps running.
     */
    private void parserMobileCommand(int what, int param, Object obj) {
        QPlayAutoArguments.ResponseMediaInfos mediaInfos;

        try {
            if (what == 1) {
                // Device-info request: the reply carries this app's version, the OS release and
                // fixed buffer sizes, for example LRCBufSize 200 * 1024 = 204800, PCMBufSize
                // 1048576 and PICBufSize 512000.
                QPlayAutoDeviceInfos deviceInfos = new QPlayAutoDeviceInfos();
                deviceInfos.AppVer = getAppVersion();
                deviceInfos.Network = 1;
                deviceInfos.Brand = "车机品牌";
                deviceInfos.Models = "车机型号";
                deviceInfos.OS = "Android";
                deviceInfos.OSVer = Build.VERSION.RELEASE;
                deviceInfos.Ver = "1.3";
                deviceInfos.LRCBufSize = 200 * 1024;
                deviceInfos.PCMBufSize = 1024 * 1024;
                deviceInfos.PICBufSize = 500 * 1024;
                // The reply goes out before registering for play state and requesting the local
                // list, so both requests follow the device handshake.
                QPlayAutoJNI.ResponseDeviceInfos(param, deviceInfos);
                LogUtil.log(PLAYER_TAG, TAG + ",RegisterPlayState:"
                    + QPlayAutoJNI.RequestRegisterPlayState(0));
                requestMusicData();
            } else if (what == 21) {
                // Phone device information is only logged.
                QPlayAutoMobileDeviceInfos deviceInfos = (QPlayAutoMobileDeviceInfos) obj;
                LogUtil.log(PLAYER_TAG, TAG + ",MobileInfo: Brand" + deviceInfos.Brand
                    + ",model:" + deviceInfos.Models + ", mac:" + deviceInfos.Mac);
            } else if (what == 2) {
                QPlayAutoArguments.ResponsePlayList playList = (QPlayAutoArguments.ResponsePlayList) obj;
                String parentID = ((QPlayAutoArguments.ResponsePlayList) obj).ParentID;
                // ParentID is matched case-insensitively by substring and in this order, so an id
                // containing both LOCAL_MUSIC and RANK counts as local; rank and radio pages both
                // write playCount.
                if (parentID.toLowerCase().contains("LOCAL_MUSIC".toLowerCase())) {
                    Player.getInstance().localCount = playList.Count;
                } else if (parentID.toLowerCase().contains("RANK".toLowerCase())) {
                    Player.getInstance().playCount = playList.Count;
                } else if (parentID.toLowerCase().contains("ONLINE_RADIO".toLowerCase())) {
                    Player.getInstance().playCount = playList.Count;
                }
                LogUtil.log(PLAYER_TAG, TAG + ",count:" + playList.Count);
                setMusicData(playList, parentID);
            } else if (what == 15) {
                // Disconnect and device play, stop, previous, next and pause requests are only
                // logged here.
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DISCONNECT");
            } else if (what == 12) {
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DEVICE_PLAY_STOP");
            } else if (what == 10) {
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DEVICE_PLAY_PRE");
            } else if (what == 11) {
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DEVICE_PLAY_NEXT");
            } else if (what == 8) {
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DEVICE_PLAY_PLAY");
            } else if (what == 9) {
                LogUtil.log(PLAYER_TAG, TAG + ",REQUEST_DEVICE_PLAY_PAUSE");
            } else if (what == 23 || what == 22) {
                // Codes 22 and 23 carry a CommandError; for error 103 the visible tab's data is
                // reloaded, where tab 1 reloads rank data, tab 2 reloads radio data and tab 0 does
                // nothing.
                QPlayAutoArguments.CommandError commandError = (QPlayAutoArguments.CommandError) obj;
                // 110: QQ Music is not logged in
                if (commandError.ErrorNo == 110) {
                    LogUtil.log(PLAYER_TAG, TAG + ",QQ音乐没有登录，请到QQ音乐登录!");
                    Toast.makeText(this, "QQ音乐没有登录，请到QQ音乐登录!",
                        Toast.LENGTH_LONG).show();
                } else {
                    LogUtil.log(PLAYER_TAG, TAG + "出现错误,命令:" + commandError.Command
                        + " 错误号:" + commandError.ErrorNo);
                    if (commandError.ErrorNo == 103) {
                        switch (currentTab) {
                            case 1:
                                viewPagerAdapter.topFragment.refreshData();
                                break;
                            case 2:
                                viewPagerAdapter.radioFragment.refreshData();
                                break;
                        }
                    }
                }
            } else if (what == 5) {
                // Media info is forwarded to PlayerService as the "MediaInfos" extra; startService
                // delivers it to onStartCommand and creates the service if it is not running.
                mediaInfos = (QPlayAutoArguments.ResponseMediaInfos) obj;

                Intent intent = new Intent(MainActivity.this, PlayerService.class);

                intent.putExtra("MediaInfos", mediaInfos);

                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect, Player receives the service and this activity's handler, which is how command
     * messages come to reach parserMobileCommand.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;

            playerService = binder.getService();

            Player.getInstance().setPlayerService(playerService);
            Player.getInstance().setMessageHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Player still holds the previous service reference; only this field is cleared.
            playerService = null;
        }
    };

    public void bindService() {
        Intent service = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE creates PlayerService if it is not already running.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns an empty string if the package lookup throws, so the device-info reply never carries
     * null.
     */
    private String getAppVersion() {
        String result = "";
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * An inner, non-static class so that it can change playImg and the adapter's fragments
     * directly.
     */
    public class PlayReceiver extends BroadcastReceiver {

        private final String TAG = "PlayerServiceTag";
        public static final String ACTION = "com.quarero.carnet.m.vt.qqmusic.PlayReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                //获取事件类型
                int event = intent.getIntExtra("what", 0);
                //获取播放状态
                int state = intent.getIntExtra("arg1", 0);
                //返回状态
                int ret = intent.getIntExtra("arg2", 0);
                // Missing int extras read as 0, and arg3 is null when absent.
                String message = intent.getStringExtra("arg3");

                // Event 12 and event 6 only send info text; event 13 switches the icon for states
                // 1001 and 1002 and refreshes the local list for 1003.
                if (event == 12) {

                    QPlayAutoJNI.SendInfo(1, TAG, "正在缓冲数据...");
                } else if (event == 6) {

                    QPlayAutoJNI.SendInfo(1, TAG, "出现错误:" + message);
                } else if (event == 13) {

                    if (state == 1001) {
                        playImg.setImageResource(R.drawable.pause);
                    } else if (state == 1002) {
                        playImg.setImageResource(R.drawable.play);
                    } else if (state == 1003) {
                        viewPagerAdapter.localFragment.notifyListView();
                    }
                } else if (event == 11) {

                    // With state 0, ret codes 0, 105, 106, 109 and 110 each send their own string,
                    // and other codes send none; state 1 with ret 0 redraws the list of the
                    // current play tab.
                    if (state == 0) {
                        if (ret == 0) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.pcm_error));
                        } else if (ret == 105) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.song_not_exist));
                        } else if (ret == 106) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.data_error));
                        } else if (ret == 109) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.have_not_copyright));
                        } else if (ret == 110) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.qq_music_not_login));
                        }
                    } else if (state == 1) {
                        if (ret == 0) {
                            switch (Player.getInstance().currentPlayTab) {
                                case 0:
                                    viewPagerAdapter.localFragment.notifyListView();
                                    break;
                                case 1:
                                    viewPagerAdapter.topFragment.notifyListView();
                                    break;
                                case 2:
                                    viewPagerAdapter.radioFragment.notifyListView();
                                    break;
                            }
                        }
                    }

                    // Sent after the branches above, so state 0 with ret 105 sends song_not_exist
                    // and then play_fail; every state other than 1 counts as a failure.
                    QPlayAutoJNI.SendInfo(1, TAG,
                        (state == 1) ? context.getResources().getString(R.string.play_complete)
                            : context.getResources().getString(R.string.play_fail));
                }
            }
        }
    }

    /**
     * Uses the application context so the WifiManager does not hold this activity. The multicast
     * lock lets Wi-Fi receive multicast packets and the Wi-Fi lock keeps the radio awake while the
     * screen is open.
     */
    private void allowMulticast() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().
            getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("QPlayAutoDevice.Multicast");
        wifiLock = wifiManager.createWifiLock("QPlayAutoDevice");

        multicastLock.acquire();
        wifiLock.acquire();
    }

    /**
     * Asks for the local list only when Player has no cached local data, so a second handshake
     * does not refetch it.
     */
    private void requestMusicData() {
        if (Player.getInstance().getLocalData() == null
            || Player.getInstance().getLocalData().size() == 0) {
            QPlayAutoJNI.RequestPlayList(
                "LOCAL_MUSIC", 0, 20);
        }
    }

    /**
     * Cycles ORDER to SINGLE_CYCLE to SHUFFLE and back to ORDER in the static
     * Constant.playModeEnum, so the mode outlives this activity, and updates the icon to match.
     */
    private void setPlayMode() {
        switch (Constant.playModeEnum) {
            case ORDER:
                Constant.playModeEnum = PlayModeEnum.SINGLE_CYCLE;
                playMode.setImageResource(R.drawable.single_cycle);
                break;
            case SINGLE_CYCLE:
                Constant.playModeEnum = PlayModeEnum.SHUFFLE;
                playMode.setImageResource(R.drawable.shuffle);
                break;
            case SHUFFLE:
                Constant.playModeEnum = PlayModeEnum.ORDER;
                playMode.setImageResource(R.drawable.cycle);
                break;
        }
    }

    /**
     * Only sets the icon for the stored mode, using the same drawables as setPlayMode.
     */
    private void setCurrentPlayMode() {
        switch (Constant.playModeEnum) {
            case ORDER:
                playMode.setImageResource(R.drawable.cycle);
                break;
            case SINGLE_CYCLE:
                playMode.setImageResource(R.drawable.single_cycle);
                break;
            case SHUFFLE:
                playMode.setImageResource(R.drawable.shuffle);
                break;
        }
    }

    /**
     * A null page or a null array is ignored. Local pages accumulate: PageIndex 0 clears the cache
     * first, and each page is appended to a copy, so two pages of 20 yield 40 entries. For rank
     * and radio, an id exactly equal to the root replaces the top or radio list, while any longer
     * id containing it replaces the play list and only notifies an item.
     */
    public void setMusicData(QPlayAutoArguments.ResponsePlayList playList, String parentID) {
        if (playList != null && playList.PlayList != null) {
            if (parentID.toLowerCase().contains("LOCAL_MUSIC".toLowerCase())) {
                if (playList.PageIndex == 0) {
                    Player.getInstance().setLocalData(null);
                }
                List dataList = new ArrayList<>();
                if (Player.getInstance().getLocalData() != null) {
                    dataList.addAll(Player.getInstance().getLocalData());
                }
                dataList.addAll(Arrays.asList(playList.PlayList));
                Player.getInstance().setLocalData(dataList);
                viewPagerAdapter.localFragment.refreshData();
            } else if (parentID.toLowerCase().contains("RANK".toLowerCase())) {
                if (playList.ParentID.equals("RANK")) {
                    Player.getInstance().setTopData(Arrays.asList(playList.PlayList));
                    viewPagerAdapter.topFragment.refreshData();
                } else {
                    Player.getInstance().setPlayData(Arrays.asList(playList.PlayList));
                    viewPagerAdapter.topFragment.notifyItem();
                }
            } else if (parentID.toLowerCase().contains("ONLINE_RADIO".toLowerCase())) {
                if (playList.ParentID.equals("ONLINE_RADIO")) {
                    Player.getInstance().setRadioData(Arrays.asList(playList.PlayList));
                    viewPagerAdapter.radioFragment.refreshData();
                } else {
                    Player.getInstance().setPlayData(Arrays.asList(playList.PlayList));
                    viewPagerAdapter.radioFragment.notifyItem();
                }
            }
        }
    }

    /**
     * Opens the pager on Player.currentPlayTab; any value outside 0 to 2 leaves the pager on its
     * first page.
     */
    private void setCurrentPlayTab() {
        switch (Player.getInstance().currentPlayTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and parserMobileCommand can touch views. Only what 1 is handled; arg1 becomes the
     * command code and arg2 the reply parameter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // command received from the mobile side
                case 1:
                    LogUtil.log(PLAYER_TAG, TAG + "MESSAGE_RECEIVE_COMM");
                    parserMobileCommand(msg.arg1, msg.arg2, msg.obj);
                    break;
            }
        }
    };

}
