/*
 * Holds the app-wide playback state in one shared instance: the current queue, cached local,
 * ranking and radio lists, the indexes into them, and the PlayerService that plays. Callers set
 * the public index fields directly and call previous, nextPlay, next or playPause, which choose a
 * new playIndex according to Constant.playModeEnum and pass the item to playSong. playSong
 * requests album and lyric data through QPlayAutoJNI and tells the service to play the ID. The
 * wrappers play, pre and next(Context) first check the QQConnectManager connection.
 */
package com.quarero.app.vt.qqmusic.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.quarero.app.vt.qqmusic.QQMusicMainActivity;
import com.quarero.app.vt.qqmusic.connect.QQConnectManager;
import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.lib.main.common.R;

import java.util.List;
import java.util.Random;

import com.quarero.carnet.m.main.fake.Small;

public class Player {
    public final String localMusic = "LOCAL_MUSIC";
    /**
     * Key passed to QPlayAutoJNI.RequestPlayList to fetch the ranking list.
     */
    public final String rank = "RANK";
    public final String online_radio = "ONLINE_RADIO";
    /**
     * Until this is set, playSong only requests album and lyrics and leaves playIndex unchanged,
     * and playPause does nothing.
     */
    private PlayerService playerService;
    /**
     * The queue that every index and play step works on; after a fallback it is the same list
     * object as localData.
     */
    private List<QPlayAutoSongListItem> playData;
    private List<QPlayAutoSongListItem> localData;
    private List<QPlayAutoSongListItem> topData;
    private List<QPlayAutoSongListItem> radioData;
    /**
     * Index of the current song in playData; -1 means no song has been chosen yet.
     */
    public int playIndex = -1;
    public int localCount = 0;
    public int playCount = 0;
    public int radioIndex = -1;
    /**
     * Row in TopFragment's filtered list of the ranking being played, not a position in topData.
     */
    public int topIndex = -1;
    /**
     * TopFragment sets 1 for the ranking tab; previous and nextPlay fall back to localData only
     * when this is 0.
     */
    public int currentPlayTab = 0;
    public int localPageIndex = 0;
    public int playPageIndex = 0;
    public String playId = "";
    public boolean isMusicPage = true;

    private Player() {
    }

    private static final Player ourInstance = new Player();

    public static Player getInstance() {
        return ourInstance;
    }

    public void setPlayerService(PlayerService playerService) {
        this.playerService = playerService;
    }


    public void setPlayData(List<QPlayAutoSongListItem> playData) {
        this.playData = playData;
    }

    public List<QPlayAutoSongListItem> getPlayData() {
        return playData;
    }

    public List<QPlayAutoSongListItem> getLocalData() {
        return localData;
    }

    public void setLocalData(List<QPlayAutoSongListItem> localData) {
        this.localData = localData;
    }

    public List<QPlayAutoSongListItem> getTopData() {
        return topData;
    }

    public void setTopData(List<QPlayAutoSongListItem> topData) {
        this.topData = topData;
    }

    public List<QPlayAutoSongListItem> getRadioData() {
        return radioData;
    }

    public void setRadioData(List<QPlayAutoSongListItem> radioData) {
        this.radioData = radioData;
    }

