/*
 * Shows a paged list of remote monitoring records for the current device, merging server pages
 * with records stored locally under the device serial number. Swipe-to-refresh calls
 * reloadFirstPage and reaching the list end calls loadPageInBackground. Both run loadMonitorList
 * on a worker thread, fill addresses from the location cache, then post the result to the adapter
 * through refreshItems. monitorItems collects every fetched item across pages and is shared by the
 * loader threads, the merge and local deletion. A long press confirms a delete, which goes to the
 * server first and is applied locally only on success.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.utils.LocationCacheLong;
import com.quarero.lib.dr.res.utils.ReadFlagCache;
import com.quarero.location.TimaMapKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程监控列表页面
 */
public class MonitorListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final java.lang.String TAG = "MonitorListActivity";

	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	private ListView listView;
	private ItemAdapter adapter;
	private TextView footerText;

	private Handler handler;
	private View footerView;

	private Activity activity;

	private TimaMapKit mapKit;
	private TimaLoadingDialog loadingDialog;
	/**
	 * True while the delete confirmation dialog is open; both loaders refuse to start while it is
	 * set.
	 */
	private boolean deleting = false;
	/**
	 * Set by the paging thread and cleared inside loadMonitorList after the merge; only
	 * reloadFirstPage checks it.
	 */
	private boolean listLoading = false;

	/**
	 * Non-null while a loader thread runs; the check and start happen in synchronized methods, and
	 * the thread clears it when done so the next load can begin.
	 */
	private Thread loadThread;

	/**
	 * Holds everything fetched since the last reload, across pages, plus the local records merged
	 * into it; the adapter is always refilled from this whole list.
	 */
	private java.util.List<MonitorItem> monitorItems = new ArrayList<>();
	/**
	 * Becomes false once a page returns fewer than 10 network items, which stops further paging.
	 */
	private boolean hasMore = true;

	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
	}

	private void setFooterVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void openDetail() {
		startActivity(new Intent(this, MonitorDetailActivity.class));
	}

	/**
	 * Passes the list to MonitorDownloaderKit on the calling thread, then replaces the adapter
	 * contents on the main thread; a null or empty list shows the empty view, and the spinner is
	 * hidden in both cases.
	 */
	private void refreshItems(final java.util.List<MonitorItem> items) {
		MonitorDownloaderKit.updateMonitors(items);
		// 转到主线程处理
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.clear();

				if (items != null && items.size() > 0) {
					hideEmptyView();
					adapter.addAll(items);
				} else {
					showEmptyView();
				}

				hideRefresh();
			}
		});
	}

	private void setFooterText(final String txt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				footerText.setText(txt);
			}
		});
	}

	/**
	 * Sorts in place using MonitorItem's natural order; an item counts as new when ReadFlagCache
	 * has no entry for its tag, and onItemClick adds that entry.
	 */
	private void markNewFlags(java.util.List<MonitorItem> items) {
		// 时间排下序
		java.util.Collections.sort(items);
		// 标记已读、未读
		for (MonitorItem item : items) {
			Object cached = ReadFlagCache.getInstance().get(item.tag);
			item.newFlag = (cached == null);
		}
	}

	private void hideRefresh() {
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void showRefresh() {
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
	}

	/**
	 * Sends the monitor id as a string; local removal happens only in onSuccess, so a failed or
	 * cancelled request leaves the list unchanged.
	 */
	private void deleteRemote(final MonitorItem item) {
		// 发远程删除请求，成功后，更新本地并刷新ListView
		// 先显示正在加载界面
		ApiRequest.RemoveRemoteHistory param = new ApiRequest.RemoveRemoteHistory();
		param.id = String.valueOf(item.monitor.id);

		Api.getInstance().removeRemoteHistory(param,
				new ApiNewListener<ApiResponse.RemoveRemoteHistory>() {
					@Override
					public void onStart() {
						MonitorListActivity.this.showLoading();
					}

					@Override
					public void onSuccess(ApiResponse.RemoveRemoteHistory response) {
						toast("删除成功！");
						hideLoading();

						removeLocal(item);
					}

					@Override
					public void onCancel() {
						hideLoading();
					}

					@Override
					public void onFailure(ApiResponse.BaseResponse errorMsg) {
						toast("删除失败！");
						hideLoading();
						ApiErrorKit.handleError(errorMsg, null);
					}
				});
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MonitorListActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void removeLocal(MonitorItem item) {
		// The stored list is re-read from the database, keyed by the device serial, so the saved
		// copy reflects storage rather than the merged list shown on screen.
		String sn = ApiCache.getInstance().getDeviceSeriesNo();
		List<MonitorItem> items = loadLocalMonitors(sn);

		// The stored list and the temp file change only when the database held the item. The
		// accumulated list and the adapter entry are dropped either way, because the remote
		// delete already succeeded.
		monitorItems.remove(item);
		if (items.remove(item)) {
			DBKit.getInstance().saveMonitors(items, sn);

			Utils.deleteMonitorTmpFile(item);
		}

		// When the last row goes, the empty view is shown again.
		adapter.remove(item);
		if (adapter.getCount() == 0) {
			showEmptyView();
		}
	}

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Skips the request when a loader is already running, no more pages exist, or the delete
	 * dialog is open; the page number comes from the scroll listener.
	 */
	private synchronized void loadPageInBackground(final int page) {
		if (loadThread == null && hasMore && !deleting) {
			loadThread = new Thread() {
				@Override
				public void run() {
					listLoading = true;
					// 先发请求获取数据
					java.util.List<MonitorItem> items = loadMonitorList(page);
					// 再重新加载逆编码
					if (items != null) {
						LocationCacheLong cache = LocationCacheLong.getInstance();
						for (MonitorItem item : items) {
							if (item.monitor != null) {
								// Addresses come from the cache keyed by the raw latitude and
								// longitude strings; a miss leaves the address empty, and bindView
								// geocodes it later.
								item.address = cache.get(item.monitor.latitude, item.monitor.longitude);
							}
						}
					}
					// 刷新到主线程
					refreshItems(items);

					loadThread = null;
				}
			};
			loadThread.start();
		}
	}

	private java.util.List<MonitorItem> loadLocalMonitors(String sn) {
		return DBKit.getInstance().loadMonitors(sn);
	}

	/**
	 * Blocks on task.await, so it must only be called from a worker thread.
	 */
	private java.util.List<MonitorItem> loadMonitorList(int page) {
		LogUtils.d(TAG, "loadMonitorList()");

		final java.util.List<MonitorItem> monitors = new ArrayList<MonitorItem>();
		ApiRequest.GetRemoteHistoryList params = new ApiRequest.GetRemoteHistoryList();
		params.currPage = String.valueOf(page);

		ApiNewConcurrent task = Api.getInstance().getRemoteHistoryList(params, null);
		task.await();
		if (task.isSuccessful()) {
			ApiResponse.GetRemoteHistoryList response = (ApiResponse.GetRemoteHistoryList) task.response;
			LogUtils.d(TAG, "loadMonitorList(), list:" + response);
			if (response != null && response.returnSuccess) {
				for (ApiResponse.Monitor m : response.realTimeTaskList) {
					MonitorItem item = MonitorItem.fromNetwork(m);
					monitors.add(item);
					monitorItems.add(item);
				}
			}
		} else {
			ApiErrorKit.handleError((ApiResponse.BaseResponse) task.response, null);
		}
		// 处理底部标题
		boolean hasMore = monitors.size() == 10;
		MonitorListActivity.this.hasMore = hasMore;
		setFooterText(hasMore ? "数据加载中..." : "没有更多了");

		// 下面的代码逻辑，就是去重合并本地和网络记录
		java.util.List<MonitorItem> items = this.monitorItems;
		String sn = ApiCache.getInstance().getDeviceSeriesNo();
		java.util.List<MonitorItem> localMonitors = loadLocalMonitors(sn);
		// 对比本地和网络记录，相同的只保留网络记录并沿用本地下载状态，其余本地记录补充进来
		for (MonitorItem m : localMonitors) {
			if (m == null) {
				continue;
			}
			boolean equals = false;
			for (MonitorItem n : items) {
				if (n.tag.equals(m.tag)) {
					// 修改下载状态
					n.iStatus = m.iStatus;
					equals = true;
					break;
				}
			}
			if (!equals) {
				items.add(m);
			}
		}

		listLoading = false;
		// Duplicates are dropped before sorting and flagging; the footer is shown only when at
		// least one row exists.
		Utils.removeDuplicate(items);
		// 标记已读、未读
		markNewFlags(items);
		setFooterVisible(items.size() == 0 ? false : true);

		return items;
	}

	/**
	 * Clears the adapter at once on the calling thread; when blocked, it only hides the spinner so
	 * the swipe gesture does not keep spinning.
	 */
	private synchronized void reloadFirstPage() {
		if (loadThread == null && !deleting && !listLoading) {
			adapter.clear();

			loadThread = new Thread() {
				@Override
				public void run() {
					// 先发请求更新数据
					monitorItems.clear();
					java.util.List<MonitorItem> items = loadMonitorList(1);
					// 再重新加载逆编码
					if (items != null) {
						LocationCacheLong cache = LocationCacheLong.getInstance();
						for (MonitorItem item : items) {
							if (item.monitor != null) {
								item.address = cache.get(item.monitor.latitude, item.monitor.longitude);
							}
						}
					}
					// 刷新到主线程
					refreshItems(items);

					loadThread = null;
				}
			};
			loadThread.start();
		} else {
			hideRefresh();
		}
	}

	public void clickBack(View v) {
		onBackPressed();
	}

	/**
	 * Skipped while the activity is finishing, so no dialog is dismissed during teardown.
	 */
	public void hideLoading() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushMsgKit.cleanMonitorMsg(this); // 清除远程监控的通知

		activity = this;

		// Both caches are loaded before the adapter binds, so the first rows already see stored
		// addresses and read flags.
		LocationCacheLong.getInstance().load(this);
		ReadFlagCache.getInstance().load(this);

		handler = new Handler();
		mapKit = TimaMapKit.getInstance(this);

		setContentView(R.layout.activity_monitor_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		listView = (ListView) findViewById(R.id.list_view);

		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.list_footer_item, null, false);
		footerText = (TextView) footerView.findViewById(R.id.footer_tv);
		// The footer is added as non-selectable and stays hidden until a load reports rows.
		listView.addFooterView(footerView, null, false);
		setFooterVisible(false);// 先隐藏

		emptyView = findViewById(R.id.empty_view);
		// 初始化适配器
		adapter = new ItemAdapter(this);
		listView.setAdapter(adapter);
		// 绑定点击事件
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// 绑定滚动事件
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page) {
				loadPageInBackground(page); // 加载下一页数据
				return true;
			}
		});
		// 绑定下拉刷新事件
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadFirstPage(); // 从第一页重新加载
			}
		});
		refreshLayout.setColorSchemeResources(R.color.list_refresh);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
		// The spinner stays until refreshItems or a blocked reload hides it.
		showRefresh(); // 列表正在加载时，先显示进度动画
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stores the addresses and read flags gathered in this session for the next launch.
		LocationCacheLong.getInstance().save(this);
		ReadFlagCache.getInstance().save(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MonitorItem item = adapter.getItem(position);
		// The row is marked read in memory and in ReadFlagCache, so it stays read after the list
		// is reloaded.
		item.newFlag = false; // 把“新”标记去掉，记录已读状态
		ReadFlagCache.getInstance().put(item.tag, item.tag);
		adapter.notifyDataSetChanged();

		// 临时保存对象供下个页面使用
		EasyBridge.setMonitorItem(item);
		// 打开详情页面
		openDetail();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// This is set before the dialog opens and cleared by either button or by backing out of the
		// dialog. Until then, background loads and reloads are blocked.
		deleting = true;

		final MonitorItem item = adapter.getItem(position);
		if (item != null) {
			new TimaMsgDialog.Builder(this).setMsg("确定删除此条远程监控信息？ (已下载的照片、视频请前往本地相册查看)")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleting = false;
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleting = false;
							dialog.dismiss();
							deleteRemote(item); // 删除远程信息
						}
					}).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							deleting = false;
						}
					});
		}

		// Returning true consumes the long press, so the normal click does not also fire.
		return true;
	}

	/**
	 * The dialog is created on first use and reused on later calls.
	 */
	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new TimaLoadingDialog(this, null);
		}
		loadingDialog.show();
	}

	/**
	 * Built with resource id 0 because getView inflates its own row layout.
	 */
	public class ItemAdapter extends ArrayAdapter<MonitorItem> {

		private LayoutInflater inflater;

		public ItemAdapter(Context context) {
			super(context, 0);

			inflater = LayoutInflater.from(context);
		}

		private void bindView(final MonitorItem item, ViewHolder holder) {
			String typeTxt = item.getMonitorTypeTxt();
			// The info line reads as type text, a full-width colon, then the count followed by the
			// media type text.
			String txt = item.monitor.getCounts() + item.getMediaTypeTxt();
			String infoTxt = typeTxt + "：" + txt;

			holder.infoText.setText(infoTxt);
			holder.infoText.setCompoundDrawablesWithIntrinsicBounds(
					item.monitor.getCountsDrawable(MonitorListActivity.this), null, null, null);

			long time = Utils.parseLong(item.monitor.timestamp);
			holder.dateText.setText(Utils.date(time));
			holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

			// With no address yet, the row shows a placeholder, and the item's coordinates are
			// converted by MapUtils before reverse geocoding. Each bind that still finds the
			// address empty starts another request.
			if (TextUtils.isEmpty(item.address)) {
				holder.addressText.setText("未知位置");
				holder.addressText.setTag(item);

				double lat = Utils.parseDouble(item.monitor.latitude);
				double lon = Utils.parseDouble(item.monitor.longitude);
				Location location = MapUtils.convertCoordinate(lat, lon);

				mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(),
						new TimaMapKit.RegeocodeListener() {
							@Override
							public void onRegeoCodeGet(String addr) {
								// An empty answer stores the placeholder on the item, but the raw
								// answer is still cached under the unconverted coordinate strings;
								// notifyDataSetChanged then rebinds every visible row.
								if (TextUtils.isEmpty(addr)) {
									item.address = "未知位置";
								} else {
									item.address = addr;
								}
								// 使用经纬度作为缓存key
								LocationCacheLong.getInstance().put(item.monitor.latitude, item.monitor.longitude,
										addr);
								// 刷新地址显示
								adapter.notifyDataSetChanged();
							}
						});
			} else {
				holder.addressText.setText(item.address);
			}
		}

		/**
		 * Linear search by tag over the current adapter contents; returns null when no row
		 * matches.
		 */
		public MonitorItem getItem(String tag) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				MonitorItem item = getItem(i);
				if (item.tag.equals(tag)) {
					return item;
				}
			}
			return null;
		}

		/**
		 * Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
		 * takes it back from there.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, parent, false);

				holder = new ViewHolder();
				holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
				holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
				holder.addressText = (TextView) convertView.findViewById(R.id.item_address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据到view
			MonitorItem item = getItem(position);
			bindView(item, holder);
			return convertView;
		}

		/**
		 * The position serves as the id, so ids change whenever rows are added or removed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView dateText, infoText, addressText;
			public ImageView newIcon;
		}
	}
}
