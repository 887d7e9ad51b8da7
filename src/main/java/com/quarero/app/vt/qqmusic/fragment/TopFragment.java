/*
 * Shows the music ranking list as a tab of QQMusicMainActivity and starts playback from a tapped
 * ranking. The visible rows are topList, a filtered copy of the Player singleton's shared topData
 * that refreshData rebuilds in place; the adapter holds that same list, so each rebuild ends with
 * notifyDataSetChanged. A tap requests that ranking's songs through QPlayAutoJNI and records
 * topIndex, playId and currentPlayTab = 1 in Player. Once Player holds play data, notifyItem
 * starts its first song and notifyListView marks the playing row. Data loads in onViewCreated or
 * when the tab becomes visible, and isLoaded lets onViewCreated skip a load the visible callback
 * already did.
 */
package com.quarero.app.vt.qqmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.quarero.app.vt.qqmusic.QQMusicMainActivity;
import com.quarero.app.vt.qqmusic.adapter.TopMusicAdapter;
import com.quarero.app.vt.qqmusic.bean.Top;
import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.qqmusic.util.NetworkUtil;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

public class TopFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach only when the host is a QQMusicMainActivity; otherwise it stays null, and
     * notifyItem uses it to switch the host's play button.
     */
    QQMusicMainActivity activity;

    /**
     * The adapter is built on this same list instance, so refreshData clears and refills it rather
     * than replacing it.
     */
    List<Top> topList = new ArrayList<>();
    TopMusicAdapter topMusicAdapter;
    private boolean isLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The adapter must exist before the load below, because refreshData and setUserVisibleHint
        // call notifyDataSetChanged on it.
        topMusicAdapter = new TopMusicAdapter(getActivity(), topList);
        listView.setAdapter(topMusicAdapter);
        listView.setOnItemClickListener(this);

        // Fills the list from Player's cached ranking only when the visible callback has not done
        // it yet. With no cache, the ranking is requested here when the tab is already visible.
        if (!isLoaded && Player.getInstance().getTopData() != null
                && Player.getInstance().getTopData().size() > 0) {
            refreshData();


            // Scrolls only when the remembered row lies outside the visible range: with rows 0 to
            // 5 visible and topIndex 8, 5 <= 8 holds and the list jumps to row 8; with topIndex 3
            // it stays put. Because the check uses <=, a row on the bottom edge also causes a
            // jump.
            if (listView.getLastVisiblePosition() <= Player.getInstance().topIndex
                    || listView.getFirstVisiblePosition() > Player.getInstance().topIndex) {
                listView.setSelection(Player.getInstance().topIndex);
            }
        } else if (!isLoaded && getUserVisibleHint()) {
            isLoaded = true;
            startAnimation();
            QPlayAutoJNI.RequestPlayList(Player.getInstance().rank, 0, 20);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity) {
            activity = (QQMusicMainActivity) context;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        itemClick(i);
    }


    /**
     * Only a show while the fragment is added does any work: it reuses cached ranking data or
     * starts the animation and requests the ranking list, clears the highlight when another tab is
     * the play source, and then scrolls to the remembered row using the same test as
     * onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if (Player.getInstance().getTopData() != null && Player.getInstance().getTopData().size() > 0) {
                refreshData();
            } else {
                startAnimation();
                QPlayAutoJNI.RequestPlayList(Player.getInstance().rank, 0, 20);
            }


            //若非当前播放源,则设置item选中位置为-1
            if (Player.getInstance().currentPlayTab != 1) {
                topMusicAdapter.setPlayPosition(-1);
            }

            topMusicAdapter.notifyDataSetChanged();

            if (listView.getLastVisiblePosition() <= Player.getInstance().topIndex
                    || listView.getFirstVisiblePosition() > Player.getInstance().topIndex) {
                listView.setSelection(Player.getInstance().topIndex);
            }

        }
    }


    /**
     * Copies each non-null topData item into a new Top and drops any item whose name contains
     * "MV". For example, items A, B MV and C become the two rows A and C, so topList positions
     * need not match topData positions. The loading animation is always cancelled first, and then
     * either the list or the empty text is shown.
     */
    public void refreshData() {
        cancelAnimation();
        if (topList.size() > 0)
            topList.clear();
        if (Player.getInstance().getTopData() != null) {
            for (int i = 0; i < Player.getInstance().getTopData().size(); i++) {
                QPlayAutoSongListItem item = Player.getInstance().getTopData().get(i);
                if (item != null) {
                    Top top = new Top();
                    top.Album = item.Album;
                    top.Artist = item.Artist;
                    top.Duration = item.Duration;
                    top.ID = item.ID;
                    top.Name = item.Name;
                    top.Type = item.Type;
                    if (top.Name != null && top.Name.contains("MV")) {

                    } else {
                        topList.add(top);
                    }

                }
            }
        }


        // A topData made only of MV or null entries ends in the empty state, not the list.
        if (topList.size() > 0) {
            //如果首页排行和当前排行使用同一个数据源,更新item
            if (Player.getInstance().currentPlayTab == 1) {
                notifyListView();
            }
            emptyTx.setVisibility(View.GONE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            topMusicAdapter.notifyDataSetChanged();
        } else {
            emptyTx.setVisibility(View.VISIBLE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Starts the first song of the queue received for the ranking at topIndex: playIndex is reset
     * to 0, the song is attached to that row, it plays, and the host's button changes. topData
     * must be non-null and topIndex a valid row, as set by itemClick.
     */
    public void notifyItem() {
        if (Player.getInstance().getTopData().size() > 0
                && Player.getInstance().getPlayData() != null
                && Player.getInstance().getPlayData().size() > 0) {
            Player.getInstance().playIndex = 0;
            topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(0);
            if (topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem != null) {
                Player.getInstance().playSong(Player.getInstance().getPlayData().get(0), 0);
                activity.setPlay(true);
                topMusicAdapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Attaches the song at playIndex to the row at topIndex and highlights that row; the size
     * check keeps playIndex inside playData, so playIndex 2 needs at least three songs.
     */
    public void notifyListView() {
        if (Player.getInstance().getPlayData() != null &&
                Player.getInstance().getPlayData().size() > Player.getInstance().playIndex) {
            topList.get(Player.getInstance().topIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(Player.getInstance().playIndex);
            topMusicAdapter.setPlayPosition(Player.getInstance().topIndex);
            topMusicAdapter.notifyDataSetChanged();

        }
    }


    /**
     * While Constant.FIRST_ASK_NETWORK is set, the network type decides what a tap does: Wi-Fi and
     * other networks start at once, mobile data first asks through a dialog, and no network only
     * shows a toast. Starting means highlighting the row, requesting that ranking's songs by its
     * ID and recording the position, the ID and tab 1 in Player.
     */
    public void itemClick(final int position) {
        if (Constant.FIRST_ASK_NETWORK) {
            switch (NetworkUtil.getNetWorkState(getActivity())) {
                case WIFI:
                case OTHER:
                    topMusicAdapter.setPlayPosition(position);
                    topMusicAdapter.notifyDataSetChanged();
                    QPlayAutoJNI.RequestPlayList(topList.get(position).ID, 0, 20);
                    Player.getInstance().topIndex = position;
                    Player.getInstance().playId = topList.get(position).ID;
                    Player.getInstance().currentPlayTab = 1;
                    break;
                case MOBILE:
                    TimaMsgDialog msgDialog = new TimaMsgDialog.Builder(getActivity())
                            .setMsg(R.string.mobile_network)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Clearing the shared flag means later taps here go straight
                                    // to the else branch without asking again.
                                    Constant.FIRST_ASK_NETWORK = false;
                                    topMusicAdapter.setPlayPosition(position);
                                    topMusicAdapter.notifyDataSetChanged();
                                    QPlayAutoJNI.RequestPlayList(topList.get(position).ID, 0, 20);
                                    Player.getInstance().topIndex = position;
                                    Player.getInstance().playId = topList.get(position).ID;
                                    Player.getInstance().currentPlayTab = 1;
                                }
                            })
                            .create();
                    msgDialog.getMsgView().setTextSize(17);
                    msgDialog.getNegativeView().setTextSize(17);
                    msgDialog.getPositiveView().setTextSize(17);
                    msgDialog.show();
                    break;
                case NO_NETWORK:
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            // Same steps as the Wi-Fi case, used once the network question is no longer asked.
            topMusicAdapter.setPlayPosition(position);
            topMusicAdapter.notifyDataSetChanged();
            QPlayAutoJNI.RequestPlayList(topList.get(position).ID, 0, 20);
            Player.getInstance().topIndex = position;
            Player.getInstance().playId = topList.get(position).ID;
            Player.getInstance().currentPlayTab = 1;
        }
    }


}