    /**
     * In ORDER and SINGLE_CYCLE the index wraps from the first song to the last, so with five
     * songs 0 becomes 4, and -1 becomes 0. SHUFFLE picks a random index. The broadcast is sent
     * before playback starts.
     */
    public void previous(Context context) {
        //添加点击上下一首时播放源为手机本地音乐播放源的判断
        if (playData == null && localData != null && currentPlayTab == 0) {
            setPlayData(localData);
        }

        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER:
                case SINGLE_CYCLE: {
                    if (playIndex == 0) {
                        playIndex = playData.size() - 1;
                    } else if (playIndex == -1) {
                        playIndex = 0;
                    } else {
                        playIndex--;
                    }
                    break;
                }
                case SHUFFLE: {
                    playIndex = randomMusic();
                    break;
                }
            }
            sendPlayState(context, 13, 1003, 0, "");
            playSong(playData.get(playIndex), playIndex);
        }
    }

    /**
     * With no queue it adopts localData; with a queue but no chosen song it starts the first song,
     * and the toggle below still runs afterwards. If the service reports state 3 it stops and
     * shows stopId; otherwise it plays and shows playingId.
     */
    public void playPause(Context context, ImageView playStateView, int stopId, int playingId) {

        if (playerService != null) {
            //添加进函数运行时,若播放源为空,播放源设置为本地音乐数据源
            if (playData == null && localData != null && localData.size() > 0) {
                setPlayData(localData);
            }

            //添加通过暂停播放功能时,当前播放位置为-1并且播放数据集不为空时,开始播放数据集的第一首歌
            if (playData != null && playIndex == -1 && playData.size() > 0) {
                playIndex++;
                playSong(playData.get(0), 0);
                sendPlayState(context, 13, 1002, 0, "");
            }

            if (playData == null || playData.size() == 0) {
                return;
            }
            if (playerService.getPlayState() == 3) {
                playerService.stop();
                playStateView.setImageResource(stopId);
            } else {
                playerService.play();
                playStateView.setImageResource(playingId);
            }
        }
    }


    /**
     * Shows playingId only when the service reports state 3 and QQConnectManager reports a
     * connection; any other case, including a lost connection, shows stopId.
     */
    public void playStateView(ImageView playStateView, int stopId, int playingId) {
        if (playerService != null) {
            if (playerService.getPlayState() == 3
                    && QQConnectManager.getInstance().isConnect) {
                playStateView.setImageResource(playingId);
            } else {
                playStateView.setImageResource(stopId);
            }
        }

    }

    public void stop() {
        if (playerService.getPlayState() == 3) {
            playerService.stop();

        }
    }

   
    /**
     * The last index wraps to 0. SINGLE_CYCLE advances here just like ORDER, unlike in next().
     */
    public void nextPlay(Context context) {
        //添加点击上下一首时播放源为手机本地音乐播放源的判断
        if (playData == null && localData != null && currentPlayTab == 0) {
            setPlayData(localData);
        }

        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER:
                case SINGLE_CYCLE: {
                    if (playIndex == playData.size() - 1) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                    break;
                }
                case SHUFFLE: {
                    playIndex = randomMusic();
                    break;
                }
            }
            // A null context skips only the broadcast; playback still advances.
            if (context != null)
                sendPlayState(context, 13, 1003, 0, "");
            playSong(playData.get(playIndex), playIndex);
        }
    }

    /**
     * Only ORDER and SHUFFLE have cases, so in SINGLE_CYCLE playIndex is unchanged and the same
     * song plays again. No broadcast is sent.
     */
    public void next() {
        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER: {
                    if (playIndex == playData.size() - 1) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                    break;
                }
                case SHUFFLE: {
                    playIndex = randomMusic();
                    break;
                }
            }

            playSong(playData.get(playIndex), playIndex);
        }
    }


    /**
     * Returns a uniform index from 0 to size-1, which may equal the current one; a one-song queue
     * always gives 0. Callers reach it only with a non-empty playData.
     */
    private int randomMusic() {
        int radomIndex = 0;
        int listSize = playData.size();
        if (listSize > 1) {
            Random random = new Random();
            radomIndex = random.nextInt(listSize);
        }
        return radomIndex;
    }

    /**
     * Album and lyric requests go out even without a service, but playIndex is stored only when a
     * service is present.
     */
    public void playSong(QPlayAutoSongListItem item, int index) {
        QPlayAutoJNI.RequestAlbumData(item.ID, 0);
        QPlayAutoJNI.RequestLyricData(item.ID, 0, 0);
        if (playerService != null) {
            playerService.play(item.ID);
            playIndex = index;
        }
    }

    public void setMessageHandler(Handler messageHandler) {
        if (playerService != null) {
            playerService.setMessageHandler(messageHandler);
        }
    }

    public String getCurrentPlayName(Context context) {
        if (playData != null &&
                (playIndex + 1) <= playData.size() && playIndex != -1) {
            return playData.get(playIndex).Name;
        } else {
            return context.getResources().getString(R.string.no_music2);
        }


    }

    /**
     * When connected but with no queue it opens QQMusicMainActivity instead of playing; when not
     * connected it opens the main/qqmusic route through Small.openUri. pre and next(Context)
     * follow the same checks.
     */
    public void play(Context context, ImageView playStateView, int stopId, int playingId) {
        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                playPause(context, playStateView, stopId, playingId);
            }
        } else {
            Small.openUri("main/qqmusic", context);
        }
    }

    public void pause() {
        if (playerService != null) {
            playerService.pause();
        }
    }

    public void pre(Context context) {
        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                previous(context);
            }
        } else {
            Small.openUri("main/qqmusic", context);
        }

    }

    public void next(Context context) {
        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                nextPlay(context);
            }
        } else {
            Small.openUri("main/qqmusic", context);
        }

    }


    /**
     * Sends what, arg1, arg2 and arg3 as extras under the PlayReceiver action, for any receiver
     * registered for that action.
     */
    private void sendPlayState(Context context, int what, int arg1, int arg2, String arg3) {
        Intent intent = new Intent();
        intent.setAction("com.quarero.carnet.m.vt.qqmusic.PlayReceiver");
        intent.putExtra("what", what);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        context.sendBroadcast(intent);
    }

    /**
     * Resets each index and counter to its declared starting value and drops all four lists;
     * isMusicPage and playerService are left unchanged.
     */
    public void cleanData() {
        playIndex = -1;
        localCount = 0;
        playCount = 0;
        radioIndex = -1;
        topIndex = -1;
        currentPlayTab = 0;
        localPageIndex = 0;
        playPageIndex = 0;
        playId = "";
        setPlayData(null);
        setLocalData(null);
        setTopData(null);
        setRadioData(null);
    }

}
