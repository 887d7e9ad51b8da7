/*
 * Shows the signed-in user's community messages in a paged list that merges a local database cache
 * with server results. On open and on pull-to-refresh, the cache is read into messageItems, then
 * the server is asked whether new messages exist. If they do, a page is fetched, saved to the
 * database and appended to displayedMessages; otherwise, or on failure, a page is filled from the
 * cache. Both lists, displayCount, cursorId and the three state flags are shared by the footer
 * button and scroll-to-bottom handler to choose server or cache paging. Tapping a row marks it
 * read and opens a detail screen or forum post; long-pressing deletes its topic's messages.
 */
package com.quarero.app.main.sns.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarero.app.main.sns.adapter.MessageAdapter;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.db.DBManager;
import com.quarero.app.main.sns.dao.db.table.MessageData;
import com.quarero.app.main.sns.entity.MessageItem;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns2.ForumDetailArticleActivity;
import com.quarero.app.main.sns2.ForumDetailImageActivity;
import com.quarero.app.main.sns2.ForumVideoFlowActivity;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.sns.activity.MessageDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySnsMsg extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Every cached message of the current user; entries below displayCount have already been
     * walked into the displayed list, shown or skipped.
     */
    private List<MessageItem> messageItems = new ArrayList<>();
    /**
     * 已展示的消息
     */
    private List<MessageItem> displayedMessages = new ArrayList<MessageItem>();
    /**
     * Reads displayedMessages directly, so each change to that list needs notifyDataSetChanged to
     * appear on screen.
     */
    private MessageAdapter messageAdapter;
    private DBManager dbManager;

    /**
     * Rows requested from the server per call and the target size of each page filled from the
     * cache.
     */
    public int pageSize = 8;
    /**
     * Paging cursor sent to the server; zero asks for the first page, and each fetched page sets
     * it to the id of its last message.
     */
    public long cursorId = 0;
    private RelativeLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private Button loadMoreButton;
    private boolean hasMoreCache = false;//@描述 后台是否还有更多消息
    private boolean isRefreshing = false;//@描述  是否在刷新中
    /**
     * Set while a page is being loaded so loadMoreIfNeeded does not start a second load at the
     * same time.
     */
    private boolean isLoadingMore = false;
    /**
     * 已展示的偏移位置
     */
    private int displayCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_msg);
        dbManager = DBManager.getInstance(getApplicationContext());

        // bindView creates the adapter, spinner and footer button that bindData's callbacks
        // update, so it must run first.
        bindView();
        bindData();
    }

    /**
     * 从数据库加载消息
     */
    private void loadMessagesFromDb() {
        // Clearing first keeps a repeated call from duplicating cached entries.
        messageItems.clear();
        String userId = String.valueOf(SnsUtils.getUserId());
        List<MessageData> cacheMessages = dbManager.getMessages(0, false, userId);
        for (MessageData data : cacheMessages) {
            MessageItem messageItem = new MessageItem(data);
            messageItems.add(messageItem);
        }
    }

    /**
     * Sets the refresh flag and spinner before asking the server; the answer decides between a
     * server fetch and a cache fill.
     */
    private void requestHasNewMessages(String token) {
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        //先检查有无新消息，如有才查 -> 发起新消息拉取请求
        com.quarero.app.main.sns.dao.api.ApiManager.getInstance().isMessageHasNew(token,
                new com.quarero.app.main.sns.dao.api.ApiCallback<Response.IsMessageHasNew>() {
            @Override
            public void onSuccess(Response.IsMessageHasNew response, boolean isCache) {
                // When new messages exist, isRefreshing and the spinner stay set until
                // requestMessageList's callback clears them.
                if (response.hasNew) {
                    //有新消息， 到后台拉取
                    requestMessageList();
                } else {
                    //无新消息，展示本地缓存
                    isRefreshing = false;
                    isLoadingMore = false;
                    loadingLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Clearing this sends the next load-more to the cache instead of the server.
                    hasMoreCache = false;
                    fillPageFromCache(pageSize);
                }
            }

            @Override
            public void onFailed(Response errorResponse) {
                super.onFailed(errorResponse);
                isRefreshing = false;
                isLoadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // On failure a cache page is still shown before the error is reported.
                fillPageFromCache(pageSize);
                ApiErrorCodeChecker.check(ActivitySnsMsg.this, errorResponse, errorResponse.returnErrMsg);
            }
        });
    }

    private void requestMessageList() {
        String token = SnsUtils.getUserToken();
        // Returns before any request or state change when no token is stored.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Blocks further load-more while this request is in flight.
        isLoadingMore = true;
        com.quarero.app.main.sns.dao.api.ApiManager.getInstance().getMessageList(token, pageSize, cursorId,
                new com.quarero.app.main.sns.dao.api.ApiCallback<Response.GetMessageList>() {
            @Override
            public void onSuccess(Response.GetMessageList response, boolean isCache) {
                isRefreshing = false;
                isLoadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                //取到消息 -> （若条数不足一页）从本地缓存补全
                List<Response.MessageInfo> messages = response.data;
                // An empty page means the server has nothing more, so paging continues from the
                // cache.
                if (messages.isEmpty()) {
                    hasMoreCache = false;
                    fillPageFromCache(pageSize);
                    return;
                }
                List<MessageItem> list = new ArrayList<>();
                for (Response.MessageInfo messageInfo : messages) {
                    // Each message is saved to the database and appended to the shown list;
                    // messageItems is not updated here, so the cache list only gains these on the
                    // next loadMessagesFromDb.
                    DBManager.getInstance(getApplicationContext()).addMessage(new MessageItem(messageInfo));
                    displayedMessages.add(new MessageItem(messageInfo));
                }
                //若条数不足一页，从本地缓存补全
                if (messages.size() < pageSize && messageItems.size() > 0) {
                    hasMoreCache = false;
                    // With pageSize 8 and 3 messages returned, gapCount is 5 cached rows to top up
                    // the page.
                    int gapCount = pageSize - messages.size();
                    fillPageFromCache(gapCount);
                } else {
                    // A full page keeps server paging on, so the next load-more asks the server
                    // again.
                    hasMoreCache = true;
                    messageAdapter.notifyDataSetChanged();
                }
                //下一页的游标
                Response.MessageInfo lastMsg = messages.get(messages.size() - 1);
                // Integer.valueOf throws NumberFormatException if the last id is not numeric.
                int nextGleamMessageId = Integer.valueOf(lastMsg.id);
                cursorId = nextGleamMessageId;
                loadMoreButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(Response errorResponse) {
                super.onFailed(errorResponse);
                isRefreshing = false;
                isLoadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                fillPageFromCache(pageSize);
                ApiErrorCodeChecker.check(ActivitySnsMsg.this, errorResponse, errorResponse.returnErrMsg);
            }
        });
    }

    /**
     * @param gapCount 空缺数量
     */
    private void fillPageFromCache(int gapCount) {
        // Every cache fill ends server paging until a later full server page sets it again.
        hasMoreCache = false;
        // Walks the cache from displayCount, appending up to gapCount messages whose topic is not
        // shown yet.
        int start = displayCount;
        int placeCount = gapCount;

        //空缺>全部
        if (gapCount > messageItems.size() - start) {
            // Caps the count at what remains; for example 20 cached, displayCount 15 and gapCount
            // 8 give placeCount 5.
            placeCount = messageItems.size() - start;
        }
        for (int i = start; i < start + placeCount; i++) {
            MessageItem item = messageItems.get(i);
            // displayCount advances for every entry visited, shown or skipped, so skipped entries
            // are not walked again.
            displayCount++;
            if (!isAlreadyDisplayed(item)) {
                displayedMessages.add(item);
            } else {
                // A skipped duplicate extends the loop by one entry so the page can still reach
                // gapCount new rows, but the bound never passes the end of the cache.
                if (start + placeCount < messageItems.size()) {
                    placeCount = placeCount + 1;
                }
            }
        }
        loadMoreButton.setVisibility(View.VISIBLE);

        noDataLayout.setVisibility(View.GONE);
        // The footer state depends on the total shown count, not on how many rows this call added:
        // with no rows the empty view replaces the button, under pageSize the button shows the
        // no-more text.
        if (displayedMessages.size() < pageSize) {
            if (displayedMessages.size() == 0) {
                loadMoreButton.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                loadMoreButton.setText(getResources().getString(R.string.have_not_more));
            }
        } else {
            loadMoreButton.setText(getResources().getString(com.quarero.app.dr.ark.R.string.load_more));
        }
        messageAdapter.notifyDataSetChanged();
    }

    //是否已展示
    private boolean isAlreadyDisplayed(MessageItem one) {
        // Restriction notices never count as duplicates, so each one is shown even when its topic
        // already appears.
        if (one.messageType.equals("INTERDICTION_TOPIC")
                || one.messageType.equals("INTERDICTION_COMMENT")
                || one.messageType.equals("INTERDICTION_REPORT")) {
            return false;
        }
        // Other messages count as shown when any displayed message has the same topicId, so one
        // row stands for a topic.
        for (MessageItem item : displayedMessages) {
            if (item.topicId.equals(one.topicId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored while refreshing. It loads from the server while hasMoreCache is set. Otherwise it
     * loads from the cache while displayCount is below messageItems.size().
     */
    private void loadMoreIfNeeded() {
        if (isRefreshing) {
            return;
        }
        loadMoreButton.setVisibility(View.VISIBLE);
        if (hasMoreCache) {
            loadMoreButton.setText(getResources().getString(com.quarero.app.dr.ark.R.string.load_more));
            if (isLoadingMore || isRefreshing) return;
            loadMoreFromRemote();
        } else {
            // Cache paging continues while unwalked cached entries remain.
            if (displayCount < messageItems.size()) {
                loadMoreButton.setText(getResources().getString(com.quarero.app.dr.ark.R.string.load_more));
                if (isLoadingMore || isRefreshing) return;
                loadMoreFromCache();
            } else {
                loadMoreButton.setText(getResources().getString(R.string.have_not_more));
            }
        }
    }

    private void loadMoreFromCache() {
        // The flag and spinner are set for the duration, and since the work below waits on no
        // callback both are reset before returning.
        isLoadingMore = true;
        loadMoreButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // With 20 cached items and displayCount 8, 12 remain, so this is capped at pageSize 8.
        int mergeCount = messageItems.size() - displayCount;
        mergeCount = mergeCount > pageSize ? pageSize : messageItems.size() - 1;
        for (int i = 0; i < mergeCount; i++) {
            // displayCount is used as an index and then advanced. The break stops the loop at
            // the end of the cache when mergeCount is larger than what remains.
            int nNew = displayCount++;
            if (nNew == messageItems.size()) {
                break;
            }
            // Unlike fillPageFromCache, entries are added here without the topic duplicate check.
            displayedMessages.add(messageItems.get(nNew));
        }
        messageAdapter.notifyDataSetChanged();
        isLoadingMore = false;
        loadingLayout.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    private void loadMoreFromRemote() {
        loadMoreButton.setVisibility(View.GONE);
        // The spinner is hidden again in requestMessageList's callbacks.
        loadingLayout.setVisibility(View.VISIBLE);
        requestMessageList();
    }

    private void clearAndReload() {
        displayedMessages.clear();
        // Notifying right after clearing empties the list on screen at once, before the cache is
        // read again.
        messageAdapter.notifyDataSetChanged();
        messageItems.clear();
        displayCount = 0;
        // Resetting the cursor makes the next server request start from the first page.
        cursorId = 0;
        loadMessagesFromDb();
    }

    public void bindData() {
        //1.Load 本地所有消息
        loadMessagesFromDb();
        //2.检查后台有无新消息
        String token = SnsUtils.getUserToken();
        // The server check runs after the cache is loaded, because its fallbacks fill pages from
        // messageItems.
        requestHasNewMessages(token);
    }

    public void bindView() {

        listView = (ListView) findViewById(R.id.lv_msg);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_rl);
        //listener
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String token = SnsUtils.getUserToken();
                if (TextUtils.isEmpty(token)) {
                    // Without a token the spinner is stopped and the current list is kept.
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                cursorId = 0;
                // The cache is reloaded before the server check so its fallbacks fill from the
                // current cache.
                clearAndReload();
                requestHasNewMessages(token);
            }
        });
        //下拉刷新，渐变的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
        //footer
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the footer holds the spinner and load-more button used by all
        // paging methods.
        View footerView = inflater.inflate(R.layout.sns_load_more_footer, null, false);
        // The footer counts as a list row, so positions at or past displayedMessages.size() belong
        // to it.
        listView.addFooterView(footerView);
        loadingLayout = (RelativeLayout) footerView.findViewById(com.quarero.app.dr.ark.R.id.loading_rl);
        loadMoreButton = (Button) footerView.findViewById(com.quarero.app.dr.ark.R.id.load_more_btn);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreIfNeeded();
            }
        });
        //adapter
        messageAdapter = new MessageAdapter(displayedMessages, getApplicationContext());
        listView.setAdapter(messageAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores taps on the footer row, whose position equals displayedMessages.size().
        if (position > displayedMessages.size() - 1) {
            return;
        }
        MessageItem item = displayedMessages.get(position);
        // Marked read in memory and in the database, and the tapped row's unread dot is hidden at
        // once without rebinding.
        item.isRead = true;
        dbManager.updateMessage(item);

        ImageView iv = (ImageView) view.findViewById(R.id.ivMessageDot);
        iv.setVisibility(View.INVISIBLE);
        // Restriction, rejection and closure notices, and messages without a topic, open a detail
        // screen with the message text; other messages are opened as forum posts.
        if (item.messageType.equals("INTERDICTION_TOPIC")
                || item.messageType.equals("INTERDICTION_COMMENT")
                || item.messageType.equals("INTERDICTION_REPORT")
                || item.messageType.equals("EXAMINE_FAIL")
                || item.messageType.equals("TOPIC_CLOSE")
                || item.messageType.equals("TOPIC_REPORT_CLOSE")
                || TextUtils.isEmpty(item.topicId)) {
            Intent it = new Intent(this, MessageDetailActivity.class);
            it.putExtra("messageDetail", item.msg);
            startActivity(it);
        } else {
            try {
                // A non-numeric topicId is caught below, so the tap then only marks the message
                // read.
                long forumId = Long.parseLong(item.topicId);
                openForumDetail(forumId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Long presses on the footer row are not handled.
        if (position > displayedMessages.size() - 1) {
            return false;
        }
        final int pos = position;
        showDeleteDialog(pos);
        // Returning true consumes the long press so no item click follows.
        return true;
    }

    private void showDeleteDialog(final int position) {
        TimaMsgDialog.Builder dialog = new TimaMsgDialog.Builder(this);
        // The position is fixed when the dialog opens and is used when the user confirms.
        dialog.setMsg("确定要删除该帖子的所有消息吗？")
                .setNegativeButton(com.quarero.app.dr.ark.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(com.quarero.app.dr.ark.R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database delete is keyed by topicId, and so is the cache, so a later page
                // does not bring the topic back; only the pressed row is removed from the list.
                MessageItem deleted = displayedMessages.get(position);
                dbManager.deleteMsg(deleted.topicId);
                for (int j = messageItems.size() - 1; j >= 0; j--) {
                    MessageItem item = messageItems.get(j);
                    // Walks backwards so removals don't shift indexes not yet visited; the
                    // identity check still removes the pressed item when its topicId is null.
                    if (item == deleted || (deleted.topicId != null && deleted.topicId.equals(item.topicId))) {
                        messageItems.remove(j);
                        // A removal below displayCount shifts later entries down, so displayCount
                        // drops to keep pointing at the first unwalked entry; deleting index 2
                        // with displayCount 8 leaves it 7.
                        if (j < displayCount) {
                            displayCount--;
                        }
                    }
                }
                displayedMessages.remove(position);
                messageAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).create().show();
    }


    private void openForumDetail(long forumId) {
        // The dialog is hidden in the callback's onStop below.
        showLoadingDialog();
        ApiManager.getInstance().forumDetails(forumId, new com.quarero.app.main.sns2.api.ApiCallback<Forum1DataBean>(ActivitySnsMsg.this.mContext) {
            @Override
            public void onSuccess(Forum1DataBean rs) {
                if (rs != null) {
                    // Picks the detail screen by the post's type; a null result or any other type
                    // opens nothing.
                    switch (rs.getForumAdType()) {
                        case image:
                            ForumDetailImageActivity.startActivity(ActivitySnsMsg.this.mContext, rs.getId());
                            break;
                        case video:
                            ForumVideoFlowActivity.startActivity(ActivitySnsMsg.this.mContext, rs.getId());
                            break;
                        case article:
                            ForumDetailArticleActivity.startActivity(ActivitySnsMsg.this.mContext, rs.getId());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                ActivitySnsMsg.this.hideLoadingDialog();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int visibleItem, int visibleCount, int totalCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires only when scrolling stops with the footer
        // row visible.
        if (scrollState == SCROLL_STATE_IDLE) {
            // last visible item
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                loadMoreIfNeeded();
            }
        }
    }

    public void clickBack(View view) {
        // Closes the screen; the View argument is unused.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
