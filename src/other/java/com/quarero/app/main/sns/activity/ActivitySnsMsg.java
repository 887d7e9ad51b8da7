/*
 * Shows the user's community messages in a list fed from cached database rows and from server
 * pages. On start every cached row is read into allMessages and the server is asked whether
 * anything is new. If it is, requestMessages saves and appends a fetched page; if not, or on
 * error, appendMessages shows a batch of cached rows. Later batches come from onLoadMoreClicked,
 * which uses the server while hasMore is set and then walks allMessages from the index page. The
 * isRefresh and isLoading flags keep loads from overlapping, and pull-to-refresh clears both lists
 * and starts over.
 */
package com.quarero.app.main.sns.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.MessageAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback2;
import com.quarero.app.main.sns.dao.api.CommunityApi;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.db.DBManager;
import com.quarero.app.main.sns.dao.db.table.MessageData;
import com.quarero.app.main.sns.entity.MessageItem;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表界面
 */

public class ActivitySnsMsg extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private SwipeRefreshLayout refreshLayout;//侧滑刷新布局
    private ListView listMessage;//消息列表
    private MessageAdapter adapter;//消息适配器
    private RelativeLayout loadingView;//正在加载视图
    private Button loadMoreButton;//加载更多
    private DBManager dbManager;
    private List<MessageItem> allMessages = new ArrayList<>();//本地所有能够加载到的消息
    /**
     * The same list object is handed to the adapter, so rows added or removed here appear once
     * notifyDataSetChanged is called; its indices match list positions, and the footer sits after
     * its last index.
     */
    private List<MessageItem> displayedMessages = new ArrayList<>();

    /**
     * Also caps how many cached rows one local batch adds.
     */
    public int pageSize = 8;//分页请求时每页请求的数量
    public long lastMessageId = 0;//分页加载时最后一条消息的id，用来请求下一页数据，请求第一页数据是该值为0
    /**
     * Set true only after the server returns a non-empty page that does not trigger the local
     * fill-in; while true, load-more asks the server again.
     */
    private boolean hasMore = false;//是否有更多的数据
    /**
     * Set in checkNewMessages and cleared in the callbacks of checkNewMessages and
     * requestMessages; onLoadMoreClicked does nothing while it is true.
     */
    private boolean isRefresh = false;//刷新
    /**
     * Keeps a second server or local load from starting while one is running.
     */
    private boolean isLoading = false;//正在从服务器拉取下一页数据

    /**
     * Index in allMessages of the next local message to scan; raised once for each local message
     * taken or skipped.
     */
    private int page = 0;//显示页
    /**
     * Shown by appendMessages only when nothing is displayed after a batch.
     */
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_msg);
        // dbManager must exist before loadData, since loadLocalMessages and the click handlers
        // read it.
        dbManager = DBManager.getInstance(getApplicationContext());
        // Views are found before loadData because the network callbacks it starts write to
        // refreshLayout, loadingView and the footer button.
        initViews();
        loadData();
    }

    public void initViews() {

        listMessage = (ListView) findViewById(R.id.lv_msg);//消息列表
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);//话题侧滑刷新布局
        emptyView = (RelativeLayout) findViewById(R.id.no_data_rl);

        listMessage.setOnScrollListener(this);//设置滚动监听
        listMessage.setOnItemClickListener(this);//设置点击监听
        listMessage.setOnItemLongClickListener(this);//设置长按监听

        //刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String userToken = SnsUtils.getUserToken2();
                // Without a token no server call is made, so the spinner the gesture started is
                // stopped here and the lists are left as they were.
                if (TextUtils.isEmpty(userToken)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                lastMessageId = 0;
                // Clearing before checkNewMessages makes its callbacks rebuild the list from the
                // first server page and cached index 0.
                resetList();
                checkNewMessages(userToken);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);//设置刷新字体色
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);//设置刷新背景色

        //增加脚布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.sns_load_more_footer, null, false);
        // The footer takes the position after the last message, which is why the click handlers
        // reject positions past displayedMessages and why reaching the last list position means
        // the footer is visible.
        listMessage.addFooterView(footerView);

        loadingView = (RelativeLayout) footerView.findViewById(R.id.sns_loading_layout);//正在加载视图
        loadMoreButton = (Button) footerView.findViewById(R.id.sns_load_more_btn);//更多按钮
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMoreClicked();
            }
        });

        //设置适配器
        adapter = new MessageAdapter(displayedMessages, getApplicationContext());
        listMessage.setAdapter(adapter);
    }

    public void loadData() {

        // Cached rows must be loaded first, because each outcome of checkNewMessages can call
        // appendMessages, which reads allMessages.
        loadLocalMessages();//加载本地消息
        //检查表中是否有比现阶段最后一条时间更晚的消息
        checkNewMessages(SnsUtils.getUserToken2());
    }

    /**
     * 点击返回键
     */
    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        //获取当前bean对象
        if (position > displayedMessages.size() - 1) {
            // Tapping the footer row gives a position past the last message, so the tap is
            // ignored.
            return;
        }
        MessageItem messageItem = displayedMessages.get(position);

        //设置为已读
        messageItem.isRead = true;
        // The read flag is saved to the database, and the unread dot on this row is hidden at once
        // instead of rebinding the whole list.
        dbManager.updateMessage(messageItem);
        ImageView showDot = (ImageView) view.findViewById(R.id.ivMessageDot);
        showDot.setVisibility(View.INVISIBLE);

        //如果是封禁类型消息或topicId为空，打开MessageDetailActivity
        //如果不是封禁消息且topicId不为空，打开TopicInfoActivity
        Intent intent = null;
        // Ban notices (the three INTERDICTION types) and messages without a topic open the plain
        // detail screen with the message text; all others open their topic, whose id is parsed as
        // a long. Example: a non-ban message with topicId "42" opens TopicInfoActivity with 42L.
        if (messageItem.messageType.equals("INTERDICTION_TOPIC") || messageItem.messageType.equals("INTERDICTION_COMMENT") || messageItem.messageType.equals("INTERDICTION_REPORT") || TextUtils.isEmpty(messageItem.topicId)) {
            intent = new Intent(this, MessageDetailActivity.class);
            intent.putExtra("messageDetail", messageItem.msg);
        } else {
            intent = new Intent(this, TopicInfoActivity.class);
            intent.putExtra("topicId", Long.valueOf(messageItem.topicId));
        }
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        //脚布局不是消息
        if (position > displayedMessages.size() - 1) {
            // Returning false leaves a long press on the footer unconsumed.
            return false;
        }
        //点击提示框，查看是否删除该条消息
        confirmDelete(position);
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }

    //滑动状态改变
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        //IDLE状态
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            //如果滚到底部（滑动是滑动到底部，而不是向上拉）
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                // getCount includes the footer, so this fires when scrolling stops with the footer
                // as the last visible row; onLoadMoreClicked then chooses between server, cache or
                // nothing.
                onLoadMoreClicked();//点击更多
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * 询问是否删除
     */
    private void confirmDelete(final int position) {
        new TimaMsgDialog.Builder(this)
                .setMsg("确定要删除该帖子的所有消息吗？")
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //删除数据库相关消息
                        MessageItem deleted = displayedMessages.get(position);
                        dbManager.deleteMsg(deleted.topicId);
                        // After the database delete, every in-memory row of the same topic is
                        // dropped. The backward scan lets remove(j) run without shifting indices
                        // not yet checked, and each removed row below page lowers page so it still
                        // points at the next unscanned row. Example: page 5 with matches at
                        // indices 2 and 7 leaves page at 4.
                        for (int j = allMessages.size() - 1; j >= 0; j--) {
                            MessageItem item = allMessages.get(j);
                            if (item == deleted || (deleted.topicId != null && deleted.topicId.equals(item.topicId))) {
                                allMessages.remove(j);
                                if (j < page) {
                                    page--;
                                }
                            }
                        }
                        //重新显示
                        displayedMessages.remove(position);
                        adapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                }).create()
                .show();
    }

    //从服务器加载消息
    private void requestMessages() {

        String token = SnsUtils.getUserToken2();
        // With no token nothing is requested, and the flags and footer views are left unchanged.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Set before the call so a scroll-triggered load-more cannot start a second request.
        isLoading = true;
        // Asks for pageSize items after lastMessageId, where 0 means the first page.
        CommunityApi.getInstance().getMessageList(token, pageSize, lastMessageId, new ApiCallback2<Response.GetMessageList>() {
            @Override
            public void onSuccess(Response.GetMessageList data, boolean isRetry) {
                isRefresh = false;
                isLoading = false;
                loadingView.setVisibility(View.GONE);//正在加载视图
                refreshLayout.setRefreshing(false);

                List<Response.MessageInfo> messageList = data.data;
                //是否有更多的数据
                if (messageList.isEmpty()) {
                    //代表已拉取到数据库最后一页数据，该值已为false
                    hasMore = false;
                    //加载数据库最后一页显示
                    appendMessages(pageSize);
                } else {
                    List<Response.MessageInfo> tempMessages = new ArrayList<>();
                    // Fetched items go to the database and straight to displayedMessages, not to
                    // allMessages, so they do not move page.
                    for (Response.MessageInfo item : messageList) {
                        //添加消息到数据库
                        DBManager.getInstance(getApplicationContext()).addMessage(new MessageItem(item));
                        //把对象添加到显示列表中（展示数据合集）
                        displayedMessages.add(new MessageItem(item));
                    }
                    //返回的数据大小<当前页面要展示的数据大小,并且数据列表显示个数不为0时：说明服务器已拉取到最后一页数据，分页加载服务器上已无数据
                    if (messageList.size() < pageSize && allMessages.size() > 0) {
                        //代表服务器已拉取到最后一页数据，该值已为false
                        hasMore = false;
                        //此时已经拉取到服务器最后一页数据，加载数据库分页展示
                        int loadSize = pageSize - messageList.size();//加载数据库的数据
                        // A short page while cached rows exist means the server has run out, so
                        // the rest of the page is filled from the cache. Example: pageSize 8 and 3
                        // items returned give loadSize 5.
                        appendMessages(loadSize);
                    } else {
                        // Reached with a full page, or with a short page when allMessages is
                        // empty; the next load-more goes back to the server.
                        hasMore = true;
                        adapter.notifyDataSetChanged();
                    }
                    //获取reply的最后一个消息对象
                    Response.MessageInfo messageItem = messageList.get(messageList.size() - 1);
                    //转成long
                    lastMessageId = Integer.valueOf(messageItem.id);
                    // The footer button is shown again after loadNextPageFromServer hid it.
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                isRefresh = false;
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                //拉取服务器失败就拉取本地数据
                appendMessages(pageSize);

                ErrorHandler.showError(ActivitySnsMsg.this, response, response.returnErrMsg);
            }
        });
    }

    //检查表中是否有比现阶段最后一条消息时间戳新的消息
    private void checkNewMessages(String token) {

        // isRefresh stays true until a callback here or in requestMessages clears it, which blocks
        // load-more meanwhile.
        isRefresh = true;
        refreshLayout.setRefreshing(true);
        CommunityApi.getInstance().hasNewMessage(token, new ApiCallback2<Response.IsMessageHasNew>() {
            @Override
            public void onSuccess(Response.IsMessageHasNew data, boolean isRetry) {
                //服务器上有更新的数据
                if (data.hasNew) {
                    //请求新消息
                    requestMessages();
                } else {
                    //无新消息
                    isRefresh = false;
                    isLoading = false;
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    // With nothing new on the server, further pages come only from the cache.
                    hasMore = false;

                    appendMessages(pageSize);
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                isRefresh = false;
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);

                // A failed check still shows a batch of cached rows.
                appendMessages(pageSize);
                ErrorHandler.showError(ActivitySnsMsg.this, response, response.returnErrMsg);
            }
        });
    }

    /**
     * 从数据库获取所有消息数据
     */
    private void loadLocalMessages() {
        // Clearing first makes repeated calls replace the list rather than add to it.
        allMessages.clear();
        String userId = String.valueOf(SnsUtils.getUserId2());
        // Rows are read for the current user id; allMessages keeps the order getMessages returns,
        // and page indexes into that order.
        List<MessageData> messageList = dbManager.getMessages(0, false, userId);
        for (MessageData messageItem : messageList) {
            MessageItem msgItem = new MessageItem(messageItem);
            allMessages.add(msgItem);
        }
    }

    /**
     * 加载下一页从服务器
     */
    private void loadNextPageFromServer() {
        //点击更多时，更多按钮隐藏，视图显示
        loadMoreButton.setVisibility(View.GONE);
        // isLoading is set inside requestMessages, not here.
        loadingView.setVisibility(View.VISIBLE);
        //请求新消息
        requestMessages();
    }

    /**
     * 从本地数据库加载消息
     */
    private void loadNextPageLocal() {
        // Example: 20 local rows and page 5 give indexEnd 14 > 8, so 8 rows, indices 5 to 12, are
        // added and page ends at 13. With 10 rows and page 5, index is 9, but the loop stops when
        // page reaches 10, after indices 5 to 9.
        isLoading = true;
        //点击更多时，更多按钮隐藏，视图显示
        loadMoreButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        int indexEnd = allMessages.size() - 1 - page;//设置index截止值
        //如果前一页比正常操作页还小时，index数值到达集合最大数
        int index = indexEnd > pageSize ? pageSize : allMessages.size() - 1;

        // Unlike appendMessages, this loop does not skip messages whose topic is already
        // displayed.
        for (int i = 0; i < index; i++) {
            //避免数组崩溃
            if (page == allMessages.size()) {
                break;
            }
            //添加数据
            displayedMessages.add(allMessages.get(page));
            page++;//页数+1
        }
        //刷新数据
        adapter.notifyDataSetChanged();
        // The whole batch runs synchronously, so isLoading is only true inside this method.
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新时清空列表，全部重新加载
     */
    private void resetList() {
        //清空全部
        displayedMessages.clear();
        // The adapter is told at once so it never draws positions of the cleared list.
        adapter.notifyDataSetChanged();
        allMessages.clear();
        // page and lastMessageId return to the start so the next batches begin at cached index 0
        // and the first server page.
        page = 0;
        lastMessageId = 0;
        loadLocalMessages();
    }

    /**
     * 往列表中添加数据
     */
    private void appendMessages(int size) {

        // Scans allMessages from index page and skips messages whose topic is already shown. Each
        // skip extends the scan by one while rows remain. Example: size 8, 12 local rows, 2
        // skipped: 10 rows scanned, 8 added.
        hasMore = false;

        int start = page;
        // loadSize is clamped to the rows left after start. Example: 3 rows left and size 8 give
        // 3; with 0 rows left the loop does nothing.
        int loadSize = size > allMessages.size() - start ? allMessages.size() - start : size;
        //避免数组崩溃
        for (int i = start; i < start + loadSize; i++) {
            // page moves past skipped rows too, so a skipped message is never offered again.
            page++;
            if (isTopicDisplayed(allMessages.get(i))) {
                // The window grows only while its end is still inside allMessages.
                if (start + loadSize < allMessages.size()) {
                    loadSize++;
                }
                continue;
            }
            displayedMessages.add(allMessages.get(i));
        }
        //刷新数据
        loadMoreButton.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);


        // The footer is chosen from the total number shown, not from this batch: fewer than
        // pageSize shows the no-more text, and zero hides the button and shows the empty view.
        if (displayedMessages.size() < pageSize) {
            if (displayedMessages.size() == 0) {
                loadMoreButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                loadMoreButton.setText(getResources().getString(R.string.have_not_more));
            }
        } else {
            loadMoreButton.setText(getResources().getString(R.string.load_more));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否已经显示了该话题的消息
     */
    private boolean isTopicDisplayed(MessageItem messageItem) {

        // Ban notices are never treated as duplicates, so each one is shown; any other message
        // counts as shown when a displayed item has the same topicId.
        if (!(messageItem.messageType.equals("INTERDICTION_TOPIC") || messageItem.messageType.equals("INTERDICTION_COMMENT") || messageItem.messageType.equals("INTERDICTION_REPORT"))) {
            for (MessageItem item : displayedMessages) {
                if (item.topicId.equals(messageItem.topicId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 点击加载更多
     */
    private void onLoadMoreClicked() {
        // Server pages are used while hasMore is true. After that, local rows are used until page
        // reaches the end of allMessages.
        if (isRefresh) {
            // Ignored while checkNewMessages is running, so a refresh and a page load cannot
            // interleave.
            return;
        }
        loadMoreButton.setVisibility(View.VISIBLE);
        //如果存在更多
        if (hasMore) {
            loadMoreButton.setText(getResources().getString(R.string.load_more));
            //如果还没有正在加载数据
            if (!isLoading && !isRefresh) {
                //从服务器加载没读取过的数据
                loadNextPageFromServer();
            }
        } else if (page < allMessages.size()) {//从本地获取分页
            loadMoreButton.setText(getResources().getString(R.string.load_more));
            //如果还没有正在加载数据
            if (!isLoading && !isRefresh) {
                //从本地数据库加载
                loadNextPageLocal();
            }
        } else {//去到尾页
            // Both sources are used up; the footer only shows the no-more text.
            loadMoreButton.setText(getResources().getString(R.string.have_not_more));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
