/*
 * Shows the local-music tab as a paged list backed by musicInfoList, which refreshData fills from
 * the Player singleton's local data. Loading starts in onViewCreated or setUserVisibleHint. If
 * Player holds no local data, the spinner starts and a LOCAL_MUSIC list request goes to
 * QPlayAutoJNI; otherwise the cached data is shown. More pages come from the footer's load-more
 * button or from scrolling to the last row, and each request advances Player.localPageIndex while
 * haveNotMore is false. Playback state is shared through Player: currentPlayTab 0 marks this tab
 * as the playback source, and playIndex marks the highlighted row.
 */
package com.quarero.app.vt.qqmusic.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.quarero.app.vt.qqmusic.QQMusicMainActivity;
import com.quarero.app.vt.qqmusic.adapter.LocalMusicAdapter;
import com.quarero.app.vt.qqmusic.player.Player;
import com.quarero.app.vt.qqmusic.util.LogUtil;
import com.quarero.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐
 */
public class LocalFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LocalMusicAdapter localMusicAdapter;
    QQMusicMainActivity activity;
    private final String TAG = "PlayerServiceTag";
    private final String CLASS_TAG = "LocalFragmentTag";
    /**
     * refreshData clears and refills this same list object, which is the one handed to the adapter
     * in onViewCreated.
     */
    private List<QPlayAutoSongListItem> musicInfoList = new ArrayList<>();
    /**
     * Set true once the tab has become visible while added; onViewCreated then shows data through
     * refreshData instead of making its own request.
     */
    private boolean isLoaded = false;
    private RelativeLayout footerLoadingRl;
    private Button moreBtn;
    private TextView noMoreTx;
    /**
     * Becomes true when the loaded count reaches Player.localCount, and from then on blocks both
     * paths that request another page.
     */
    public boolean haveNotMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*得到context*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QQMusicMainActivity)
            activity = (QQMusicMainActivity) context;
    }

    /*加载布局*/
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music, container, false);
    }

    /*视图创建好之后才会调用,初始化和监听*/
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(CLASS_TAG, "onViewCreated");
        initView(view);
        localMusicAdapter = new LocalMusicAdapter(getActivity(), musicInfoList);
        listView.setAdapter(localMusicAdapter);
        listView.setOnItemClickListener(this);//监听item
        listView.setOnScrollListener(this);
        // The request here uses the current localPageIndex, while setUserVisibleHint always asks
        // for index 0; both pass 20 as the last argument.
        if (!isLoaded && (Player.getInstance().getLocalData() == null || Player.getInstance().getLocalData().size() == 0)) {
            startAnimation();
            QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", Player.getInstance().localPageIndex, 20);//获取本地音乐
        } else {
            refreshData();
        }
    }

    /*如果获取当前fragment是否可见*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Work happens only when the tab turns visible while the fragment is added.
        if (isVisibleToUser && isAdded()) {
            isLoaded = true;
            if (Player.getInstance().getLocalData() != null && Player.getInstance().getLocalData().size() > 0) {
                refreshData();
            } else {
                startAnimation();
                QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", 0, 20);//获取本地音乐
            }
            // When another tab owns playback, -1 clears the highlight so no row here appears to be
            // playing.
            if (Player.getInstance().currentPlayTab != 0) {
                localMusicAdapter.setPlayPosition(-1);
            }
            localMusicAdapter.notifyDataSetChanged();
        }
        Log.d(CLASS_TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size belong to the footer added in initView; with 20
        // songs, a tap on the footer at position 20 is ignored.
        if (position < musicInfoList.size()) {
            // The whole list becomes the play queue before the tapped song plays. Setting
            // currentPlayTab to 0 and resetting playPageIndex records that playback now comes from
            // this tab.
            Player.getInstance().setPlayData(musicInfoList);
            Player.getInstance().playSong(musicInfoList.get(position), position);
            activity.setPlay(true);
            Player.getInstance().currentPlayTab = 0;
            Player.getInstance().playPageIndex = 0;
            localMusicAdapter.setPlayPosition(position);
            localMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // This requests the next local page, as scrolling to the footer does, and only while
        // haveNotMore is false.
        if (v.getId() == R.id.load_more_btn && !haveNotMore) {
            QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", ++Player.getInstance().localPageIndex, 20);//获取本地音乐
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer. With 20 songs it is 21, so the request fires when row
            // 20, the footer, is visible once scrolling stops.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!haveNotMore) {
                    // The index is raised before the request so that the next page is asked for,
                    // and the footer switches to its loading panel until refreshData resets it.
                    Player.getInstance().localPageIndex++;
                    footerLoadingRl.setVisibility(View.VISIBLE);
                    noMoreTx.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.GONE);
                    QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", Player.getInstance().localPageIndex, 20);//获取本地音乐
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void initView(View v) {
        super.initView(v);
        // The footer is built and added here, and onViewCreated calls initView before setAdapter.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.load_more_footer, null);
        listView.addFooterView(footerView);
        footerLoadingRl = (RelativeLayout) footerView.findViewById(R.id.loading_rl);
        moreBtn = (Button) footerView.findViewById(R.id.load_more_btn);
        noMoreTx = (TextView) footerView.findViewById(R.id.no_more_tv);
        footerLoadingRl.setVisibility(View.GONE);
        moreBtn.setVisibility(View.VISIBLE);
        noMoreTx.setVisibility(View.GONE);
        moreBtn.setOnClickListener(this);
    }

    public void refreshData() {
        Log.d(CLASS_TAG, "refreshData");
        cancelAnimation();
        // noMoreTx is null until initView has run, so before the view exists refreshData only
        // stops the spinner.
        if (noMoreTx != null) {
            if (Player.getInstance().getLocalData() != null && Player.getInstance().getLocalData().size() > 0) {
                musicInfoList.clear();
                musicInfoList.addAll(Player.getInstance().getLocalData());
                // The playing row is highlighted only when this tab is the playback source.
                if (Player.getInstance().currentPlayTab == 0) {
                    notifyListView();
                }
                LogUtil.log(TAG, "activity.localData:" + musicInfoList.size());
                // Example: with localCount 45 and 40 loaded, the load-more button stays; at 45 the
                // footer shows the no-more text and haveNotMore blocks further pages.
                if (musicInfoList.size() < Player.getInstance().localCount) {
                    LogUtil.log(TAG, "have more");
                    haveNotMore = false;
                    noMoreTx.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.VISIBLE);
                    footerLoadingRl.setVisibility(View.GONE);
                } else {
                    LogUtil.log(TAG, "no more");
                    haveNotMore = true;
                    noMoreTx.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                    footerLoadingRl.setVisibility(View.GONE);
                }
            }
            // When Player has no data, musicInfoList keeps its previous contents, so the empty
            // text appears only while that list is still empty.
            if (musicInfoList.size() > 0) {
                emptyTx.setVisibility(View.GONE);
                loadingRl.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                localMusicAdapter.notifyDataSetChanged();
            } else {
                emptyTx.setVisibility(View.VISIBLE);
                loadingRl.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public void notifyListView() {
        Log.d(CLASS_TAG, "notifyListView");
        if (localMusicAdapter != null && Player.getInstance().currentPlayTab == 0) {
            localMusicAdapter.setPlayPosition(Player.getInstance().playIndex);
            localMusicAdapter.notifyDataSetChanged();
            // The list scrolls when the playing row is outside the visible range or is the last
            // visible row. Example: with rows 0 to 7 visible and playIndex 7, setSelection still
            // runs.
            if (listView.getLastVisiblePosition() <= Player.getInstance().playIndex || listView.getFirstVisiblePosition() > Player.getInstance().playIndex)
                listView.setSelection(Player.getInstance().playIndex);
        }
    }
}
