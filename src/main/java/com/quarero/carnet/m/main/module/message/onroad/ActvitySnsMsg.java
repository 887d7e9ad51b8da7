/*
 * Shows the signed-in user's on-road messages in one list that merges messages cached in the local
 * database with pages fetched from the server. On start and on pull-to-refresh, the whole cache is
 * read into allMessages, then the server is asked whether new messages exist: if so, a page is
 * fetched, stored and shown; otherwise a page is taken from the cache. Later pages come from the
 * server or the cache depending on loadFromRemote, triggered by the footer button or by scrolling
 * to the end. The shared flags refreshing and loadingMore keep a second load from starting while
 * one runs. Tapping a row opens it and marks it read; long-pressing deletes a topic's messages.
 */
package com.quarero.carnet.m.main.module.message.onroad;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.dialog.ConfirmDialog;
import com.quarero.carnet.base.util.Logger;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.sns.activity.MessageDetailActivity;
import com.quarero.carnet.m.main.sns.activity.TopicInfoActivity;
import com.quarero.carnet.m.main.sns.adapter.MessageItemAdapter;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback2;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.sns.dao.db.DBManager;
import com.quarero.carnet.m.main.sns.dao.db.table.MessageData;
import com.quarero.carnet.m.main.sns.entity.MessageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the list's scroll, click and long-click listener, so the callbacks at the
 * end of the class receive the list's events.
 */
public class ActvitySnsMsg extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView msgListView;

    private DBManager dbManager;

    private List<MessageItem> allMessages = new ArrayList<>(); // 从数据库获取的消息


    private List<MessageItem> displayedMessages = new ArrayList<>();  // 列表当前显示的消息列表

/**
 * Number of messages requested from the server per page, and the number the cache paths try to
 * append per page; it is also the threshold for the footer text.
 */
public int pageSize = 8;
/**
 * Holds the id of the last item of the latest non-empty server page and is passed to
 * getMessageList with every request; a refresh sets it back to 0.
 */
