/*
 * Shows the online-radio tab. refreshData turns the Player singleton's radio data into Radio
 * entries in radioList, which backs the adapter. Loading starts in onViewCreated or
 * setUserVisibleHint, and either one requests the ONLINE_RADIO list through QPlayAutoJNI when
 * Player holds no radio data. Tapping a channel goes through itemClick: on mobile data it asks for
 * confirmation until the user first confirms, then it requests that channel's list by ID and
 * records radioIndex, playId and currentPlayTab 2 in Player. notifyItem and notifyListView then
 * attach the channel's current song from Player's play data to the selected Radio entry and mark
 * its row.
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
import com.quarero.app.vt.qqmusic.adapter.RadioMusicAdapter;
import com.quarero.app.vt.qqmusic.bean.Radio;
import com.quarero.app.vt.qqmusic.constant.Constant;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.qqmusic.util.NetworkUtil;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台
 */
public class RadioFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    RadioMusicAdapter radioMusicAdapter;
    /**
     * refreshData clears and refills this list in place, and its positions are the ones stored in
     * Player.radioIndex.
     */
    List<Radio> radioList = new ArrayList<>();
    QQMusicMainActivity activity;
    /**
     * Set true once a radio load has been started from onViewCreated or from visibility, so a
     * later onViewCreated does not request the list again.
     */
    private boolean isLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music, container, false);
    }

    @Override
    public void onViewCreated(final View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        radioMusicAdapter = new RadioMusicAdapter(getActivity(), radioList);
        listView.setAdapter(radioMusicAdapter);
        listView.setOnItemClickListener(this);//监听item
        // On first creation with cached radio data, the list is filled and scrolled to the stored
        // channel. With no data, the request is made here when the tab is already visible, and
        // otherwise left to setUserVisibleHint.
        if (!isLoaded && Player.getInstance().getRadioData() != null && Player.getInstance().getRadioData().size() > 0) {
            refreshData();
            // The list scrolls when the stored channel is outside the visible range or is the last
            // visible row.
            if (listView.getLastVisiblePosition() <= Player.getInstance().radioIndex || listView.getFirstVisiblePosition() > Player.getInstance().radioIndex)
                listView.setSelection(Player.getInstance().radioIndex);
        } else if (!isLoaded && getUserVisibleHint()) {
            isLoaded = true;
            startAnimation();
            QPlayAutoJNI.RequestPlayList("ONLINE_RADIO", 0, 20);//获取电台数据
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity)
            activity = (QQMusicMainActivity) context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClick(position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Work happens only when the tab turns visible while the fragment is added.
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if (Player.getInstance().getRadioData() != null && Player.getInstance().getRadioData().size() > 0) {
                refreshData();
            } else {
                startAnimation();
                QPlayAutoJNI.RequestPlayList("ONLINE_RADIO", 0, 20);//获取电台数据
            }
            // currentPlayTab 2 marks radio as the playback source; otherwise -1 clears the
            // highlighted channel.
            if (Player.getInstance().currentPlayTab != 2) {
                radioMusicAdapter.setPlayPosition(-1);
            }
            radioMusicAdapter.notifyDataSetChanged();
            if (listView.getLastVisiblePosition() <= Player.getInstance().radioIndex || listView.getFirstVisiblePosition() > Player.getInstance().radioIndex)
                listView.setSelection(Player.getInstance().radioIndex);
        }
    }

    public void refreshData() {
        cancelAnimation();
        // The list is emptied first, so entries that were removed from Player's data do not stay
        // on screen.
        if (radioList.size() > 0)
            radioList.clear();
        if (Player.getInstance().getRadioData() != null) {
            for (int i = 0; i < Player.getInstance().getRadioData().size(); i++) {
                QPlayAutoSongListItem qPlayAutoSongListItem = Player.getInstance().getRadioData().get(i);
                // Null items are skipped, so radioList can be shorter than Player's radio data and
                // later positions then differ between the two.
                if (qPlayAutoSongListItem != null) {
                    Radio radio = new Radio();
                    radio.Album = qPlayAutoSongListItem.Album;
                    radio.Artist = qPlayAutoSongListItem.Artist;
                    radio.Duration = qPlayAutoSongListItem.Duration;
                    radio.ID = qPlayAutoSongListItem.ID;
                    radio.Name = qPlayAutoSongListItem.Name;
                    radio.Type = qPlayAutoSongListItem.Type;
                    radioList.add(radio);
                }
            }
        }
        if (radioList.size() > 0) {
            // The current song is attached to the channel row only when radio owns playback.
            if (Player.getInstance().currentPlayTab == 2) {
                notifyListView();
            }
            emptyTx.setVisibility(View.GONE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            radioMusicAdapter.notifyDataSetChanged();
        } else {
            emptyTx.setVisibility(View.VISIBLE);
            loadingRl.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        }
    }

    public void notifyItem() {
        // Runs only when both the radio data and the play data are non-empty. It resets playIndex
        // to 0 and plays the first song of the play data.
        if (Player.getInstance().getRadioData().size() > 0 && Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > 0) {
            Player.getInstance().playIndex = 0;
            // The song is stored on the selected channel's entry so that the adapter can show it
            // on that row.
            radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(0);
            if (radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem != null) {
                Player.getInstance().playSong(Player.getInstance().getPlayData().get(0), 0);
                activity.setPlay(true);
                radioMusicAdapter.notifyDataSetChanged();
            }
        }
    }

    public void notifyListView() {
        // playIndex must lie inside the play data; for example, playIndex 3 with 3 songs leaves
        // the list unchanged.
        if (Player.getInstance().getPlayData() != null && Player.getInstance().getPlayData().size() > Player.getInstance().playIndex) {
            radioList.get(Player.getInstance().radioIndex).qPlayAutoSongListItem = Player.getInstance().getPlayData().get(Player.getInstance().playIndex);
            radioMusicAdapter.setPlayPosition(Player.getInstance().radioIndex);
            radioMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 网络提示弹窗
     */
    public void itemClick(final int position) {
        // FIRST_ASK_NETWORK is static. After the user confirms on mobile data, later taps skip the
        // network check and go to the else branch.
        if (Constant.FIRST_ASK_NETWORK) {
            switch (NetworkUtil.getNetWorkState(getActivity())) {
                // WIFI and OTHER start the channel at once, with no prompt.
                case WIFI:
                case OTHER:
                    radioMusicAdapter.setPlayPosition(position);
                    radioMusicAdapter.notifyDataSetChanged();
                    // The channel's ID takes the place of the list names LOCAL_MUSIC and
                    // ONLINE_RADIO used elsewhere. The row is highlighted before the request, and
                    // Player's state is updated after it.
                    QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台本频道数据
                    Player.getInstance().radioIndex = position;
                    Player.getInstance().playId = radioList.get(position).ID;
                    Player.getInstance().currentPlayTab = 2;
                    break;
                case MOBILE:
                    // The final position is captured by the positive button, which runs the same
                    // steps as the WIFI branch only if the user chooses play.
                    TimaMsgDialog dialog = new TimaMsgDialog.Builder(getActivity())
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
                                    // Clearing the flag here means every later tap starts playback
                                    // without asking, even on mobile data.
                                    Constant.FIRST_ASK_NETWORK = false;
                                    radioMusicAdapter.setPlayPosition(position);
                                    radioMusicAdapter.notifyDataSetChanged();
                                    QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台本频道数据
                                    Player.getInstance().radioIndex = position;
                                    Player.getInstance().playId = radioList.get(position).ID;
                                    Player.getInstance().currentPlayTab = 2;
                                }
                            }).create();
                    // The text sizes are set on the created dialog's views before show.
                    dialog.getMsgView().setTextSize(17);
                    dialog.getNegativeView().setTextSize(17);
                    dialog.getPositiveView().setTextSize(17);
                    dialog.show();
                    break;
                case NO_NETWORK:
                    // With no network, only a toast appears, and the highlight and Player state
                    // stay unchanged.
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            // With the network prompt already answered, the channel starts directly, using the
            // same steps as the WIFI branch.
            radioMusicAdapter.setPlayPosition(position);
            radioMusicAdapter.notifyDataSetChanged();
            QPlayAutoJNI.RequestPlayList(radioList.get(position).ID, 0, 20);//获取电台本频道数据
            Player.getInstance().radioIndex = position;
            Player.getInstance().playId = radioList.get(position).ID;
            Player.getInstance().currentPlayTab = 2;
        }
    }
}
