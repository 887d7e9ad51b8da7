/*
 * Hosts a full-screen video player that plays a list of url/title items using settings passed in
 * through the launching intent. Callers use the static play overloads, which parcel a Config and a
 * PlayList into extras. onCreate unpacks them, applies each setting to a TimaPlayerNew and starts
 * the current item. Previous, next and completion callbacks move a wrapping cursor in the PlayList
 * and replay through playItem, which closes the screen when nothing is playable. Other in-process
 * code can swap the list or close the screen through local broadcasts from updatePlayList and
 * stop, which the receiver registered in onCreate handles until onDestroy.
 */
package com.quarero.lib.ijkplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives previous and next clicks from the player as its PlayerActionListener.
 */
public class TimaPlayerActivity extends Activity implements PlayerActionListener {
    public static final String EXT_CONFIG = "config";
    public static final String EXT_PLAY_LIST = "play_list";

    private Config config;
    private PlayList playList;
    private BroadcastReceiver receiver;

    /**
     * Ordered items plus a cursor. Navigation wraps at both ends and every read clamps the cursor,
     * so callers never range-check the index. Methods synchronize on the list instance, but the
     * activity replaces its whole reference when an update broadcast arrives.
     */
    public static class PlayList implements Parcelable {
        protected List<PlayItem> items;

        protected PlayList(Parcel in) {
            // Must read in the same order writeToParcel writes: items first, then the cursor.
            items = in.createTypedArrayList(PlayItem.CREATOR);
            currentIdx = in.readInt();
        }

        public static final Creator<PlayList> CREATOR = new Creator<PlayList>() {
            @Override
            public PlayList createFromParcel(Parcel in) {
                return new PlayList(in);
            }

            @Override
            public PlayList[] newArray(int size) {
                return new PlayList[size];
            }
        };

        /**
         * Position of the item to play. setCurrentIdx can put it out of range, and it is only
         * pulled back into 0..size-1 when currentItem runs.
         */
        protected int currentIdx;

        public PlayList() {
            items = new ArrayList<>();
            currentIdx = 0;
        }

        /**
         * No bounds check here: an index of 7 on a three-item list becomes 2 on the next
         * currentItem call.
         */
        public synchronized void setCurrentIdx(int currentIdx) {
            this.currentIdx = currentIdx;
        }

        /**
         * Steps back, wrapping from the first item to the last: with three items, index 0 becomes
         * 2. On an empty list the cursor becomes -1 and currentItem returns null.
         */
        private synchronized PlayItem previousItem() {
            int size = items.size();
            if (currentIdx <= 0) {
                currentIdx = size - 1;
            } else {
                currentIdx--;
            }
            return currentItem();
        }

        /**
         * Returns null for an empty list. Otherwise it clamps the cursor into range and stores it,
         * so an index of 5 on three items is saved as 2 before the lookup.
         */
        private synchronized PlayItem currentItem() {
            int size = items.size();
            if (size == 0) {
                return null;
            }
            if (currentIdx < 0) {
                currentIdx = 0;
            } else if (currentIdx > size - 1) {
                currentIdx = size - 1;
            }
            return items.get(currentIdx);
        }

        /**
         * Steps forward, wrapping from the last item to the first: with three items, index 2
         * becomes 0. A one-item list keeps returning that item, so auto-next replays it.
         */
        private synchronized PlayItem nextItem() {
            int size = items.size();
            if (currentIdx >= size - 1) {
                currentIdx = 0;
            } else {
                currentIdx++;
            }
            return currentItem();
        }

        public synchronized void add(String url, String title) {
            items.add(new PlayItem(url, title));
        }

        public synchronized void add(PlayItem item) {
            items.add(item);
        }

        public synchronized void addAll(List<PlayItem> items) {
            this.items.addAll(items);
        }

        /**
         * Leaves the cursor as is; it is clamped on the next currentItem call once items are added
         * again.
         */
        public synchronized void clear() {
            this.items.clear();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Pairs with the Parcel constructor; the field order must stay identical on both
            // sides.
            dest.writeTypedList(items);
            dest.writeInt(currentIdx);
        }
    }

