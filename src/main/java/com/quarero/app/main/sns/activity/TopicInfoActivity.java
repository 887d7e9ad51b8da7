/*
 * Shows one social topic with its author header, text, pictures or video, and a paged comment
 * list. From here the user can praise, share, comment, reply, report or delete the topic. The
 * launch extras supply either a full TopicItem or only an id. bindListeners starts the first
 * refresh, which fetches the topic details and the first comment page through TopicCacheManager2.
 * Both results come back as numbered messages on uiHandler, which updates the shared fields and
 * calls updateViews; loadState allows one comment load at a time and page tracks the next page to
 * fetch. Video topics try to download the file before playing and open a fullscreen player when
 * the device turns to landscape, and a saved comment may start a reward-score flow through
 * QyManager and QyApiManager.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.adapter.CommentAdapter;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.CommentListener;
import com.quarero.app.main.sns.dao.cache.TopicDownloadManager;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.dao.cache.TopicListener;
import com.quarero.app.main.sns.entity.CommentItem;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns.view.CommentPopWindow;
import com.quarero.app.main.sns.view.aspectration.AspectRatioLayout;
import com.quarero.app.main.sns.view.ninegrid.NineGridRealView;
import com.quarero.app.main.sns.view.videoplayer.OrientationDetector;
import com.quarero.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.qiangyou.QyApiManager;
import com.quarero.carnet.qiangyou.QyManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.lib.statistics.kit.MobclickAgentKit;
import com.quarero.lib.timashare.Sharekit;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.quarero.carnet.m.main.fake.Small;

/**
 * Acts as its own swipe-refresh and click listener: onRefresh serves the swipe gesture, and
 * onClick dispatches on the id of whichever registered view was tapped.
 */