public long lastMessageId = 0;

    private SwipeRefreshLayout refreshLayout;

    private MessageItemAdapter messageAdapter;

    private boolean loadFromRemote = false;   // 标识加载更多的时候从远程获取还是从db获取
    private boolean refreshing = false;   // 刷新页面
    private boolean loadingMore = false;  // 正在加载数据
    /**
     * Number of database messages read so far. It is used as a read position into allMessages.
     */
    private int dbOffset = 0;  // 数据库列表中读取消息下标

    /**
     * Created on the first long press and reused for later ones.
     */
    private ConfirmDialog confirmDialog;
    private RelativeLayout loadingLayout;
    private Button loadMoreButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, and dbManager must exist
        // before loadData reads the cache.
        setContentView(R.layout.activity_sns_msg);
        dbManager = DBManager.getInstance(getApplicationContext());
        initTitleBar();
        setTopbarTitle(R.string.message_onroad);
        showLeftButton();
        initViews();
        loadData();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        msgListView = (ListView) findViewById(R.id.lv_msg);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        msgListView.setOnScrollListener(this);
        msgListView.setOnItemClickListener(this);
        msgListView.setOnItemLongClickListener(this);
        // Without a stored token the spinner is stopped and nothing is reloaded; otherwise the
        // list is rebuilt from scratch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String token = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
                if (TextUtils.isEmpty(token)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                lastMessageId = 0;
                // The reset runs before the check, so its callbacks append to an empty list
                // starting at the first cached item.
                resetMessages();
                checkNewMessages(token);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.sns_load_more_footer, null, false);
        // The footer is added before setAdapter and sits after the last message, so its position
        // equals displayedMessages.size(); the click handlers rely on this to ignore it.
        msgListView.addFooterView(footerView);
        loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_rl);
        loadMoreButton = (Button) footerView.findViewById(R.id.load_more_btn);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onLoadMoreClicked();
            }
        });
        // Every change to displayedMessages in this class is followed by notifyDataSetChanged so
        // the list shows it.
        messageAdapter = new MessageItemAdapter(displayedMessages,getApplicationContext());
        msgListView.setAdapter(messageAdapter);
    }


    /**
     * The cache is read first because every callback of checkNewMessages may append from
     * allMessages; the token is passed on as read, even when empty.
     */
    public void loadData() {
        loadMessagesFromDB();
        String token = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
        checkNewMessages(token);
    }


    /**
     * Leaves dbOffset at 0 and allMessages refilled, so the next append starts again at the first
     * cached item; the adapter is notified right after clearing so the old rows disappear at once.
     */
    private void resetMessages() {
        displayedMessages.clear();
        messageAdapter.notifyDataSetChanged();
        allMessages.clear();
        dbOffset = 0;
        lastMessageId = 0;
        loadMessagesFromDB();
    }


    /**
     * 加载数据库中的数据
     */
    private void loadMessagesFromDB() {
        // Clearing first keeps repeated calls from duplicating entries.
        allMessages.clear();
        // The stored user id is a long and is turned into a string for the query.
        String userId = String.valueOf(PreferenceHelper.getInstance(this).getLong(UserPrefKey.USER_ID.toString()));
        List<MessageData> msgData = dbManager.getMessages(0, false, userId);
        Logger.debug("xxx getMsgDataFromDB size =  " + msgData.size());
        MessageItem item;
        for (MessageData data : msgData) {
            item = new MessageItem(data);
            allMessages.add(item);
        }

    }

    /**
     * 从服务器获取消息列表
     */
    private void fetchMessagesFromRemote() {
        String token = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
        // Returns before any flag is set when no token is stored.
        if (TextUtils.isEmpty(token)) return;
        // Set before the request so onLoadMoreClicked does not start another load while this one
        // is pending.
        loadingMore = true;
        ApiClient.getInstance().getMessageList(token, pageSize, lastMessageId, new ApiCallback2<Response.GetMessageList>() {
            @Override
            public void onSuccess(Response.GetMessageList response, boolean isNetWorkError) {
                Logger.info("xxx getMessageList onSuccess size: " + response.data.size());
                refreshing = false;
                loadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                List<Response.MessageInfo> serverList = response.data;
                // An empty server page falls back to a full page from the cache.
                if (serverList.isEmpty()) {
                    loadFromRemote = false;
                    appendFromAllMessages(pageSize);
                    return;
                }
                DBManager dbManagers = null;
                List<MessageItem> list = new ArrayList<>();
                // Each server item is saved to the database and appended to the display, but not
                // added to allMessages; appendFromAllMessages later skips cached items whose topic
                // is already shown.
                for (Response.MessageInfo item : serverList) {
                    dbManagers = DBManager.getInstance(getApplicationContext());
                    dbManagers.addMessage(new MessageItem(item));
                    displayedMessages.add(new MessageItem(item));
                }
                // A short page is topped up from the cache, for example pageSize 8 with 3 server
                // items appends up to 5 cached ones; a full page instead makes the next load go to
                // the server.
                if (serverList.size() < pageSize && allMessages.size() > 0) {
                    loadFromRemote = false;
                    int offset = pageSize - serverList.size();
                    appendFromAllMessages(offset);
                } else {
                    loadFromRemote = true;
                    messageAdapter.notifyDataSetChanged();
                }
                // The last item's id, parsed as an integer, becomes the cursor for the next
                // request.
                Response.MessageInfo last = serverList.get(serverList.size() - 1);
                lastMessageId = Integer.valueOf(last.id);
                loadMoreButton.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailed(Response response) {
                // Clears the same state as the success path and still shows a page from the cache,
                // so the list is not left empty when the request fails.
                super.onFailed(response);
                Logger.error("xxx  getMsgDataFromRemote-- onFailed: " + response.returnErrMsg);
                refreshing = false;
                loadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                appendFromAllMessages(pageSize);
                ApiErrorHandler.handleError(ActvitySnsMsg.this, response, null);
            }
        });
    }

    /**
     * 从数据库中得到消息
     *
     * @param offset 要追加的消息条数
     */
    private void appendFromAllMessages(int offset) {
        loadFromRemote = false;
        MessageItem item = null;
        // Items of allMessages are scanned from dbOffset on, at most offset of them and never past
        // the end of the list. Each duplicate makes the loop read one item further, and dbOffset
        // moves past every item read. Example: offset 8, dbOffset 0, 20 stored items, 2 of the
        // first 10 already shown: 10 are read, 8 are added and dbOffset grows by 10.
        int start = dbOffset;
        int size = offset > allMessages.size() - start ? allMessages.size() - start : offset;
        for (int i = start; i < start + size; i++) {
            item = allMessages.get(i);
            dbOffset++;
            if (!isDisplayed(item)) {
                displayedMessages.add(allMessages.get(i));
            } else {
                // 已显示的消息不计数，多读一条补足
                if (start + size < allMessages.size()) {
                    size++;
                }
            }
        }
        // The footer text depends on how many rows are shown in total: none gives no_message,
        // fewer than pageSize gives have_not_more, otherwise load_more; for example 5 shown with
        // pageSize 8 gives have_not_more.
        loadMoreButton.setVisibility(View.VISIBLE);
        if (displayedMessages.size() < pageSize) {
            if (displayedMessages.size()==0) {
                loadMoreButton.setText(getResources().getString(R.string.no_message));
            }else {
                loadMoreButton.setText(getResources().getString(R.string.have_not_more));
            }
        } else {
            loadMoreButton.setText(getResources().getString(R.string.load_more));
        }
        messageAdapter.notifyDataSetChanged();
    }


    /**
     * Shared by the footer button and by scrolling to the end; input is ignored while a refresh
     * runs, and loadingMore keeps a second load from starting.
     */
    private void onLoadMoreClicked() {
        if (refreshing) return;
        loadMoreButton.setVisibility(View.VISIBLE);
        // When the last server page was full, the next page is asked from the server; otherwise it
        // is read from the cache.
        if (loadFromRemote) {
            loadMoreButton.setText(getResources().getString(R.string.load_more));
            if (!loadingMore && !refreshing) {
                loadMoreFromRemote();
                Logger.debug("xxx:loadMoreFromRemote......");
            }
        } else {
            // The database path is taken only while dbOffset is below the size of
            // allMessages.
            if (dbOffset < allMessages.size()) {
                loadMoreButton.setText(getResources().getString(R.string.load_more));
                if (!loadingMore && !refreshing) {
                    loadMoreFromDBList();
                    Logger.debug("xxx:loadMoreFromDBList......");
                }
            } else {
                // With the cache used up, only the footer text changes and nothing is loaded.
                loadMoreButton.setText(getResources().getString(R.string.have_not_more));
                return;
            }
        }
    }

    private void loadMoreFromDBList() {
        // The method runs synchronously, so loadingMore is true only while it runs and the spinner
        // is hidden again before it returns.
        loadingMore = true;
        loadMoreButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        int num = 0;
        // dbOffset is advanced after each read, so the item at the current dbOffset is added
        // first. Example: 20 stored items with dbOffset 5 takes indices 5 to 12 and leaves
        // dbOffset at 13.
        if (allMessages.size() - dbOffset > pageSize) {
            num = pageSize;
        } else {
            num = allMessages.size() - 1;
        }
        for (int i = 0; i < num; i++) {
            // Stops early at the end of the cache, so fewer than num rows can be added.
            if (dbOffset>=allMessages.size()) {  // 标记显示完了
                break;
            }
            displayedMessages.add(allMessages.get(dbOffset));
            dbOffset++;
        }
        messageAdapter.notifyDataSetChanged();
        loadingMore = false;
        loadingLayout.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
    }


    private void loadMoreFromRemote() {
        // The button is swapped for the spinner here; the callbacks in fetchMessagesFromRemote
        // swap them back.
        loadMoreButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        fetchMessagesFromRemote();
    }


    private void checkNewMessages(String token) {
        // While refreshing is true onLoadMoreClicked ignores input; each callback below clears it,
        // or hands off to fetchMessagesFromRemote, whose callbacks clear it.
        refreshing = true;
       // 每次请求数据之前显示刷新样式
        refreshLayout.setRefreshing(true);
        ApiClient.getInstance().checkHasNewMessage(token, new ApiCallback2<Response.IsMessageHasNew>() {
            @Override
            public void onSuccess(Response.IsMessageHasNew response, boolean isNetWorkError) {
                Logger.info("xxx isHasNewSnsMsg : " + response.hasNew);
                if (response.hasNew) {// 有新的消息
                    // Returns at once because the fetch callbacks reset the flags and spinner
                    // themselves.
                    fetchMessagesFromRemote();
           return;
                }
                refreshing = false;
                loadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadFromRemote = false;
                appendFromAllMessages(pageSize);
            }
            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                refreshing = false;
                loadingMore = false;
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                appendFromAllMessages(pageSize);
                ApiErrorHandler.handleError(ActvitySnsMsg.this, response,null);
            }
        });
    }



    /**
     * 判断一条消息是否已经在显示列表中（禁止类消息不做判断）
     */
    private boolean isDisplayed(MessageItem item) {
        // The three interdiction types are never treated as shown, so they are always appended;
        // other items count as shown when any displayed item has the same topicId, found by a
        // linear scan.
        if (!item.messageType.equals("INTERDICTION_TOPIC") && !item.messageType.equals("INTERDICTION_COMMENT") && !item.messageType.equals("INTERDICTION_REPORT")) {
            Iterator<MessageItem> iterator = displayedMessages.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().topicId.equals(item.topicId)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires when the scroll stops with the footer in
        // view and takes the same path as the button.
        if (scrollState == SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount()-1) {
            onLoadMoreClicked();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Log.e("xxx", " posion: " + position);
        // Positions past the last message belong to the footer and are ignored.
        if(position <= displayedMessages.size()-1) {
            MessageItem messageItem = displayedMessages.get(position);
            messageItem.isRead = true;
            // The read flag is saved to the database so it survives the next reload from the
            // cache.
            dbManager.updateMessage(messageItem);
            //修改item列表数据
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            ImageView ivMessageDot = (ImageView) view.findViewById(R.id.ivMessageDot);
            tvTime.setTextColor(mContext.getResources().getColor(R.color.black));
            tvMsg.setTextColor(mContext.getResources().getColor(R.color.black));
            ivMessageDot.setVisibility(View.INVISIBLE);
            Intent intent;
            // Interdiction types and items without a topicId open the detail screen with the
            // message text; the others open the topic screen with topicId parsed as a long.
            if (messageItem.messageType.equals("INTERDICTION_TOPIC") || messageItem.messageType.equals("INTERDICTION_COMMENT") || messageItem.messageType.equals("INTERDICTION_REPORT") || TextUtils.isEmpty(messageItem.topicId)) {
                intent = new Intent(this, MessageDetailActivity.class);
                intent.putExtra("messageDetail", messageItem.msg);
            } else {
                intent = new Intent(this, TopicInfoActivity.class);
                intent.putExtra("topicId", Long.valueOf(messageItem.topicId));
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // 底部加载更多视图不对应任何消息
        if (position > displayedMessages.size() - 1) {
            return false;
        }
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.setContent("提示", "确定要删除该帖子的所有消息吗？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除数据库数据
                MessageItem messageItem = displayedMessages.get(position);
                // Deletes every stored message of the topic, from the cache too, so a later page
                // does not bring it back; only the pressed row is removed from the visible list.
                dbManager.deleteMsg(messageItem.topicId);
                // The scan runs backwards so removals do not shift items not yet visited; each
                // removed item below dbOffset lowers it by one, so it still points at the same
                // next unread item, e.g. dbOffset 5 with items 1 and 7 removed becomes 4.
                for (int j = allMessages.size() - 1; j >= 0; j--) {
                    MessageItem item = allMessages.get(j);
                    if (item == messageItem || (messageItem.topicId != null && messageItem.topicId.equals(item.topicId))) {
                        allMessages.remove(j);
                        if (j < dbOffset) {
                            dbOffset--;
                        }
                    }
                }
                //删除列表数据
                displayedMessages.remove(position);
                //刷新列表
                messageAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }


    /**
     * The title bar's right button has no action here.
     */
    @Override
    protected void onClickRightBtn() {

    }

}