    /**
     * A single playable entry: the player shows the title and plays the url.
     */
    public static class PlayItem implements Parcelable {
        public String title;
        public String url;

        public PlayItem(String url, String title) {
            this.url = url;
            this.title = title;
        }

        protected PlayItem(Parcel in) {
            // url is written and read before title, the reverse of the field declaration order,
            // matching writeToParcel.
            url = in.readString();
            title = in.readString();
        }

        public static final Creator<PlayItem> CREATOR = new Creator<PlayItem>() {
            @Override
            public PlayItem createFromParcel(Parcel in) {
                return new PlayItem(in);
            }

            @Override
            public PlayItem[] newArray(int size) {
                return new PlayItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(title);
        }
    }

    /**
     * Settings applied to the player once in onCreate. The running screen reads its Config from
     * the intent extras, so later changes to the caller's instance do not reach it.
     */
    public static class Config implements Parcelable {
        public boolean enableLive;
        public boolean enableAudio;
        public boolean enableGesture;
        public boolean enableAutoNext;

        public boolean enableNavIcon;
        public boolean enablePreNext;
        public boolean enableMore;
        public long defaultRetryTime;
        public String scaleType;

        public boolean fullScreenOnly;

        /**
         * Defaults: auto-next, gestures, the navigation icon, previous/next controls and the
         * volume/brightness option are on, live is off, the retry time is 5000 and the scale type
         * is fitParent.
         */
        public Config() {
            this.enableLive = false;
            this.enableAudio = true;
            this.enableGesture = true;
            this.enableAutoNext = true;
            this.enableNavIcon = true;
            this.enablePreNext = true;
            this.enableMore = true;
            this.defaultRetryTime = 5000;
            this.scaleType = "fitParent";
            this.fullScreenOnly = false;
        }