public class TopicInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	private final static String TAG = "TopicInfoActivity";
	/**
	 * Request code for the fullscreen player; onActivityResult matches it to restore the inline
	 * playback position.
	 */
	private static final int VIDEO_PLAYER_RESULT_CODE = 222;
	private Context context;

	private RelativeLayout topBar;
	private LinearLayout contentLayout;
	private View emptyView;
	private SwipeRefreshLayout refreshLayout;
	private ListView commentList;
	private RelativeLayout bottomBar;
	private TextView commentButton;
	private ImageView shareIcon;
	private ImageView praiseIcon;
	private TextView praiseCountText;
	private RelativeLayout deletedLayout;

	private RelativeLayout headTopLayout;
	private ImageView headPhoto;
	private TextView headUserNameText;
	private TextView headTimeText;
	private TextView headLocationText;

	private View headerView;
	private ImageView headerPhoto;
	private TextView headerUserName;
	private TextView headerTime;
	private TextView headerLocation;
	private TextView contentText;
	private AspectRatioLayout videoRatioLayout;
	private VideoViewPlayer videoPlayer;
	private NineGridRealView pictureGrid;
	private TextView browseCountView;
	private TextView commentCountView;
	private TextView reportDeleteView;

	private View loadMoreFooter;
	private RelativeLayout loadMoreLayout;
	private Button loadMoreButton;
	private TextView noMoreText;
	private View blankFooter;

	/**
	 * Null when the screen was opened with only an id, until the detail fetch delivers a topic
	 * through message 5.
	 */
	private TopicItem topicItem;
	private CommentAdapter commentAdapter;
	/**
	 * Next comment page to request, starting at 1. Message 1 increments it after every successful
	 * load, so once the first page has arrived it is 2.
	 */
	private int page = 1;
	/**
	 * Backing list handed to CommentAdapter. It is changed in place and the adapter is then
	 * notified, so it must not be reassigned.
	 */
	private ArrayList<CommentItem> comments = new ArrayList<>();

	/**
	 * Latest values from onScroll, read by onScrollStateChanged to judge whether the end is near.
	 * The counts include the header and both footers.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Set once a page returns fewer than 30 items. This stops scroll-triggered loading until a
	 * refresh clears it.
	 */
	private boolean noMoreComments;

	private CommentPopWindow commentPopWindow;
	/**
	 * True while there is no topic to show: either the screen was launched without a parcelled
	 * topic, or message 6 received the one error code it checks for.
	 */
	private boolean topicUnavailable;
	private long topicId;
	/**
	 * Playback position and player state passed in by the caller. bindVideo uses them to resume
	 * from a cached file when both are positive.
	 */
	private int listPosition;
	private int videoPlayState;
	private boolean showCommentOnLaunch;
	private boolean supportWeb;
	private boolean isLoadingPraise = false;
	private TimaLoadingDialog loadingDialog;
	/**
	 * When true, bindVideo skips automatic playback and setFullscreen ignores rotation.
	 * updateViews sets it for a topic that is not valid.
	 */
	private boolean isFullscreenPlaying = false;

	/**
	 * Which comment load is in flight. Refreshing replaces the list, Loading appends to it, and
	 * Normal means idle, which lets loadData start another load.
	 */
	private enum LoadState {
		Normal, Refreshing, Loading
	}

	private LoadState loadState = LoadState.Normal;
	private OrientationDetector orientationHelper;

	/**
	 * Reads the launch extras, builds and binds the views, starts the first load, and renders
	 * whatever is known before the server answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_topic_info);
		context = this;

		Intent intent = getIntent();
		topicItem = intent.getParcelableExtra("topic");
		listPosition = intent.getIntExtra("position", 0);
		videoPlayState = intent.getIntExtra("videoPlayerState", 0);
		showCommentOnLaunch = intent.getBooleanExtra("isCommentShow", false);
		supportWeb = intent.getBooleanExtra("isSupportWeb", false);
		topicId = intent.getLongExtra("topicId", 0);

		// A long extra of 0 means none was given, so the string form is tried next. A parse
		// failure leaves the id at 0.
		if (topicId == 0) {
			// Small hands the route's query parameters over as string extras.
			String topicIdStr = intent.getStringExtra("topicId");
			if (topicIdStr != null) {
				try {
					topicId = Long.parseLong(topicIdStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "ID from Small:" + topicId);
		}

		// Without a parcelled topic the screen starts in the unavailable state and shows only the
		// top bar until the details arrive.
		if (topicItem != null) {
			topicUnavailable = false;
			Log.d(TAG, " onCreate mTopicItem topicId: " + topicItem.getId());
		} else {
			topicUnavailable = true;
			Log.d(TAG, " onCreate topicId: " + topicId);
		}

		// Order matters. The views must exist before listeners bind, and bindListeners already
		// starts the first load. The first render passes hasLoaded false, which keeps the empty
		// view hidden.
		initViews();
		bindListeners();
		updateViews(false);

		if (showCommentOnLaunch) {
			// Delayed by 200 ms so the popup opens after the window has been laid out, rather than
			// from inside onCreate.
			commentButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					showCommentDialog(false, 0, 0, null);
				}
			}, 200);
		}

		// The event records topicId, which stays 0 when the screen was opened with a parcelled
		// topic but no id extra.
		MobclickAgentKit.onEvent(this, "play_invitation", "topic_id", String.valueOf(topicId));
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.totalRefresh);
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		emptyView = findViewById(R.id.empty_view);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshComments);
		commentList = (ListView) findViewById(R.id.lvComments);
		bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);
		commentButton = (TextView) findViewById(R.id.tvComment);
		shareIcon = (ImageView) findViewById(R.id.ivShare);
		praiseIcon = (ImageView) findViewById(R.id.ivPraise);
		praiseCountText = (TextView) findViewById(R.id.tvPraise);
		deletedLayout = (RelativeLayout) findViewById(R.id.rlHasDelete);
		headTopLayout = (RelativeLayout) findViewById(R.id.rlTopicHeadTop);
		headPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
		headUserNameText = (TextView) findViewById(R.id.tvHeadUserName);
		headTimeText = (TextView) findViewById(R.id.tvHeadTime);
		headLocationText = (TextView) findViewById(R.id.tvHeadLocation);
		videoRatioLayout = (AspectRatioLayout) findViewById(R.id.ratioLayout);
		videoPlayer = (VideoViewPlayer) findViewById(R.id.videoViewPlayer);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against the list with attachToRoot false, so the header gets list layout params
		// without being attached twice.
		headerView = inflater.inflate(R.layout.sns_topic_header, commentList, false);
		headerPhoto = (ImageView) headerView.findViewById(R.id.ivPhoto);
		headerUserName = (TextView) headerView.findViewById(R.id.tvUserName);
		headerTime = (TextView) headerView.findViewById(R.id.tvTime);
		headerLocation = (TextView) headerView.findViewById(R.id.tvLocation);
		contentText = (TextView) headerView.findViewById(R.id.tvContent);
		pictureGrid = (NineGridRealView) headerView.findViewById(R.id.nineGridView);
		browseCountView = (TextView) headerView.findViewById(R.id.tvBrowse);
		commentCountView = (TextView) headerView.findViewById(R.id.tvComment);
		reportDeleteView = (TextView) headerView.findViewById(R.id.tvReportDelete);
		// Sized once here; updateViews sizes it again when a video topic renders.
		adjustVideoHeight(videoPlayer);
		// The header and footers are added before bindListeners sets the adapter, which older
		// ListView versions require. As a result, position 0 is the header and comment n sits at
		// position n+1.
		commentList.addHeaderView(headerView);

		loadMoreFooter = inflater.inflate(R.layout.sns_load_more_footer, commentList, false);
		loadMoreLayout = (RelativeLayout) loadMoreFooter.findViewById(R.id.rlLoadMoreLayout);
		loadMoreButton = (Button) loadMoreFooter.findViewById(R.id.btnLoadMore);
		noMoreText = (TextView) loadMoreFooter.findViewById(R.id.tvNoMore);
		// First footer: it shows the load-more button, a loading spinner, or the end text.
		commentList.addFooterView(loadMoreFooter);

		blankFooter = inflater.inflate(R.layout.sns_comment_blank, commentList, false);
		// Second footer: a blank filler shown only when a commentable topic has no comments.
		commentList.addFooterView(blankFooter);
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.sns_topic_list_refresh);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.sns_topic_list_refresh_bg);

		commentList.setOnScrollListener(scrollListener);

		reportDeleteView.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		praiseIcon.setOnClickListener(this);
		headerPhoto.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);

		// The adapter gets uiHandler so it can post messages back; case 4 treats the object it
		// receives as the CommentItem to reply to.
		commentAdapter = new CommentAdapter(context, comments);
		commentAdapter.setHandler(uiHandler);
		commentList.setAdapter(commentAdapter);

		// The spinner is shown before the request and is cleared by message 1 or 2. The load-more
		// footer stays hidden until the first page arrives.
		refreshLayout.setRefreshing(true);
		loadData(LoadState.Refreshing, page);
		setFooterVisible(false);
		// Web links in the body text become clickable only when the caller asked for it.
		if (supportWeb) {
			contentText.setAutoLinkMask(Linkify.WEB_URLS);
			contentText.setLinkTextColor(Color.parseColor("#444444"));
		}

		commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemLongClick position: " + position);
				// Position counts the header, so valid comment rows are 1 to size. Example with 3
				// comments: position 2 maps to comments[1], while position 4 is the first footer
				// and falls through to return false.
				if (position > 0 && position <= comments.size()) {
					CommentItem item = comments.get(position - 1);
					showCommentMenu(item);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Renders one of three states: unavailable, a valid topic, or a removed topic. hasLoaded is
	 * false only on the first call from onCreate, so the empty view appears only after the server
	 * has answered.
	 */
	private void updateViews(boolean hasLoaded) {
		if (topicUnavailable) {
			topBar.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			if (hasLoaded) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			// A valid topic shows its full content. Otherwise the deleted banner and the compact
			// head layout take its place.
			if (topicItem.isValid()) {
				contentLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);

				deletedLayout.setVisibility(View.GONE);
				headTopLayout.setVisibility(View.GONE);

				headerUserName.setText(topicItem.getUserNickName());
				// Any positive vipLevel gets the badge and the highlighted name color; zero or
				// less clears both.
				if (topicItem.vipLevel > 0) {
					headerUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_badge, 0);
					headerUserName
							.setTextColor(ContextCompat.getColor(context, R.color.vip_on_color));
				} else {
					headerUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					headerUserName
							.setTextColor(ContextCompat.getColor(context, R.color.vip_off_color));
				}
				headerTime.setText(topicItem.getCreatedTime());
				headerLocation.setText(topicItem.getLocation());
				if (TextUtils.isEmpty(topicItem.getContent())) {
					contentText.setVisibility(View.GONE);
				} else {
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(topicItem.getContent());
				}

				// The bottom bar holds the comment, share and praise controls, so hiding it
				// removes all three when comments are not allowed.
				if (topicItem.isAllowComments()) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.GONE);
				}
				updatePraiseState();

				final ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
				// The media type decides which view shows. Video hides the top bar and turns the
				// status bar black, pictures use the nine-grid, and any other type shows neither.
				if ("VIDEO".equals(topicItem.getMediaType())) {
					setStatusBarColor(Color.BLACK);
					topBar.setVisibility(View.GONE);
					videoRatioLayout.setVisibility(View.VISIBLE);
					videoPlayer.setVisibility(View.VISIBLE);
					pictureGrid.setVisibility(View.GONE);
					adjustVideoHeight(videoPlayer);
					// Only the first media entry is bound to the player.
					if (mediaInfos != null && mediaInfos.size() > 0) {
						TopicMediaInfo mediaInfo = mediaInfos.get(0);
						bindVideo(videoPlayer, mediaInfo);
					}
					// Rotation tracking is set up only for video topics.
					initOrientationHelper();
				} else if ("PICTURE".equals(topicItem.getMediaType())) {
					topBar.setVisibility(View.VISIBLE);
					videoRatioLayout.setVisibility(View.GONE);
					videoPlayer.setVisibility(View.GONE);
					pictureGrid.setVisibility(View.VISIBLE);

					final List<String> list = new ArrayList<>();
					if (mediaInfos != null) {
						// A single picture uses the large thumbnail plus its dimensions so the
						// grid can size it. Two or more pictures use middle thumbnails.
						if (mediaInfos.size() == 1) {
							TopicMediaInfo mediaInfo = mediaInfos.get(0);
							pictureGrid.setOneUrl(mediaInfo.getLargeThumbnailUrl(), mediaInfo.getWidth(),
									mediaInfo.getHeight());
						} else {
							for (TopicMediaInfo mediaInfo : mediaInfos) {
								list.add(mediaInfo.getMiddleThumbnailUrl());
							}
							pictureGrid.setUrlList(list);
						}
					}

					// On tap, opens the viewer starting at the tapped position. Each original URL
					// is paired with the same thumbnail size the grid shows.
					pictureGrid.setClickImageListener(new NineGridRealView.clickImageListener() {
						@Override
						public void onClick(int position, List<String> list1) {
							ArrayList<MediaFile> mediaList = new ArrayList<>();
							if (mediaInfos.size() == 1) {
								TopicMediaInfo mediaInfo = mediaInfos.get(0);
								mediaList.add(MediaFile.create(mediaInfo.getOriginalUrl(), mediaInfo
										.getLargeThumbnailUrl()));
							} else {
								for (TopicMediaInfo mediaInfo : mediaInfos) {
									mediaList.add(MediaFile.create(mediaInfo.getOriginalUrl(), mediaInfo
											.getMiddleThumbnailUrl()));
								}
							}
							ShowPhotoActivity.showPhotos(context, mediaList, position);
						}
					});
				} else {
					topBar.setVisibility(View.VISIBLE);
					videoRatioLayout.setVisibility(View.GONE);
					videoPlayer.setVisibility(View.GONE);
					pictureGrid.setVisibility(View.GONE);
				}
				TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, headerPhoto,
						topicItem.getLogoUrl(), R.drawable.default_user);
			} else {
				contentLayout.setVisibility(View.GONE);
				if (hasLoaded) {
					emptyView.setVisibility(View.VISIBLE);
				}
				// Only the author sees the delete action on a removed topic.
				if (topicItem.getUserId() == SnsUtils.getUserId()) {
					reportDeleteView.setVisibility(View.VISIBLE);
				} else {
					reportDeleteView.setVisibility(View.GONE);
				}

				deletedLayout.setVisibility(View.VISIBLE);
				headTopLayout.setVisibility(View.VISIBLE);
				updateHeader();

				// Blocks automatic playback and rotation-triggered fullscreen for a topic that is
				// no longer valid.
				isFullscreenPlaying = true;
			}
		}
	}

	private void updatePraiseState() {
		browseCountView.setText(String.valueOf(topicItem.getAccessCount()));
		commentCountView.setText(String.valueOf(topicItem.getCommentCount()));

		// When the manager marks this topic as praised, one is added to the server total. Example:
		// 999 from the server plus a local praise gives 1000, which is shown as 999+. A count of 0
		// hides the number.
		long praiseCount = topicItem.getTotalPraiseCount();
		// The manager's per-id state overwrites the topic's own flag before rendering.
		boolean isUpdated = TopicCacheManager2.getInstance().isPraiseUpdated(topicItem.getId());
		topicItem.setPraiseUpdated(isUpdated);
		if (topicItem.isPraiseUpdated()) {
			praiseIcon.setImageResource(R.drawable.sns_like_click);
			praiseCountText.setTextColor(ContextCompat.getColor(context, R.color.sns_btn_praised_text));
			praiseCount += 1;
		} else {
			praiseIcon.setImageResource(R.drawable.sns_like_selector);
			praiseCountText.setTextColor(ContextCompat.getColor(context, R.color.sns_topic_text));
		}
		if (praiseCount > 0) {
			praiseCountText.setVisibility(View.VISIBLE);
			if (praiseCount > 999) {
				praiseCountText.setText("999+");
			} else {
				praiseCountText.setText(String.valueOf(praiseCount));
			}
		} else {
			praiseCountText.setVisibility(View.GONE);
		}
		// The same view reads delete for the author and report for everyone else; confirmReport
		// branches on the same test.
		if (topicItem.getUserId() == SnsUtils.getUserId()) {
			reportDeleteView.setText(R.string.sns_delete_topic);
		} else {
			reportDeleteView.setText(R.string.sns_report_badness);
		}
	}

	private void updateHeader() {
		headUserNameText.setText(topicItem.getUserNickName());
		headTimeText.setText(topicItem.getCreatedTime());
		headLocationText.setText(topicItem.getLocation());
		TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, headPhoto,
				topicItem.getLogoUrl(), R.drawable.default_user);
	}

	/**
	 * Returns the latest topic to the caller with RESULT_OK. It is called after each detail reload
	 * and after deletion, so the last call wins.
	 */
	private void setResultTopic(TopicItem topic) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("topic", topic);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
	}

	public void clickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// R.id.tvComment is also the id of the header's comment count, but only the bottom bar's
		// button registers this listener.
		switch (v.getId()) {
		case R.id.ivPhoto: {
			Intent intent = new Intent(context, OtherShareActivity.class);
			intent.putExtra(ExtraKey.USER_ID.toString(), topicItem.getUserId());
			context.startActivity(intent);
		}
			break;
		case R.id.tvComment: {
			// Commenting, reporting and deleting need a login. If the user is not logged in,
			// checkLogin opens the login route and the action is dropped.
			if (checkLogin(context)) {
				showCommentDialog(false, 0, 0, null);
			}
		}
			break;
		case R.id.tvReportDelete: {
			if (checkLogin(context)) {
				confirmReport();
			}
		}
			break;
		case R.id.ivShare: {
			// The share snapshot is the first media item's large thumbnail, or null for a
			// text-only topic.
			String snapshot = null;
			ArrayList<TopicMediaInfo> mediaInfos = topicItem.getMediaInfos();
			if (mediaInfos != null && mediaInfos.size() > 0) {
				snapshot = mediaInfos.get(0).getLargeThumbnailUrl();
			}
			// The portal URL is a format pattern filled with the topic id; Locale.US keeps the
			// digits ASCII.
			Sharekit.sharePage(getString(R.string.sns_topic_share_title),
					getString(R.string.sns_topic_share_content, topicItem.getContent()),
					String.format(Locale.US, SnsUtils.getSharePortalUrl(), topicItem.getId()),
					2130837634, snapshot);
			MobclickAgent.onEvent(this, "share_invitation");
		}
			break;
		case R.id.ivPraise: {
			// isQuickClick filters out rapid repeat taps before any praise request is sent.
			if (!TimaUtils.isQuickClick()) {
				clickPraise(topicItem);
				MobclickAgent.onEvent(this, "click_tages");
			}
		}
			break;
		case R.id.btnLoadMore:
			loadMoreComments();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation detector is active only while the screen is in the foreground.
		resumeVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The detector is turned off first, then playback is paused if it is running.
		pauseVideo();
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			videoPlayer.pausePlay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the saved draft comment, so a later reader of this key finds nothing.
		SnsUtils.putString("CACHE_COMMENT", (String) null);
		//销毁视频播放，视频声音消失
		videoPlayer.stop();
	}

	/**
	 * Prepares the player for one media item: duration, thumbnail, sound setting, an optional
	 * automatic start, and the play-button handler.
	 */
	private void bindVideo(final VideoViewPlayer player, final TopicMediaInfo info) {
		player.setTotalTime(info.getDuration());

		TopicCacheManager2.getInstance().displayImage(context, player.getThumbImageView(),
				info.getLargeThumbnailUrl());

		player.setVoiceOpen(TopicCacheManager2.refreshing);
		// The local path the download manager uses for this remote URL, whether or not the file
		// exists yet.
		final String cachePath = TopicDownloadManager.getInstance().getLocalFromRemoteUrl(info.getOriginalUrl());
		String playerUrl = player.getUrl();
		// If the player is already bound to this video, by local path or by remote URL, this is a
		// re-render and no new start is scheduled.
		boolean playing = playerUrl != null
				&& (playerUrl.equals(cachePath) || playerUrl.equals(info.getOriginalUrl()));
		if (!playing && !isFullscreenPlaying) {
			// When coming from a list with a saved position and state, and with the file cached,
			// playback resumes where the list left off. Otherwise it starts automatically only on
			// Wi-Fi or when the file is cached.
			if (listPosition > 0 && videoPlayState > 0 &&
					TopicDownloadManager.getInstance().isLocalFileExist(info.getOriginalUrl())) {
				player.setVideoUrl(cachePath);
				player.setPlayState(videoPlayState, listPosition);
			} else {
				if (TimaUtils.isWifiConnected() ||
						TopicDownloadManager.getInstance().isLocalFileExist(info.getOriginalUrl())) {
					waitToDownload(player, info.getOriginalUrl(), 0);
				}
			}
		}
		player.setPlayClickListener(new VideoViewPlayer.PlayClickListener() {
			@Override
			public void onPlay() {
				// A tap always goes through playVideo, which checks the network first.
				playVideo(player, info.getOriginalUrl());
			}

			@Override
			public void onVoiceToggle(boolean toSilent) {
			}
		});
		// The thumbnail URL is stored on the view so setFullscreen can pass it to the fullscreen
		// player.
		player.setTag(R.id.sns_video_thumbnailUrl, info.getLargeThumbnailUrl());
	}

	/**
	 * Decides between playing at once and asking first. A cached file or Wi-Fi plays directly,
	 * mobile data asks before playing, and no connection shows a toast.
	 */
	private void playVideo(final VideoViewPlayer player, final String url) {
		if (!TimaUtils.isWifiConnected() && !TopicDownloadManager.getInstance().isLocalFileExist(url)) {
			if (TimaUtils.isConnected()) {
				// The static flag TopicCacheManager2.initialized is set once the user agrees, so
				// later taps on mobile data skip the dialog.
				if (TopicCacheManager2.initialized) {
					waitToDownload(player, url, 0);
				} else {
					new TimaMsgDialog.Builder(context).setMsg(R.string.sns_no_wifi_state)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.sns_play, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									waitToDownload(player, url, 0);
									TopicCacheManager2.initialized = true;
								}
							})
							.create().show();
				}
			} else {
				ToastUtil.showToast(context, context.getString(R.string.network_fail));
			}
		} else {
			waitToDownload(player, url, 0);
		}
	}

	/**
	 * Shows the loading state, then starts the download after delayMillis; every caller here
	 * passes 0. Success plays the local path and an error falls back to streaming the remote URL.
	 * Both outcomes are posted to uiHandler so the player is touched on the main thread.
	 */
	private void waitToDownload(final VideoViewPlayer player, final String url, long delayMillis) {
		Log.d(TAG, " waitToDownload url: " + url);
		player.showLoading();
		player.postDelayed(new Runnable() {
			@Override
			public void run() {
				TopicDownloadManager.getInstance().download(url, new TopicDownloadManager.DownloadListener() {
					@Override
					public void onProgress(long totalSize, long currentSize) {
						Log.d(TAG, " download onProgress. totalSize:"
								+ totalSize + " currentSize:" + currentSize);
					}

					@Override
					public void onSuccess(final String path) {
						Log.d(TAG, " download onSuccess.");
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								player.setVideoUrl(path);
								player.play();
							}
						});
					}

					@Override
					public void onError(String msg) {
						Log.d(TAG, " download onError. msg:" + msg);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								player.setVideoUrl(url);
								player.play();
							}
						});
					}

					@Override
					public void onStop() {
						Log.d(TAG, " download onStop.");
					}
				});
			}
		}, delayMillis);
	}

	@Override
	public void onRefresh() {
		// page is reset only when no load is running. If one is running, loadData ignores this
		// call and that load clears the spinner when it finishes.
		if (loadState == LoadState.Normal) {
			page = 1;
		}
		loadData(LoadState.Refreshing, page);
	}

	/**
	 * The loadState parameter shadows the field: the field is the guard and the parameter is the
	 * requested mode. Only one load runs at a time, and calls made while busy are dropped
	 * silently.
	 */
	private void loadData(final LoadState loadState, final int page) {
		if (this.loadState == LoadState.Normal) {
			this.loadState = loadState;
			// Falls back to the launch id while no topic has been loaded.
			final long id = topicItem != null ? topicItem.getId() : topicId;
			if (loadState == LoadState.Refreshing) {
				//update topic info when refresh
				fetchTopicInfo(id);
			}
			// 30 is the page size. Message 1 compares the returned count with the same number to
			// detect the last page.
			fetchComments(id, page, 30);
		}
	}

	private void fetchTopicInfo(long id) {
		// Both callbacks forward to uiHandler, as message 5 with the topic and message 6 with the
		// error code, so the views are updated on the main thread.
		TopicCacheManager2.getInstance().loadTopicDetail(id, new TopicListener() {
			@Override
			public void onTopicLoaded(TopicItem topicItem) {
				Log.d(TAG, " getTopicInfo onSuccess. topic: " + topicItem.toString());
				Message msg = uiHandler.obtainMessage();
				msg.what = 5;
				msg.obj = topicItem;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				Log.d(TAG, " getTopicInfo onFailure. errorCode: " + errorCode + " errorMsg: " + errorMsg);
				Message msg = uiHandler.obtainMessage();
				msg.what = 6;
				msg.obj = errorCode;
				uiHandler.sendMessage(msg);
			}
		});
	}

	private void fetchComments(long topicId, final int page, int size) {
		// Results go to uiHandler as message 1, with the total in arg1 and the list in obj, or as
		// message 2 with the error code.
		TopicCacheManager2.getInstance().loadComments(size, page, topicId, new CommentListener() {
			@Override
			public void onCommentsLoaded(int dataTotal, ArrayList<CommentItem> data) {
				Log.d(TAG, " getCommentList onSuccess. dataTotal: " + dataTotal
						+ " data.size(): " + data.size()
						+ " data: " + data.toString());
				Message msg = uiHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = dataTotal;
				msg.obj = data;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				Log.d(TAG, " getCommentList onFailure. errorCode: " + errorCode + " errorMsg: " + errorMsg);
				Message msg = uiHandler.obtainMessage();
				msg.what = 2;
				msg.obj = errorCode;
				uiHandler.sendMessage(msg);
			}
		});
	}

	// Keeps the local praise state when the topic is reloaded
	private TopicItem mergePraiseState(TopicItem oldTopic, TopicItem newTopic) {
		// oldTopic is null when the screen opened with only an id; newTopic must not be null.
		if (oldTopic != null) {
			newTopic.setPraiseUpdated(oldTopic.isPraiseUpdated());
		}
		return newTopic;
	}

	/**
	 * Single dispatch point for async results, keyed by what: 1 comments loaded, 2 comments
	 * failed, 3 comment saved, 4 reply requested, 5 topic loaded, 6 topic failed. It is bound to
	 * the main thread's looper because the activity is constructed there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				refreshLayout.setRefreshing(false);

				ArrayList<CommentItem> data = (ArrayList<CommentItem>) msg.obj;
				int total = msg.arg1;
				// A refresh replaces the list and clears the end flag; load-more appends to it.
				if (loadState == LoadState.Refreshing) {
					comments.clear();
					comments.addAll(data);
					showNormalFooter();
					setBlankFooterVisible(false);
					noMoreComments = false;
				} else if (loadState == LoadState.Loading) {
					comments.addAll(data);
					showNormalFooter();
				}
				// A short page marks the end. Example: pages of 30, 30 and then 12 stop further
				// loading. A refresh that returns 0 items hides the load-more footer, and shows
				// the blank footer if comments are allowed.
				if (data.size() < 30) { //无更多数据
					noMoreComments = true;
					showEndFooter();
					if (loadState == LoadState.Refreshing && data.size() == 0) { //无评论数据时
						if (topicItem != null && topicItem.isAllowComments()) {
							setBlankFooterVisible(true);
						}
						setFooterVisible(false);
					}
				}
				// Advanced on every success, even for a short page, so page always points past the
				// last loaded page.
				page++;
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
				// Reset last, which reopens loadData for the next request.
				loadState = LoadState.Normal;
			}
				break;
			case 2: {
				String errorCode = (String) msg.obj;
				refreshLayout.setRefreshing(false);
				// Refresh errors are shown only when a topic is on screen; an unavailable topic
				// gets its error from message 6 instead.
				if (loadState == LoadState.Refreshing && !topicUnavailable) {
					ErrorHandler.showApiError(context, errorCode, null);
				}
				if (loadState == LoadState.Loading) {
					// A failed load-more restores the button so the user can retry.
					showNormalFooter();
					ErrorHandler.showApiError(context, errorCode, null);
				}
				loadState = LoadState.Normal;
			}
				break;
			case 3:
				ToastUtil.showToast(context, getString(R.string.sns_comment_success));
				// page 2 means only the first page is loaded, so that page is fetched again to
				// show the new comment; longer lists are left as they are. loadState is set here
				// directly, without loadData's idle check.
				if (page == 2) {
					loadState = LoadState.Refreshing;
					page = 1;
					fetchComments(topicItem.getId(), page, 30);
				}
				// The reward flow runs after every saved comment.
				handleCommentScore();
				break;
			case 4: {
				CommentItem item = (CommentItem) msg.obj;
				// A reply needs a login. The CommentItem supplies the comment id, the target user
				// and the nickname.
				if (checkLogin(context)) {
					showCommentDialog(true, item.getGid(), item.getCommentUserId(),
							item.getCommentNickname());
				}
			}
				break;
			case 5: {
				TopicItem newTopic = (TopicItem) msg.obj;
				// Keeps the local praise flag, publishes the fresh topic as the result, and
				// re-renders with hasLoaded true.
				topicItem = mergePraiseState(topicItem, newTopic);
				setResultTopic(topicItem);
				topicUnavailable = false;
				updateViews(true);
			}
				break;
			case 6: {
				String errorCode = (String) msg.obj;
				// This error code marks the topic as gone and renders the empty state. The error
				// is then shown only if the topic is unavailable, either because of this code or
				// because the screen launched without a topic.
				if ("VC_2002".equals(errorCode)) {
					topicUnavailable = true;
					updateViews(true);
				}
				if (topicUnavailable) {
					ErrorHandler.showApiError(context, errorCode, null);
				}
			}
				break;
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d(TAG, " OnScrollListener scrollState:" + scrollState);
			// Only active scrolling, by finger or fling, can trigger a load; settling to idle does
			// nothing.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: { //自动或用户滚动
				// Loads when the last visible position is within 3 of the total count. Example:
				// first 10 and visible 8 give last 17; with a total of 20, 17 >= 17 triggers a
				// load.
				if (!noMoreComments && lastVisibleItem >= totalItemCount - 3) { //划到最后一页
					loadMoreComments();
				}
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			TopicInfoActivity.this.firstVisibleItem = firstVisibleItem;
			TopicInfoActivity.this.visibleItemCount = visibleItemCount;
			TopicInfoActivity.this.totalItemCount = totalItemCount;
			// Zero-based index of the last row on screen.
			TopicInfoActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}
	};

	private void clickPraise(final TopicItem item) {
		// isLoadingPraise is set and cleared by the callback's onStart and onStop, so a tap during
		// a request only shows a toast. A topic already praised ignores taps, because no unpraise
		// path exists.
		if (isLoadingPraise) {
			ToastUtil.showToast(context, getString(R.string.sns_being_process));
		} else if (!item.isPraiseUpdated()) {
			Request.TopicId arg = new Request.TopicId();
			arg.topicId = item.getId();
			arg.userToken = SnsUtils.getUserToken();
			ApiManager.getInstance().praiseTopic(arg, new ApiCallback<Response>() {
				@Override
				public void onSuccess(Response response, boolean isCache) {
					Log.d(TAG, " clickToPraise onSuccess.");
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread. The flag is stored both in the item and in
							// the manager's praiseStates map under the topic id, and then the bar
							// is re-rendered.
							item.setPraiseUpdated(true);
							TopicCacheManager2.getInstance().praiseStates.put(item.getId(), true);
							updatePraiseState();
						}
					});
				}

				@Override
				public void onFailed(Response errInfo) {
					super.onFailed(errInfo);
					Log.d(TAG, " clickToPraise onFailure. errorCode: " + errInfo.returnErrCode
							+ " errorMsg: " + errInfo.returnErrMsg);
					// On failure the praise state is left unchanged and only the error is shown.
					ErrorHandler.showError(context, errInfo, errInfo.returnErrMsg);
				}

				@Override
				public void onStart() {
					super.onStart();
					isLoadingPraise = true;
				}

				@Override
				public void onStop() {
					super.onStop();
					isLoadingPraise = false;
				}
			});
		}
	}

	private void showCommentDialog(final boolean isReply, final long commentId,
			final long receiveUserId, final String receiveNickname) {
		// A new popup is built on every call. The field keeps the latest one so onSubmit can
		// dismiss it.
		commentPopWindow = new CommentPopWindow(context, new CommentPopWindow.CommentPopListener() {

			@Override
			public void onSubmit(String text) {
				Log.d(TAG, " showCommentPopWindow onSubmit. text: " + text);
				// Whitespace-only text is rejected and the popup stays open.
				if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
					ToastUtil.showToast(context, "评论内容不能为空");
				} else {
					commentPopWindow.dismiss();
					saveComment(text, isReply, commentId, receiveUserId, receiveNickname);
					MobclickAgent.onEvent(TopicInfoActivity.this, "comment_invitation");
				}
			}

			@Override
			public void onDismiss(String cacheText) {
				Log.d(TAG, " showCommentPopWindow onDismiss. text: " + cacheText);
				// Unsent text is kept under CACHE_COMMENT. A successful save or leaving the screen
				// clears it.
				SnsUtils.putString("CACHE_COMMENT", cacheText);
			}

		});
		// A reply shows the target nickname; a top-level comment passes null.
		if (isReply) {
			commentPopWindow.setPopContent(getString(R.string.sns_comment), receiveNickname);
		} else {
			commentPopWindow.setPopContent(getString(R.string.sns_comment), null);
		}
		// These input-method settings let the popup resize above the keyboard. It is anchored to
		// the bottom of the root layout, and the keyboard is toggled right after.
		commentPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentPopWindow.showAtLocation((View) findViewById(R.id.rlTopicInfo),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A top-level comment sends type comment. A reply also carries the target comment id, user id
	 * and nickname.
	 */
	private void saveComment(String content, boolean isReply, long commentId, long receiveUserId,
			String receiveNickname) {
		Request.SaveComment arg = new Request.SaveComment();
		arg.userToken = SnsUtils.getUserToken();
		arg.commentUserId = SnsUtils.getUserId();
		arg.content = content;
		arg.topicId = topicItem.getId();
		if (isReply) {
			arg.commentType = "replies";
			arg.receiveNickname = receiveNickname;
			arg.receiveUserId = receiveUserId;
			arg.toCommentId = commentId;
		} else {
			arg.commentType = "comment";
		}
		// Success sends message 3 and clears the draft. The loading dialog stays up from onStart
		// until onStop.
		ApiManager.getInstance().saveComment(arg, new ApiCallback<Response>() {
			@Override
			public void onSuccess(Response response, boolean isCache) {
				Log.d(TAG, " saveComment. onSuccess");
				Message msg = uiHandler.obtainMessage();
				msg.what = 3;
				uiHandler.sendMessage(msg);
				SnsUtils.putString("CACHE_COMMENT", (String) null);
			}

			@Override
			public void onFailed(Response response) {
				super.onFailed(response);
				Log.d(TAG, " saveComment. onFailed errorCode: " + response.returnErrCode +
						" errorMsg: " + response.returnErrMsg);
				ErrorHandler.showError(context, response, response.returnErrMsg);
			}

			@Override
			public void onStart() {
				showLoadingDialog(getString(R.string.sns_hold_on));
			}

			@Override
			public void onStop() {
				hideLoadingDialog2();
			}
		});
	}

	/**
	 * Reuses one dialog instance and only updates its text.
	 */
	public void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new TimaLoadingDialog(this);
		}
		loadingDialog.setMsg(msg);
		loadingDialog.show();
	}

	private void hideLoadingDialog2() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows a bottom-anchored, full-width dialog with a transparent window background, offering
	 * copy and report for one comment.
	 */
	private void showCommentMenu(final CommentItem item) {
		final Dialog commentDialog = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.sns_comment_more_dialog, null);
		TextView copyText = (TextView) view.findViewById(R.id.tvCopy);
		TextView reportText = (TextView) view.findViewById(R.id.tvReport);
		commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(view);
		Window window = commentDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		commentDialog.show();
		copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("label", item.getContent()));
				ToastUtil.showToast(context, "已复制");
			}
		});
		reportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
				// Reporting requires a login; the comment's gid is the report target.
				if (checkLogin(context)) {
					openReport(false, item.getGid(), item.getCommentUserId());
				}
			}
		});
	}

	/**
	 * The author gets a delete confirmation; anyone else goes to the report screen.
	 */
	private void confirmReport() {
		if (topicItem.getUserId() == SnsUtils.getUserId()) {
			showDeleteDialog();
		} else {
			openReport(true, topicItem.getId(), topicItem.getUserId());
		}
	}

	/**
	 * targetType is TOPIC or COMMENT, and targetId is the matching topic id or comment gid.
	 */
	private void openReport(boolean isTopic, long targetId, long toReportUserId) {
		Intent intent = new Intent(context, ReportActivity.class);
		if (isTopic) {
			intent.putExtra("targetType", "TOPIC");
		} else {
			intent.putExtra("targetType", "COMMENT");
		}
		intent.putExtra("targetId", targetId);
		intent.putExtra("toReportuserId", toReportUserId);
		context.startActivity(intent);
	}

	private void showDeleteDialog() {
		new TimaMsgDialog.Builder(context).setMsg(R.string.sns_confirm_delete)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								deleteTopic();
							}
						})
				.create().show();
	}

	/**
	 * On success the topic is flagged as deleted and returned to the caller before the screen
	 * closes. Failures only show an error.
	 */
	private void deleteTopic() {
		Request.TopicId arg = new Request.TopicId();
		arg.topicId = topicItem.getId();
		arg.userToken = SnsUtils.getUserToken();
		ApiManager.getInstance().deleteTopic(arg, new ApiCallback<Response>() {
			@Override
			public void onSuccess(Response response, boolean isCache) {
				Log.d(TAG, " deleteTopic. onSuccess.");
				topicItem.setDelete(true);
				setResultTopic(topicItem);
				finish();
			}

			@Override
			public void onFailed(Response response) {
				super.onFailed(response);
				Log.d(TAG, " deleteTopic. onFailed errorCode: " + response.returnErrCode +
						" errorMsg: " + response.returnErrMsg);
				ErrorHandler.showError(context, response, response.returnErrMsg);
			}
		});
	}

	/**
	 * Returns true when the user is logged in. Otherwise it opens the login route through Small
	 * and returns false, so callers skip their action.
	 */
	private boolean checkLogin(Context context) {
		if (SnsUtils.isLogin()) {
			return true;
		} else {
			Small.openUri("login", this);
			return false;
		}
	}

	/**
	 * Footer visibility doubles as permission to load more. showEndFooter and
	 * setFooterVisible(false) hide the footer, so after either one neither the button nor
	 * scrolling loads further.
	 */
	private void loadMoreComments() {
		if (loadMoreFooter.getVisibility() == View.VISIBLE) {
			loadData(LoadState.Loading, page);
			showLoadingFooter();
		}
	}

	/**
	 * Loading state: the spinner is shown and the button and end text are hidden.
	 */
	private void showLoadingFooter() {
		loadMoreFooter.setVisibility(View.VISIBLE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreButton.setVisibility(View.GONE);
		noMoreText.setVisibility(View.GONE);
	}

	/**
	 * Idle state: the load-more button is shown.
	 */
	private void showNormalFooter() {
		loadMoreFooter.setVisibility(View.VISIBLE);
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreButton.setVisibility(View.VISIBLE);
		noMoreText.setVisibility(View.GONE);
	}

	/**
	 * End state: the whole footer is hidden, which also blocks loadMoreComments.
	 */
	private void showEndFooter() {
		loadMoreFooter.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreButton.setVisibility(View.GONE);
		noMoreText.setVisibility(View.VISIBLE);
	}

	/**
	 * The footer's visibility is the same check loadMoreComments relies on.
	 */
	private void setFooterVisible(boolean isVisible) {
		if (isVisible) {
			loadMoreFooter.setVisibility(View.VISIBLE);
		} else {
			loadMoreFooter.setVisibility(View.GONE);
		}
	}

	private void setBlankFooterVisible(boolean isVisible) {
		if (isVisible) {
			blankFooter.setVisibility(View.VISIBLE);
		} else {
			blankFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted so the width is measured before it is used. The height is 9/16 of the width; for
	 * example, a width of 1080 gives 607 after truncating 607.5.
	 */
	private void adjustVideoHeight(final VideoViewPlayer player) {
		player.post(new Runnable() {
			@Override
			public void run() {
				int width = player.getWidth();
				int height = (int) (width * 9f / 16);
				ViewGroup.LayoutParams lp = player.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = height;
				player.setLayoutParams(lp);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, " onActivityResult. requestCode: " + requestCode + " resultCode: " + resultCode);
		switch (requestCode) {
		case VIDEO_PLAYER_RESULT_CODE:
			if (resultCode == RESULT_OK) {
				// The fullscreen player reports its position and state back. A position of 0
				// leaves the inline player untouched.
				int position = data.getIntExtra("position", 0);
				int playState = data.getIntExtra("playState", 0);
				Log.d(TAG, " onActivityResult. video position: " + position + " playState: " + playState);
				if (videoPlayer != null && position > 0) {
					videoPlayer.setPlayState(playState, position);
				}
			}
			break;
		}
	}

	//视频全屏播放
	private void setFullscreen(boolean isFullscreen, int screenOrientation) {
		// Only a turn to landscape does anything: it hands the current URL, position, state,
		// stored thumbnail and duration to the fullscreen player. Portrait calls, a hidden player
		// and the blocked state do nothing.
		Log.d(TAG, " setFullscreen fullscreen: " + isFullscreen + " screenOrientation: " + screenOrientation);
		if (isFullscreen && videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE &&
				!isFullscreenPlaying) {
			String url = videoPlayer.getUrl();
			int position = videoPlayer.getCurrentPosition();
			String thumbnailUrl = (String) videoPlayer.getTag(R.id.sns_video_thumbnailUrl);
			long totalTime = videoPlayer.getTotalTime();
			openVideoPlayer(url, thumbnailUrl, position, videoPlayer.getPlayState(),
					totalTime, screenOrientation);
		}
	}

	private void openVideoPlayer(String url, String thumbnailUrl, int position, int playState,
			long totalTime, int screenOrientation) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("thumbnailUrl", thumbnailUrl);
		intent.putExtra("position", position);
		intent.putExtra("videoPlayerState", playState);
		intent.putExtra("totalTime", totalTime);
		// Orientation is passed only for the two landscape values; setFullscreen calls this only
		// with those.
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
				screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			intent.putExtra("screenOrientation", screenOrientation);
		}
		startActivityForResult(intent, VIDEO_PLAYER_RESULT_CODE);
	}

	private void initOrientationHelper() {
		// Created once. resumeVideo and pauseVideo enable and disable it from onResume and
		// onPause.
		if (orientationHelper == null) {
			orientationHelper = new OrientationDetector(context);
			orientationHelper.setOrientationChangeListener(new OrientationDetector.OrientationChangeListener() {
				@Override
				public void onOrientationChanged(int rotation, OrientationDetector.Direction orientation) {
					// Portrait directions call setFullscreen with false, which does nothing;
					// landscape directions open the fullscreen player.
					if (orientation == OrientationDetector.Direction.PORTRAIT) {
						setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (orientation == OrientationDetector.Direction.REVERSE_PORTRAIT) {
						setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else if (orientation == OrientationDetector.Direction.LANDSCAPE) {
						setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else if (orientation == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
						setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
			});
		}
	}

	private void resumeVideo() {
		if (orientationHelper != null) {
			orientationHelper.enable();
		}
	}

	private void pauseVideo() {
		if (orientationHelper != null) {
			orientationHelper.disable();
		}
	}

	/**
	 * With a linked device and comment rewards not used up, requests a score using the login
	 * username, or the phone number from account info when not logged in. Without a linked device,
	 * it shows the explanation dialog only when isShowFirst allows it for the comment key.
	 */
	private void handleCommentScore() {
		//如果用户已经人车互联
		if (QyManager.isConnectedWithDevice(context)) {
			if(!QyManager.isCommentTimesOver(context)){
				if (UserManage.getInstance().isLogin()) {
					fetchScoreByEvent(UserManage.getInstance().getUserName());
				} else {
					fetchAccountInfo();
				}
			}
		} else if (QyManager.isShowFirst(context, "key_comment")) {
			showConnectDeviceDialog();
		}
	}

	/**
	 * A failed lookup still requests the score, with a null phone number.
	 */
	private void fetchAccountInfo() {
		QyApiManager.getAcctInfo(context, new QyApiManager.AcctInfoListener() {
			@Override
			public void onSuccess(String cellphone) {
				fetchScoreByEvent(cellphone);
			}

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				fetchScoreByEvent(null);
			}
		});
	}

	private void fetchScoreByEvent(String cellphoneNum) {
		// The dialog is shown and the comment counter is increased only if the screen is still
		// open. onTimesOver marks the comment limit as reached, and failures are ignored.
		String imei = QyManager.getIMEI(context);
		QyApiManager.getScoreByEvent(context, imei, cellphoneNum, "5",
				new QyApiManager.EventScoreListener() {
					@Override
					public void onSuccess(String gotMileNum, String url) {
						if (!isFinishing()) {
							showScoreDialog(gotMileNum, QyApiManager.rebuildUrl(url));
							QyManager.addCommentTimes(context);
						}
					}

					@Override
					public void onTimesOver() {
						QyManager.setCommentTimesToOver(context);
					}

					@Override
					public void onFailed(String errorCode, String errorMsg) {
					}
				});
	}

	/**
	 * The message is the format string filled with the earned amount. The positive button opens
	 * the reward page through the h5 route, with the URL percent-encoded as its url parameter.
	 */
	private void showScoreDialog(String gotMileNum, final String url) {
		TimaMsgDialog msgDialog = new TimaMsgDialog.Builder(context).
				setMsg(String.format(getString(R.string.comment_success_to_score), gotMileNum))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.click_get_score, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							String uri = "h5/main?url=" + URLEncoder.encode(url, "utf-8");
							Small.openUri(uri, context);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				})
				.create();
		// Back presses and taps outside the dialog do not close it.
		msgDialog.setCancelable(false);
		msgDialog.show();
	}

	/**
	 * A plain notice with a single dismiss button.
	 */
	private void showConnectDeviceDialog() {
		new TimaMsgDialog.Builder(context)
				.setMsg(getString(R.string.need_connected_device))
				.setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

}
