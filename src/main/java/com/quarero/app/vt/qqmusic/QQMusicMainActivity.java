/*
 * Main screen of a car-unit music player: it hosts three list fragments in a tabbed pager, with a
 * previous/play/next/mode control bar below them. onCreate binds PlayerService, and on connection
 * the service and this activity's handler are handed to the Player singleton. Messages arriving on
 * that handler are parsed as commands from the phone and answered through QPlayAutoJNI. Playlist
 * responses are stored in Player and pushed to the adapter's fragments, while broadcasts from
 * playback drive the play icon and status text. Wifi and multicast locks are held from onCreate
 * until onDestroy.
 */
package com.quarero.app.vt.qqmusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * des 主界面
 */
public class QQMusicMainActivity extends VtBaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener,View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button nextBtn;//下一首
    private Button prevBtn;//播放器的上一曲按钮
    private ImageView playImg;//播放暂停切换按钮
    private ImageView playMode;//切换播放模式
    private RelativeLayout backRl;
    /**
     * Exposes localFragment, topFragment and radioFragment, which this activity notifies directly
     * whenever list data or the playing item changes.
     */
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Created and acquired in allowMulticast and released in onDestroy; the two must stay paired.
     */
    private WifiManager.MulticastLock multicastLock;
    private WifiManager.WifiLock wifiLock;
    private PlayReceiver playReceiver;
    /**
     * Set when the binding connects and cleared when it drops, so it is null before the first
     * connection.
     */
    private PlayerService playerService;
    private final String TAG="QQMusicMainActivity";
    private final String PLAYER_TAG = "PlayerServiceTag";
    /**
     * Page currently shown in the pager, kept by onPageSelected and onTabReselected; unlike
     * Player.currentPlayTab it follows what the user sees, not where playback runs, and it picks
     * the fragment re-requested after error 103.
     */
    private int currentTab=0;//当前页的位置，用于刷新页面数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first because setCurrentPlayTab and setCurrentPlayMode use viewPager and
        // playMode; clearing isMusicPage keeps the onResume that follows from closing the screen
        // straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqmusic_activity_main);
        init();
        bindService();
        allowMulticast();//允许多播UDP包
        broadCastReceiverRegister();
        setCurrentPlayTab();//设置当前启动时默认播放的tab界面
        setCurrentPlayMode();//设置当前播放模式
        Player.getInstance().isMusicPage=false;
        Log.d(PLAYER_TAG, "QQMusicMainActivity onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets no onCreate, so the flag is cleared here too before the coming
        // onResume checks it.
        Player.getInstance().isMusicPage=false;
    }

    private void setCurrentPlayTab() {
        // Opens the pager on the tab whose list is playing; any value outside 0 to 2 leaves the
        // pager on its current page.
        switch (Player.getInstance().currentPlayTab){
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

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs the play/pause icon with Player's state on every return; if isMusicPage was set
        // while the screen was away, the activity closes itself.
        Player.getInstance().playStateView(playImg, R.drawable.play, R.drawable.pause);
        if(Player.getInstance().isMusicPage){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // After changing track, the fragment of the tab that owns playback is refreshed (not
        // necessarily the visible one) so its highlighted row moves with the song.
        if(v.getId()==R.id.prev_btn){
            Player.getInstance().previous(this);
            switch (Player.getInstance().currentPlayTab){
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
        }else if(v.getId()==R.id.next_btn){
            Player.getInstance().nextPlay(this);
            switch (Player.getInstance().currentPlayTab){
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
        }else if(v.getId()==R.id.play_img){
            // Player toggles playback and swaps the icon between the two given drawables itself.
            Player.getInstance().playPause(this, playImg, R.drawable.play, R.drawable.pause);
        }else if(v.getId()==R.id.play_mode_img){
            setPlayMode();
        }else if(v.getId() == R.id.back_rl){
            finish();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        // Reselecting fires no page change, so currentTab is stored here explicitly; normal
        // selection reaches currentTab through onPageSelected.
        currentTab = tab.getPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes, tab taps and setCurrentItem alike, so currentTab always tracks the
        // visible page.
        this.currentTab=position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registrations: the receiver, both wifi locks and the service binding.
        if(playReceiver!=null){
            unregisterReceiver(playReceiver);
        }
        multicastLock.release();
        wifiLock.release();
        unbindService(serviceConnection);
    }

    private void init() {
        viewPager=findViewById(R.id.viewPager);
        tabLayout=findViewById(R.id.tabLayout);
        prevBtn = findViewById(R.id.prev_btn);
        nextBtn = findViewById(R.id.next_btn);
        playImg = findViewById(R.id.play_img);
        playMode = findViewById(R.id.play_mode_img);
        backRl = findViewById(R.id.back_rl);
        // The adapter creates the three fragments whose fields are used throughout this class.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),getApplicationContext());
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps every page within two positions of the current one alive, which with pages 0 to 2
        // covers all three, so notifying a non-visible fragment reaches a live page.
        viewPager.setOffscreenPageLimit(2);

        // Builds the tabs from the adapter's pages and links tab clicks with swipes.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        setListener();
    }

    private void setListener(){
        prevBtn.setOnClickListener(this);
        playImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        playMode.setOnClickListener(this);
        backRl.setOnClickListener(this);
    }

    /**
     * 设置播放状态
     */
    public void setPlay(boolean isPlay){
        // True means playing, so the pause drawable is shown as the next action; false shows play.
        if(isPlay){
            playImg.setImageResource(R.drawable.pause);
        }else{
            playImg.setImageResource(R.drawable.play);
        }
    }

    public void broadCastReceiverRegister() {
        playReceiver = new PlayReceiver();
        // 对广播进行注册
        IntentFilter filter = new IntentFilter();
        // Must equal PlayReceiver.ACTION, or onReceive's own action check would discard every
        // broadcast.
        filter.addAction("com.quarero.carnet.m.vt.qqmusic.PlayReceiver");
        registerReceiver(playReceiver, filter);
    }


    public class PlayReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.quarero.carnet.m.vt.qqmusic.PlayReceiver";
        private final String TAG = "PlayerServiceTag";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are read with 0 as the default, so a broadcast missing "what" matches no
            // branch and does nothing.
            String action = intent.getAction();
            if (action.equals(ACTION)) {
                int request = intent.getIntExtra("what", 0);//请求类型
                int arg1 = intent.getIntExtra("arg1", 0);
                int arg2 = intent.getIntExtra("arg2", 0);
                String arg3 = intent.getStringExtra("arg3");
                // Codes 12 and 6 only forward status text to the phone via SendInfo; for 6 the
                // error text comes from arg3.
                if (request == 12) {
                    QPlayAutoJNI.SendInfo(1, TAG, "正在缓冲数据...");

                }else if(request == 6){
                    QPlayAutoJNI.SendInfo(1, TAG, "出现错误:"+arg3);
                }else if (request == 13) {//播放状态变化
                    // For code 13, arg1 1001 shows the pause icon (now playing), 1002 shows the
                    // play icon, and 1003 refreshes only the local fragment's list.
                    if (arg1 == 1001) {
                        //设置播放按钮状态为pause
                        playImg.setImageResource(R.drawable.pause);
                    } else if (arg1 == 1002) {
                        //设置播放按钮状态为play
                        playImg.setImageResource(R.drawable.play);
                    }else if(arg1 == 1003){//列表数据发生改变
                        viewPagerAdapter.localFragment.notifyListView();
                    }
                } else if (request == 11) {//音乐播放完成
                    // arg1 0 is a failed playback; arg2 picks a specific resource message, and any
                    // other arg2 sends none.
                    if (arg1 == 0) {
                        if (arg2 == 0) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.pcm_error));
                        } else if (arg2 == 105) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.song_not_exist));//当前歌曲不存在
                        } else if (arg2 == 106) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.data_error));//歌曲数据错误
                        } else if (arg2 == 109) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.have_not_copyright));//你没有版权，该歌曲不能播放
                        } else if (arg2 == 110) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.qq_music_not_login));//QQ音乐没有登录，请到QQ音乐登录
                        }
                    } else if (arg1 == 1) {
                        // On success with arg2 0, the fragment of the playing tab is refreshed, as
                        // in onClick.
                        if (arg2 == 0) {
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
                    // Always sent after the branch above, so a failure sends two messages: e.g.
                    // arg1 0 with arg2 105 sends song_not_exist, then play_fail; any arg1 other
                    // than 1 counts as failure.
                    QPlayAutoJNI.SendInfo(1, TAG, arg1 == 1 ? context.getResources().getString(R.string.play_complete) : context.getResources().getString(R.string.play_fail));
                }
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the in-process binder PlayerService returns; Player needs
            // both service and handler before commands can arrive here.
            PlayerService.PlayerBinder playerBinder = (PlayerService.PlayerBinder) service;
            playerService = playerBinder.getService();
            Player.getInstance().setPlayerService(playerService);
            Player.getInstance().setMessageHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    /**
     * Created with the no-arg constructor during construction on the main thread, so messages are
     * handled on that thread; only what 1 is used, with arg1 as command, arg2 as sequence and obj
     * as payload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    //收到命令信息
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivityMESSAGE_RECEIVE_COMM");
                    parserMobileCommand(msg.arg1, msg.arg2, msg.obj);
                    break;
                }
            }
        }
    };

    /**
     * Dispatches one phone command; every branch runs inside one try, so a failed cast or null
     * payload only prints a trace and drops that command.
     */
    private void parserMobileCommand(int iCommand, int iSeq, Object cmdObject) {
        try {
            switch (iCommand) {
                case 1:// 请求设备信息
                    // Answers the device-info request; the reply reuses iSeq so it can be matched
                    // to its request.
                    QPlayAutoDeviceInfos deviceInfos = new QPlayAutoDeviceInfos();
                    deviceInfos.AppVer = getAppVersion();
                    deviceInfos.Network = 1;
                    deviceInfos.Brand = "车机品牌";
                    deviceInfos.Models = "车机型号";
                    deviceInfos.OS = "Android";
                    deviceInfos.OSVer = Build.VERSION.RELEASE;
                    deviceInfos.Ver = "1.3";
                    // Buffer sizes in bytes: 200 * 1024 = 204,800 for lyrics, 1024 * 1024 =
                    // 1,048,576 for audio, 500 * 1024 = 512,000 for pictures.
                    deviceInfos.LRCBufSize = 200 * 1024;// 歌词缓冲区大小
                    deviceInfos.PCMBufSize = 1024 * 1024;// 音乐缓冲区大小
                    deviceInfos.PICBufSize = 500 * 1024;// 图片缓冲区大小
                    QPlayAutoJNI.ResponseDeviceInfos(iSeq, deviceInfos);
                    // After replying, the unit registers for play-state updates and then asks for
                    // the local list, so this handshake starts the first data load.
                    int nRet = QPlayAutoJNI.RequestRegisterPlayState(0);
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,RegisterPlayState:" + nRet);
                    requestMusicData();//请求数据

                    break;
                case 21: {// 手机型号信息
                    QPlayAutoMobileDeviceInfos mobileInfos = (QPlayAutoMobileDeviceInfos) cmdObject;
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,MobileInfo: Brand" + mobileInfos.Brand + ",model:" + mobileInfos.Models + ", mac:" + mobileInfos.Mac);
                    break;
                }

                case 2:// 请求列表信息
                    // Matching is case-insensitive substring, so any parent ID containing "rank"
                    // in any case counts as a rank list; rank and radio share Player.playCount
                    // while local uses localCount.
                    QPlayAutoArguments.ResponsePlayList listResp = (QPlayAutoArguments.ResponsePlayList) cmdObject;
                    String parentID = listResp.ParentID;
                    //LOCAL_MUSIC 本地音乐 RANK 排行 ONLINE_RADIO 在线web_radio
                    //设置底部的全部个数
                    if(parentID.toLowerCase().contains("LOCAL_MUSIC".toLowerCase())){
                        Player.getInstance().localCount=listResp.Count;
                    }else if (parentID.toLowerCase().contains("RANK".toLowerCase())) {
                        Player.getInstance().playCount=listResp.Count;
                    } else if (parentID.toLowerCase().contains("ONLINE_RADIO".toLowerCase())) {

                        Player.getInstance().playCount=listResp.Count;
                    }
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,count:" + listResp.Count);
                    // The count above is saved even if setMusicData later ignores a response with
                    // a null PlayList.
                    setMusicData(listResp,parentID);
                    break;

                // Commands 15, 12, 10, 11, 8 and 9 are only logged here; no playback action is
                // taken for them.
                case 15:// 请求断开连接
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DISCONNECT");

                    break;
                case 12:// 请求手机播放停止
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_STOP");
                    break;

                case 10:// 请求手机播放上一首
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PRE");
                    break;

                case 11:// 请求手机播放下一首
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_NEXT");
                    break;

                case 8:// 请求手机播放
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PLAY");
                    break;

                case 9:// 请求手机暂停播放
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PAUSE");
                    break;

                case 22:
                case 23: {// 命令出错
                    // Codes 22 and 23 share this branch; error 110 shows a login toast, and for
                    // error 103 only the visible rank or radio tab re-requests its data, while tab
                    // 0 is not retried.
                    QPlayAutoArguments.CommandError error = (QPlayAutoArguments.CommandError) cmdObject;
                    if (error.ErrorNo == 110) {
                        LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,QQ音乐没有登录，请到QQ音乐登录!");
                        Toast.makeText(QQMusicMainActivity.this, "QQ音乐没有登录，请到QQ音乐登录!", Toast.LENGTH_LONG).show();
                    } else {
                        LogUtil.log(PLAYER_TAG, "QQMusicMainActivity出现错误,命令:" + error.Command + " 错误号:" + error.ErrorNo);
                        if (error.ErrorNo == 103) {
                            //重新请求列表
                            switch (currentTab){
                                case 1:
                                    viewPagerAdapter.topFragment.refreshData();
                                    break;
                                case 2:
                                    viewPagerAdapter.radioFragment.refreshData();
                                    break;
                            }
                        }

                    }
                    break;
                }
                case 5: {
                    QPlayAutoArguments.ResponseMediaInfos mediaInfos = (QPlayAutoArguments.ResponseMediaInfos) cmdObject;
                    // Media info is not handled here but forwarded to PlayerService as the
                    // "MediaInfos" extra; startService delivers it to the running, already-bound
                    // service.
                    Intent intent = new Intent(this,PlayerService.class);
                    intent.putExtra("MediaInfos",mediaInfos);
                    startService(intent);
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bindService(){
        Intent bindIntent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE starts the service if needed, and the connection stays until onDestroy
        // unbinds it.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private String getAppVersion() {
        // Returns an empty string when the package lookup fails, so the device info always gets a
        // non-null AppVer unless versionName itself is null.
        String version = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ex) {
        }
        return version;
    }

    /***
     * 打开允许多播UDP包锁
     */
    private void allowMulticast() {
        // The multicast lock lets the Wi-Fi interface pass multicast UDP packets to this app, and
        // the wifi lock keeps Wi-Fi from going idle; each is acquired once here and released once
        // in onDestroy.
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = mWifiManager.createMulticastLock("QPlayAutoDevice.Multicast");
        wifiLock = mWifiManager.createWifiLock("QPlayAutoDevice");
        multicastLock.acquire();
        wifiLock.acquire();
    }

    /**
     * 请求QQ音乐数据，判断是否请求过本地数据
     */
    private void requestMusicData() {
        // Requests only when no local data is held, so repeated device-info handshakes do not
        // reload the list; the request asks for page 0 with 20 items.
        if (Player.getInstance().getLocalData() == null || Player.getInstance().getLocalData().size() <= 0) {
            QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", 0, 20);
        }
    }

    /**
     * 切换播放模式 单曲循环 顺序播放 随机播放
     */
    private void setPlayMode() {
        // Cycles ORDER to SINGLE_CYCLE to SHUFFLE and back to ORDER, storing the mode in the
        // shared Constant field and showing the icon of the new mode.
        switch (Constant.playModeEnum){
            case ORDER:
                Constant.playModeEnum= PlayModeEnum.SINGLE_CYCLE;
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
     * 设置当前的模式 单曲循环 顺序播放 随机播放
     */
    private void setCurrentPlayMode() {
        // Only shows the icon for the stored mode and leaves the mode unchanged, so a reopened
        // screen matches the last choice.
        switch (Constant.playModeEnum){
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
     * 设置界面数据
     * @param listResp 列表数据
     * @param parentID 列表数据的ID
     */
    public void setMusicData(QPlayAutoArguments.ResponsePlayList listResp,String parentID) {
        // A null response or list is ignored entirely, leaving stored data and fragments
        // unchanged.
        if(listResp!=null&&listResp.PlayList!=null){
            //LOCAL_MUSIC 本地音乐 RANK 排行 ONLINE_RADIO 在线web_radio
            if(parentID.toLowerCase().contains("LOCAL_MUSIC".toLowerCase())){
                // Page 0 clears the stored list so a fresh first page replaces old data; later
                // pages append, e.g. page 0 with 20 songs gives 20, then page 1 with 20 gives 40.
                if(listResp.PageIndex==0){
                    Player.getInstance().setLocalData(null);
                }
                // Copies the existing items into a new list before appending, so the list stored
                // in Player is replaced rather than changed in place.
                List musicData = new ArrayList<>();
                if(Player.getInstance().getLocalData()!=null){
                    musicData.addAll(Player.getInstance().getLocalData());
                }
                musicData.addAll(Arrays.asList(listResp.PlayList));
                Player.getInstance().setLocalData(musicData);
                viewPagerAdapter.localFragment.refreshData();
            }else if(parentID.toLowerCase().contains("RANK".toLowerCase())){
                // Only the exact ID "RANK" is the top-level list of charts, stored as topData with
                // a full refresh; any other rank ID is a sub-list whose songs go into the shared
                // playData with notifyItem.
                if(listResp.ParentID.equals("RANK")){//第一级列表
                    Player.getInstance().setTopData(Arrays.asList(listResp.PlayList));
                    viewPagerAdapter.topFragment.refreshData();
                }else{
                    Player.getInstance().setPlayData(Arrays.asList(listResp.PlayList));
                    viewPagerAdapter.topFragment.notifyItem();
                }
            }else if(parentID.toLowerCase().contains("ONLINE_RADIO".toLowerCase())){
                // Same split for radio: exactly "ONLINE_RADIO" replaces radioData, while sub-lists
                // overwrite the same playData used by rank sub-lists.
                if(listResp.ParentID.equals("ONLINE_RADIO")){//第一级列表
                    Player.getInstance().setRadioData(Arrays.asList(listResp.PlayList));
                    viewPagerAdapter.radioFragment.refreshData();
                }else{
                    Player.getInstance().setPlayData(Arrays.asList(listResp.PlayList));
                    viewPagerAdapter.radioFragment.notifyItem();
                }
            }
        }
    }
}