        protected Config(Parcel in) {
            // Booleans travel as single bytes, nonzero meaning true. The read order mirrors
            // writeToParcel, including fullScreenOnly coming after the scale type.
            enableLive = in.readByte() != 0;
            enableAudio = in.readByte() != 0;
            enableGesture = in.readByte() != 0;
            enableAutoNext = in.readByte() != 0;
            enableNavIcon = in.readByte() != 0;
            enablePreNext = in.readByte() != 0;
            enableMore = in.readByte() != 0;
            defaultRetryTime = in.readLong();
            scaleType = in.readString();

            fullScreenOnly = in.readByte() != 0;
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enableLive ? 1 : 0));
            dest.writeByte((byte) (enableAudio ? 1 : 0));
            dest.writeByte((byte) (enableGesture ? 1 : 0));
            dest.writeByte((byte) (enableAutoNext ? 1 : 0));
            dest.writeByte((byte) (enableNavIcon ? 1 : 0));
            dest.writeByte((byte) (enablePreNext ? 1 : 0));
            dest.writeByte((byte) (enableMore ? 1 : 0));
            dest.writeLong(defaultRetryTime);
            dest.writeString(scaleType);
            dest.writeByte((byte) (fullScreenOnly ? 1 : 0));
        }

    }

    /**
     * Intent actions for the local broadcasts; only receivers registered in this process through
     * LocalBroadcastManager see them.
     */
    private static final String ACTION_STOP_PLAYER = "om.tima.carnet.ijkplayer.TimaPlayerActivity.ACTION_STOP_PLAYER";
    private static final String ACTION_UPDATE_PLAYLIST = "om.tima.carnet.ijkplayer.TimaPlayerActivity.ACTION_UPDATE_PLAYLIST";

    private TimaPlayerNew player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tima_player);
        Intent extras = this.getIntent();
        this.config = extras.getParcelableExtra(EXT_CONFIG);
        this.playList = extras.getParcelableExtra(EXT_PLAY_LIST);
        // Both extras are required. Launching without the static play helpers leaves them null and
        // closes the screen at once.
        if (config == null || playList == null) {
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // If the player cannot be built, the error is logged and a not-supported message is shown
        // instead of crashing.
        try {
            player = new TimaPlayerNew(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TimaPlayerActivity.this, R.string.not_support, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        player.setActionListener(this);
        // The enableMore flag drives the volume and brightness controls.
        player.volumeAndBrightness(config.enableMore);
        player.setRetryTime(config.defaultRetryTime);
        player.gesture(config.enableGesture);
        player.setFullScreenOnly(config.fullScreenOnly);
        player.setShowNavIcon(config.enableNavIcon);
        player.preNext(config.enablePreNext);
        // An empty or null scale type falls back to the same default that Config uses.
        player.setScaleType(TextUtils.isEmpty(config.scaleType) ? "fitParent" : config.scaleType);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                // Checked on every completion, so with auto-next on, the list loops without end:
                // nextItem wraps back to the first item after the last.
                if (config.enableAutoNext) {
                    if (player != null) {
                        player.refresh();
                        playItem(playList.nextItem());
                    }
                }
            }
        });
        // The update action only swaps the list reference, so the current video keeps playing and
        // the new list is used from the next previous, next or completion. The literal key must
        // match EXT_PLAY_LIST, which updatePlayList uses.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case ACTION_STOP_PLAYER:
                        finish();
                        break;
                    case ACTION_UPDATE_PLAYLIST:
                        playList = intent.getParcelableExtra("play_list");
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_STOP_PLAYER);
        filter.addAction(ACTION_UPDATE_PLAYLIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Starts at the parcelled cursor, clamped into range; an empty list finishes the screen
        // through playItem.
        playItem(playList.currentItem());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showSystemUi() {
        // TargetApi only silences lint; this runtime check is what skips the call on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the status and navigation bars while a swipe reveals
            // them briefly.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Common path for every item change. A null item (from an empty list) or a missing player
     * shows the empty-url message and closes the screen.
     */
    private void playItem(PlayItem item) {
        if (player != null && item != null) {
            player.setTitle(item.title);
            player.play(item.url);
        } else {
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviousClicked() {
        if (player != null) {
            // The player is refreshed before the cursor moves and the new url is played.
            player.refresh();
            playItem(playList.previousItem());
        }
    }

    @Override
    public void onNextClicked() {
        if (player != null) {
            player.refresh();
            playItem(playList.nextItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.player != null) {
            this.player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so broadcasts sent after the screen is gone are no longer delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (this.player != null) {
            this.player.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.player != null) {
            this.player.onConfigurationChanged(newConfig);
        }
        // Landscape switches to immersive full screen; any other orientation restores the system
        // bars.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    /**
     * Uses a default Config.
     */
    public static void play(Activity context, PlayItem item) {
        play(context, newConfig(), item);
    }

    /**
     * Wraps one item in a new list with the cursor at 0.
     */
    public static void play(Activity context, Config config, PlayItem item) {
        PlayList playList = new PlayList();
        playList.add(item);
        play(context, config, playList);
    }

    /**
     * Takes an Activity because the intent carries no new-task flag.
     */
    public static void play(Activity context, Config config, PlayList playList) {
        Intent intent = new Intent(context, TimaPlayerActivity.class);
        intent.putExtra(EXT_CONFIG, config);
        intent.putExtra(EXT_PLAY_LIST, playList);
        context.startActivity(intent);
    }

    /**
     * Replaces the list in a running screen without restarting playback. Nothing happens if no
     * screen is registered.
     */
    public static void updatePlayList(Context context, PlayList playList) {
        Intent intent = new Intent(ACTION_UPDATE_PLAYLIST);
        intent.putExtra(EXT_PLAY_LIST, playList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Finishes the running player screen, if one is registered.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(ACTION_STOP_PLAYER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static Config newConfig() {
        return new Config();
    }

    @Override
    public void onBackPressed() {
        // The player gets first claim on the back key. The screen closes only when the player does
        // not consume it or was never created.
        if (this.player == null || !this.player.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
