/*
 * Shows one two-column grid of topics that refreshes from the top with a swipe and pages onward
 * when scrolled to the bottom or when the footer is clicked. Subclasses supply the backing list,
 * run the request in requestTopicList and merge each returned page through
 * responseSuccessByRefresh or responseSuccessByLoad. Every request goes through loadTopics, which
 * lets only one run at a time by moving loadState off Normal until handleLoadSuccess or
 * handleLoadError puts it back. Items must exist before views are built, so onCreate fills them
 * before setupViews runs from onViewCreated and starts the first load. A result from the topic
 * detail screen patches or removes the matching entry in place.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.adapter.LoadMoreAdapterWrapper;
import com.quarero.app.main.sns.adapter.TopicsNewAdapter;
import com.quarero.app.main.sns.dao.cache.TopicListResponseListener;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.util.TimaUriKit;

import java.util.LinkedList;

public abstract class BaseTopicsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "BaseTopicsFragment";

	/** 打开话题详情的请求码，返回时同步列表数据 */
	public static final int REQUEST_TOPIC_INFO_CODE = 0x6f;
	/** 加载单列表信息方式 */
	public enum LoadState {
		/** 初始状态 */
		Normal,
		/** 手动刷新重新加载 */
		Refreshing,
		/** 加载下一页 */
		Loading
	}

	public enum Type {
		Hot,
		New
	}

	/** 加载分页大小 */
	private static final int PAGE_SIZE = 40;

	/**
	 * Set only in onAttach, and only when the host is a TopicsActivity; it stays null otherwise,
	 * yet the adapter and error checker are still handed it.
	 */
	public TopicsActivity activity;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private RelativeLayout noTopicsLayout;
	/**
	 * Inner adapter over items; the RecyclerView actually holds loadMoreWrapper, which wraps it
	 * and carries the footer.
	 */
	private TopicsNewAdapter adapter;
	private LoadMoreAdapterWrapper loadMoreWrapper;

	/** 分类类别ID */
	private int categoryId = 1;

	/** 单列表实体对象数据集合 */
	public LinkedList<TopicItem> items;
	/** 当前单加载最后游标 */
	public long currentCursorId = 0;
	/** 当前加载单状态方式 */
	private LoadState loadState = LoadState.Normal;

	/** 列表类型 {@link Type} */
	private Type type;

	/**
	 * 滚动监听器
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		/** 是否向下滚动的标识,仅在向下滚动时才加载下一页数据 */
		private boolean scrolledDown = false;

		/**
		 * 滚动状态改变监听
		 */
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
										 int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// The cast holds because the grid's GridLayoutManager is a LinearLayoutManager
			// subclass.
			LinearLayoutManager llm = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			// Needs all three: scrolling stopped, the last layout position fully visible, and a
			// downward last scroll; a bounce upward at the bottom does not page.
			if (newState == RecyclerView.SCROLL_STATE_IDLE
					&& llm.findLastCompletelyVisibleItemPosition() == llm.getItemCount() - 1) {
				if(scrolledDown){
					loadMore();
				}
			}
		}

		/**
		 * 记录滚动方向
		 */
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Only the latest delta counts, so one small upward scroll before settling cancels the
			// next page load.
			scrolledDown = (dy > 0);
		}
	};

	/**
	 * 自动刷新方法调用
	 */
	private void autoRefresh(boolean isUseCache) {
		// Posting defers the load until the view has been attached and laid out, so the spinner
		// can show.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, "autoRefresh:" + getClass().getName());
				loadMoreWrapper.setLoadState(3);
				swipeRefreshLayout.setRefreshing(true);
				// Cursor 0 asks for the first page, the same value loadMore falls back to on an
				// empty list.
				loadTopics(true, LoadState.Refreshing, PAGE_SIZE, categoryId, 0,isUseCache);
			}
		});
	}

	/**
	 * 关联控件初始化及初始化数据
	 * <p>
	 * 设置刷新监听、列表适配器及滚动监听，数据为空时先加载离线数据
	 * </p>
	 */
	private void setupViews() {
		// 初始化刷新请求监听
		swipeRefreshLayout.setOnRefreshListener(this);
		// 相关颜色设置
		swipeRefreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);
		// 两列网格布局
		final GridLayoutManager layoutManager = new GridLayoutManager(
				activity, 2, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// 设置对应数据
		adapter = new TopicsNewAdapter(activity, items);
		adapter.setFragment(this);
		loadMoreWrapper = new LoadMoreAdapterWrapper(adapter);
		recyclerView.setAdapter(loadMoreWrapper);
		recyclerView.addOnScrollListener(scrollListener);

		//点击加载更多监听
		loadMoreWrapper.setOnClickLoadMore(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// An empty list may use offline cache for a first fill; a list that already has items, as
		// when the view is rebuilt over the same fragment, always goes to the network.
		if (items.size() == 0) {
			// 如果当前items为空，则加载离线缓存数据
			autoRefresh(true);
		} else {
			loadMoreWrapper.setLoadState(0);
			// 已有数据时不使用缓存，直接刷新网络数据
			autoRefresh(false);
		}
	}

	/**
	 * 加载单列表数据错误，接收相关网络ErrorCode码
	 */
	private void handleLoadError(String errorCode) {
		swipeRefreshLayout.setRefreshing(false);
		// 判断network消息错误，并显示相关错误
		ApiErrorCodeChecker.check(activity, errorCode, null);
		// A failed refresh shows the empty layout only if the wrapper reports no rows at all; a
		// failed next page just resets the footer.
		if (loadState == LoadState.Refreshing) {
			// 刷新状态还原，显示空列表样式
			if (recyclerView.getAdapter().getItemCount() == 0) {
				noTopicsLayout.setVisibility(View.VISIBLE);
			}
		} else if (loadState == LoadState.Loading) {
			loadMoreWrapper.setLoadState(0);
		}
		// Returning to Normal is what allows loadTopics to accept the next request.
		loadState = LoadState.Normal;
	}

	/**
	 * 加载单列表数据成功
	 */
	private void handleLoadSuccess(LinkedList<TopicItem> data) {
		swipeRefreshLayout.setRefreshing(false);
		if (loadState == LoadState.Refreshing) {
			loadMoreWrapper.setLoadState(0);
			noTopicsLayout.setVisibility(View.GONE);
		} else if (loadState == LoadState.Loading) {
			loadMoreWrapper.setLoadState(0);
		}
		// A short page sets state 2 after the 0 above, so 2 wins; for example 25 items against a
		// page size of 40 ends with 2, while exactly 40 keeps 0.
		if (data.size() < PAGE_SIZE) {
			loadMoreWrapper.setLoadState(2);
		}
		loadState = LoadState.Normal;
	}

	/**
	 * 加载更多数据，根据列表类型获取游标ID
	 */
	private void loadMore() {
		// Locks the shared list, as onActivityResult does while editing it, so the cursor is read
		// from a stable last item.
		synchronized (items) {
			if (items.size() > 0) {
				// type must have been set through setType first; switching on a null enum throws a
				// NullPointerException whenever items is non-empty.
				switch (type){
					case Hot:
						currentCursorId = items.peekLast().getCursorId();
						break;
					case New:
						currentCursorId = items.peekLast().getId();
						break;
				}
			} else {
				// With nothing loaded the page request degrades to a first-page request.
				currentCursorId = 0;
			}
		}
		loadTopics(false, LoadState.Loading, PAGE_SIZE, categoryId,
				currentCursorId,false);
		loadMoreWrapper.setLoadState(1);
		//加载更多数据,请求网络数据无缓存
	}

	// 加载单列表数据
	private void loadTopics(boolean isRefresh, final LoadState state, final int pageSize,
							final long categoryId, final long cursorId,final boolean isUseCache) {
		// Drops the call while any refresh or page load is running, so a swipe during paging, or
		// the reverse, is ignored.
		if (loadState != LoadState.Normal)
			return;
		// Recorded before the request so a callback that arrives synchronously already sees the
		// new state.
		loadState = state;
		requestTopicList(isRefresh, isUseCache,pageSize, categoryId, cursorId,
				new TopicListResponseListener() {
					@Override
					public void onFailure(String errorCode, String errorMsg) {
						LogUtils.d(TAG, " onFailure. errorCode: " + errorCode
								+ " errorMsg: " + errorMsg);
						handleLoadError(errorCode);
					}

					@Override
					public void onSuccess(int dataCount,
						LinkedList<TopicItem> data) {
					LogUtils.d(TAG, " onSuccess. dataCount: " + dataCount
							+ " data: " + data.size());
					// 根据加载状态处理反馈消息
					if (state == LoadState.Refreshing) {
						// The captured state, not the field, chooses the merge, so the page goes
						// to the handler for the request that produced it.
						responseSuccessByRefresh(data);
					} else if (state == LoadState.Loading) {
						responseSuccessByLoad(data);
					}
					// Runs after the subclass merged the data, so the footer and empty layout
					// follow the updated list.
					handleLoadSuccess(data);
					}
				});
	}

	/** 通知更新数据集 */
	public void notifyDataSetChanged() {
		// Null until setupViews has built the adapter, so calls before the view exists do nothing.
		RecyclerView.Adapter currentAdapter = adapter;
		if (null == currentAdapter)
			return;
		currentAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回当前请求网络数据集合对象
	 */
	public abstract LinkedList<TopicItem> getTopicList();

	/**
	 * 手动刷新请求网络,接收网络返回数据，封装数据且更新适配器数据集
	 */
	public abstract void responseSuccessByRefresh(LinkedList<TopicItem> data);

	/**
	 * 加载下一页成功后处理返回数据
	 */
	public abstract void responseSuccessByLoad(LinkedList<TopicItem> data);

	/**
	 * 请求网络数据
	 */
	public abstract void requestTopicList(boolean isRefresh, boolean isUseCache, int pageSize,
		long categoryId, long cursorId, TopicListResponseListener responseListener);

	/**
	 * 刷新加载单列表数据
	 */
	@Override
	public void onRefresh() {
		// A user swipe always skips cache and restarts from cursor 0.
		loadTopics(true, LoadState.Refreshing, PAGE_SIZE, categoryId, 0,false);
		//手动刷新方式，不使用离线缓存数据
	}

	/**
	 * Activity回调处理方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TimaUriKit.onActivityResult(activity, requestCode, resultCode, data);
		LogUtils.d(TAG, " onActivityResult. requestCode: " + requestCode
				+ " resultCode: " + resultCode);
		// 从话题详情返回时，同步列表中对应主题的数据
		if (requestCode == BaseTopicsFragment.REQUEST_TOPIC_INFO_CODE
				&& resultCode == Activity.RESULT_OK) {
			TopicItem topicItem = data.getParcelableExtra("topic");
			// Position the adapter recorded when it opened the detail screen; it is checked
			// against the list before use.
			int position = adapter.startActivityPosition;
			LogUtils.d(TAG, " onActivityResult. topicItem: "
					+ (topicItem == null ? null : topicItem.getId()));
			synchronized (items) {
				// Edits only when the index is still in range and the item there has the same id,
				// so a list reshuffled by a refresh meanwhile is left alone.
				if (topicItem != null && items.size() > position && items.get(position).getId() == topicItem.getId()) {
					if (topicItem.isDelete()) {
						items.remove(position);
					} else {
						// Remove then insert at the same index swaps in the returned copy without
						// moving neighbours.
						items.remove(position);
						items.add(position, topicItem);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取关联父容器Activity
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof TopicsActivity) {
			activity = (TopicsActivity) context;
		}
	}

	/**
	 * 通知界面创建并初始化数据对象
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onViewCreated, since setupViews reads items and passes the same list to
		// the adapter.
		items = getTopicList();
	}

	/**
	 * 当创建单列表视图创建时确定其视图树
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sns_fg_topics, container, false);
		swipeRefreshLayout = view.findViewById(R.id.swipeRefreshTopics);
		recyclerView = view.findViewById(R.id.recyclerView);
		noTopicsLayout = view.findViewById(R.id.rlNoTopics);
		return view;
	}

	/**
	 * 视图创建时initial初始化方法
	 */
	@Override
	public void onViewCreated(@NonNull View view,
							  @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the first automatic load once the widgets from onCreateView exist.
		setupViews();
	}

	//设置列表模式
	public void setType(Type type) {
		// Sets which field of the last item loadMore uses as cursor: cursorId for Hot, id for New.
		this.type = type;
	}

}
