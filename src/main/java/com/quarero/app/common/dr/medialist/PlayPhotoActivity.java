/*
 * Full-screen viewer that pages through a shared list of media items from HotStatus and offers a
 * popup menu to edit or share, save, download or delete the selected photo. Each page picks one of
 * three loading paths: a local file through Glide, a converted animation through Flide from the
 * remote path, or a remote image through Glide that prefers an already-downloaded copy under the
 * photo directory. The fields current, position and downloaded describe the selected page;
 * updateCurrentItem must run after current changes, because the menu is built from downloaded.
 * Delete and download run through MediaDataAccess listeners that show progress dialogs and set
 * needRefresh. Leaving returns NEED_REFRESH and LAST_NAME as the activity result; in remote mode
 * this happens only after DrHelper's exit notification calls back.
 */
package com.quarero.app.common.dr.medialist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.module.ListPopupAdapter;
import com.quarero.app.common.dr.medialist.module.ListPopupItem;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.m.main.lib.common.view.HViewPager;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.ffmpeg.Flide;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PlayPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    HViewPager     viewPager;
    MediaPagerAdapter adapter;
    List<MediaItem> items;
    MediaItem current;
    /**
     * Index of the selected page; updated in onPageSelected and again after a delete, when the
     * pager may have moved.
     */
    int position = 0;
    private View      topBar;
    private TextView  nameView;
    private MediaConfig config;
    /**
     * True when items are files on the phone; selects Glide file loading, the delete prompt text
     * and a direct finish on back.
     */
    private boolean   local;
    /**
     * Directory prefix used both to find downloaded copies of remote items and as the save target
     * in saveToAlbum.
     */
    private String    photoPath;
    private LayoutInflater inflater;
    /**
     * Converted-animation mode: pages load through Flide, and item.url is filled in with the
     * produced file path when loading succeeds.
     */
    private boolean convertToGif;
    /**
     * Read by buildMenuItems to choose between the download menu and the edit/share menu.
     */
    private boolean downloaded;
    private Handler handler;
    /**
     * Reset to false before each delete or download and set true by the dialog's cancel button, so
     * a failure with nothing done shows a cancel message instead of an error.
     */
    boolean cancelled = false;
    /**
     * Set after any successful delete or download and returned as NEED_REFRESH so the caller
     * reloads its list.
     */
    boolean needRefresh;
    /**
     * True only while the pager's scroll state is 0, the idle state.
     */
    private boolean settled = true;

    /**
     * 自动休眠处理
     **/
    public PausedByHomeKit homeKit;

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        inflater = LayoutInflater.from(this);
        handler = new Handler();
        config = MediaConfig.getInstance();
        // Without a media config no paths can be built, so the screen closes before any view is
        // created.
        if (config == null) {
            finish();
            return;
        }

        items = HotStatus.getItems();
        local = HotStatus.isLocal();
        convertToGif = HotStatus.isVideo2Gif();
        photoPath = config.getPhotoPath();
        int pos = HotStatus.getPos();

        // An empty or missing list leaves nothing to show; finish is called first, and the toast
        // still shows because it is tied to the app context rather than the window.
        if (items == null || items.size() == 0) {
            finish();
            Toast.makeText(this, "照片列表为空", Toast.LENGTH_SHORT).show();
            return;
        }

        homeKit = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_media_play_photo, Color.BLACK);
        nameView = ((TextView) this.findViewById(R.id.tvPhotoName));
        topBar = this.findViewById(R.id.photo_view_top_bar);
        viewPager = (HViewPager)this.findViewById(R.id.photo_view_pager);
        // The adapter is given the same list instance the activity holds, so removals through
        // either reference change both.
        adapter = new MediaPagerAdapter(items);
        viewPager.setAdapter(adapter);

        // The initial page is set up by hand here because the page listener is added only after
        // setCurrentItem, so no onPageSelected fires for the starting position.
        current = items.get(pos);
        updateCurrentItem();

        viewPager.setCurrentItem(pos);
        viewPager.addOnPageChangeListener(this);
    }

    private void toggleTopBar() {
        // Called on each photo tap, flipping the top bar between visible and gone.
        boolean visible = topBar.getVisibility() == View.VISIBLE;
        topBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        current = items.get(position);
        updateCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state 0 is ViewPager's idle state, so settled turns false while dragging or
        // settling.
        settled = state == 0;
    }
    final void updateCurrentItem() {
        // For remote items, downloaded is true only when a local copy already exists under
        // photoPath.
        if (current != null) {
            nameView.setText(current.name);
            if (local) {
                downloaded = true;//文件在本地, 已下载的为true
            } else {
                downloaded = MediaUtils.isDownloaded(current, photoPath);
            }
        }
    }

    /**
     *  分享到别的app
     */
    private void shareImage(){
        //分享的文件不存在 不分享
        String path = null;
        // Remote photos are shared from their downloaded copy; local files and converted
        // animations are shared from current.url, which in animation mode is the path Flide
        // produced.
        if(!local && !convertToGif) {
            path = MediaUtils.buildLocalPath(photoPath, current);
        } else {
            path = current.url;
        }

        // An empty path or a file not yet on disk stops here with a toast, so no intent is sent.
        if(TextUtils.isEmpty(path) || !new File(path).exists()) {
            showToast("文件不存在！");
            return;
        }

        // Leaving the app for the share target should not trigger auto-sleep; onResume turns it
        // back on when the user returns.
        if (homeKit != null) {
            homeKit.setNextHomeEvent(false);//在跳出app的时候不自动休眠
        }
        // FileProvider needs this authority to match a provider declared for the app and the file
        // to lie under one of its configured paths, or it throws.
        Uri imageUri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", new File(path));
        // The chooser carries the read-permission grant so the chosen app can open the content
        // URI.
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("image/*")
                .setStream(imageUri)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Same path resolution and existence check as shareImage, but the path is handed to
     * TimaUtil.shareToSNS; this is what the edit menu entry runs.
     */
    public void shareMedia() {
        //分享的文件不存在 不分享
        String path = null;
        if(!local && !convertToGif) {
            path = MediaUtils.buildLocalPath(photoPath, current);
        } else {
            path = current.url;
        }
        if(TextUtils.isEmpty(path) || !new File(path).exists()) {
            showToast("文件不存在！");
            return;
        }

        if (homeKit != null) {
            homeKit.setNextHomeEvent(false);//在跳出app的时候不自动休眠
        }
        TimaUtil.shareToSNS(this, path, false);
    }

    private void confirmDelete() {
        if (current != null) {
            // The prompt says phone or device depending on where the items live.
            String message = local ? "从手机删除文件？" : "从记录仪删除文件？";
            new TimaMsgDialog.Builder(this)
                    .setMsg(message)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion starts before the dialog closes; progress is then shown in
                            // a separate dialog opened by the listener.
                            deleteCurrent();
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    private void deleteCurrent() {
        // The delete API takes a list, so the current item is wrapped in a one-element list that
        // is also used later to drop it from the pager.
        final List<MediaItem> selected = new ArrayList<>();
        selected.add(current);
        cancelled = false;
        MediaDataAccess.getInstance().deleteFiles(3, local, selected, new MediaDataAccess.FilesActionListener(handler) {
            // Assigned in onPreAction and used by the cancel button and onStep, so onPreAction has
            // to come before either of them.
            TextView messageView;
            TimaMsgDialog dialog;
            @Override
            public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
                dialog = new TimaMsgDialog.Builder(activity)
                        .setMsg("正在删除文件...")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set before cancelling so a following onActionFailed
                                // reports a cancel, not a failure.
                                cancelled = true;
                                cancelable.cancel();
                                messageView.setText("正在取消...");
                            }
                        })
                        .create();
                messageView = dialog.getMsgView();
                dialog.show();
            }

            @Override
            public void onStep(MediaItem item, List<MediaItem> items) {
                messageView.setText("正在删除文件...");
            }

            @Override
            public void onActionFailed(List<MediaItem> items, List<MediaItem> remained, String message) {
                // An empty remained list means nothing was deleted; otherwise the items in
                // remained are treated as deleted and passed on to onActionSucceed.
                if (remained.size() == 0) {
                    if (cancelled) {
                        showToast("删除已取消");
                    } else {
                        showToast("删除失败");
                    }
                } else {
                    //判断更为精确的成功名单, 修改UI显示
                    onActionSucceed(remained);
                }
                updateCurrentItem();
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                needRefresh = true;
                showToast("删除成功");
                // Removal uses the one-element selected list, not the items argument, so the page
                // for current is the one dropped.
                adapter.removeItems(selected);
                PlayPhotoActivity.this.items.removeAll(selected);
                // After removal ViewPager clamps its current index into the new range; for
                // example, deleting index 2 of 3 items leaves 2 items and current index 1, which
                // becomes the new current item.
                if (adapter.getCount() > 0) {
                    position = viewPager.getCurrentItem();
                    current = PlayPhotoActivity.this.items.get(position);
                    updateCurrentItem();
                } else {
                    // With no photos left, the screen leaves through the normal back path so the
                    // refresh result is still returned.
                    onBackPressed();
                }
            }

            @Override
            public void onActionDone() {
                // The dialog is not dismissed if the activity is already finishing, as after the
                // last photo was deleted in local mode.
                if(!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void saveToAlbum() {
        // The source is current.url; this entry is offered only in animation mode, where url is
        // the produced file.
        String src = current.url;
        // The name is appended with no separator, so the photo path is expected to end in one.
        String dest = MediaConfig.getInstance().getPhotoPath() + current.name;
        try {
            FileUtils.copyFile(new File(src), new File(dest));
            showToast("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败：" + e.getMessage());

        }
    }

    private void downloadCurrent() {
        List<MediaItem> selected = new ArrayList<>();
        selected.add(current);
        cancelled = false;
        // The download runs for one item, with false as the second argument and the shared handler
        // passed to the listener.
        MediaDataAccess.getInstance().downloadFiles(selected, false, new MediaDataAccess.FilesActionListener(handler) {
            TimaProgressDialog progressDialog;
            @Override
            public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
                progressDialog = new TimaProgressDialog(activity, "正在下载...");
                // Back press cannot close the dialog; the close button is the only way to cancel,
                // and it also logs an analytics event.
                progressDialog.setCancelable(false);
                progressDialog.setCloseButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        cancelable.cancel();
                        progressDialog.setMsg("正在取消...");
                        MobclickAgent.onEvent(PlayPhotoActivity.this, "click_cancel_download");
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            @Override
            public void onStep(MediaItem item, List<MediaItem> items) {
                // The counter is 1-based; for a single download it reads 1/1. Progress resets to 0
                // for each new file.
                progressDialog.setMsg("正在下载文件：" + (items.indexOf(item) + 1) + "/" + items.size());
                progressDialog.setProgress(0);
            }

            @Override
            public void onSubStep(long loaded, long total) {
                // Multiplying as float before the cast avoids integer truncation: 512 loaded of
                // 2048 gives 25.
                progressDialog.setProgress((int) (loaded * 100f / total));
            }

            @Override
            public void onActionFailed(List<MediaItem> items, List<MediaItem> remained, String message) {
                if (remained.size() == 0) {
                    if (cancelled) {
                        showToast("下载已取消");
                    } else {
                        showToast(message);
                    }
                    // Only the case with nothing downloaded refreshes here; partial success goes
                    // through onActionSucceed, which refreshes itself.
                    updateCurrentItem();
                } else {
                    onActionSucceed(remained);
                }
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                needRefresh = true;
                showToast("下载成功");
                // Because getItemPosition returns POSITION_NONE, this recreates the pages, and
                // instantiateItem now finds the local copy and loads it from disk.
                adapter.notifyDataSetChanged();
                // Updating current flips downloaded, so the next menu shows edit, share and delete
                // instead of download.
                updateCurrentItem();
            }

            @Override
            public void onActionDone() {
                if(!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void clickBack(View view) {
        // Goes through onBackPressed so the result is set and, in remote mode, the exit
        // notification is sent.
        onBackPressed();
    }

    public void clickMore(View view) {
        // In animation mode url stays unset until Flide succeeds, so an empty url means the image
        // is still loading and no menu is shown.
        if (current == null || TextUtils.isEmpty(current.url)) {
            showToast("加载中，请稍等...");
            return;
        }
        try {
            final ListPopupWindow popup = new ListPopupWindow(this);
            popup.setAnchorView(view);
            popup.setDropDownGravity(Gravity.END);
            // 146 dp converted to pixels for the current screen density.
            popup.setWidth(dpToPx(146));
            popup.setModal(true);
            popup.setAdapter(new ListPopupAdapter(buildMenuItems()));
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cases match the ListPopupItem ids set in buildMenuItems. Positions shift as
                    // entries are left out, so the ids are what must stay in step.
                    switch ((int) id) {
                        case 0:
                            editPhoto();
                            break;
                        case 1:
                            saveLocal();
                            break;
                        case 2:
                            downloadPhoto();
                            break;
                        case 3:
                            deletePhoto();
                            break;
                        case 4:
                            sharePhoto();
                            break;

                        default:
                            break;
                    }
                    // The popup closes after any selection, including ids with no action.
                    popup.dismiss();
                }
            });
            popup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
            popup.show();
            // The list view exists only after show, which is why the scroll bar is turned off
            // after showing.
            final ListView list = popup.getListView();
            list.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ListPopupItem> buildMenuItems() {
        List<ListPopupItem> menuItems = new ArrayList<>();
        // Downloaded items get edit, share, save in animation mode only, and delete only when
        // HotStatus allows it; items not downloaded get download and delete. For example, a remote
        // photo not yet downloaded shows ids 2 and 3 at positions 0 and 1.
        if (downloaded) {
            menuItems.add(new ListPopupItem(0, "编辑"));
            if (convertToGif) {
                menuItems.add(new ListPopupItem(1, "保存到本地相册"));
            }
            if(HotStatus.hasDelete()){
                menuItems.add(new ListPopupItem(3, "删除"));
            }
            menuItems.add(new ListPopupItem(4, "分享"));
        } else {
            menuItems.add(new ListPopupItem(2, "下载"));
            menuItems.add(new ListPopupItem(3, "删除"));
        }
        return menuItems;
    }

    private void editPhoto() {
        // The edit entry logs its own event and then reuses the external share flow.
        MobclickAgent.onEvent(this, "click_edit_photo");
        shareMedia();
    }

    private void saveLocal() {
        saveToAlbum();
    }

    private void downloadPhoto() {
        MobclickAgent.onEvent(this, "player_download_photo");
        downloadCurrent();
    }

    private void deletePhoto() {
        confirmDelete();
    }

    private void sharePhoto() {
        MobclickAgent.onEvent(this, "share_tachograph_photo");
        shareImage();
    }

    @Override
    public void onBackPressed() {
        // Local mode finishes right away; remote mode shows a loading dialog and finishes only
        // when the DrHelper callback reports done.
        if (local) {
            finishWithResult();
        } else {
            showLoadingDialog();
            DrHelper.get().notifyDVRAppExitPlaying(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    Log.d("PLayPhotoActivity", "notifyDVRAppExitPlaying done");
                    hideLoadingDialog();
                    finishWithResult();
                }
            });
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("NEED_REFRESH", needRefresh);
        // current must be non-null here; its name tells the caller which item was last shown.
        data.putExtra("LAST_NAME", current.name);
        setResult(Activity.RESULT_OK, data);
        // Detaching the adapter removes the pages before the activity finishes.
        viewPager.setAdapter(null);
        if(homeKit != null){
            // Auto-sleep is turned off for the next home event so finishing is not treated as the
            // user leaving the app.
            homeKit.setNextHomeEvent(false);// 不自动休眠
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(homeKit != null){
            // Auto-sleep is turned back on each time the screen returns, such as after a share
            // chooser turned it off.
            homeKit.setNextHomeEvent(true);//自动休眠
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeKit != null) {
            // Lets the home-key helper decide on sleep for this pause, based on the flag last set.
            homeKit.onPause();
        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 146 dp at density 2.75 gives 401.5 + 0.5
        // = 402 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Creates one inflated page per item and keeps no view cache; each page's view doubles as the
     * key object ViewPager tracks.
     */
    class MediaPagerAdapter extends PagerAdapter {
        private List<MediaItem> items;

        public MediaPagerAdapter(List<MediaItem> items) {
            this.items = items;
        }

        /**
         * Works on the list shared with the activity, then recreates the pages.
         */
        public void removeItems(List<MediaItem> deleted) {
            this.items.removeAll(deleted);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes ViewPager destroy and rebuild all pages on each
            // data change, which is how deletions and new download states appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MediaItem item = items.get(position);
            Log.d("PlayPhotoActivity.java", "instantiateItem:" + item);
            View view = inflater.inflate(R.layout.photo_view_item, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            final View loadingView = view.findViewById(R.id.loading_view);
            // A tap anywhere on the photo toggles the top bar instead of changing zoom.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleTopBar();
                }
            });
            if(local) {
                // Local items load from their file path, with placeholder and error images and no
                // fade-in.
                Glide.with(activity)
                        .load(item.url)
                        .placeholder(R.drawable.ic_place_holder_photo)
                        .error(R.drawable.ic_place_holder_error)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(photoView);
            } else if (convertToGif) {
                // Converted items load from remotePath through Flide; on success the produced path
                // is stored in item.url so share and save can use it.
                Flide.with(activity).load(item.remotePath)
                        .placeHolder(R.drawable.ic_place_holder_photo)
                        .error(R.drawable.ic_place_holder_error)
                        .listener(new Flide.Listener() {
                            @Override
                            public void onSuccess(String path, boolean cached) {
                                item.url = path;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Refreshes the selected page's state, which may not be
                                        // the page that just loaded.
                                        updateCurrentItem();
                                    }
                                });
                            }
                })
                        .into(photoView);
            } else {
                // The thumbnail is shown first while the full image loads, in both the downloaded
                // and remote branches.
                RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity).load(item.thumbnail).diskCacheStrategy(DiskCacheStrategy.DATA);
                if (MediaUtils.isDownloaded(item, photoPath)) {
                    String path = MediaUtils.buildLocalPath(photoPath, item);
                    Glide.with(activity).load(path).thumbnail(thumbnailRequest).into(photoView);
                } else {
                    // The loading view is tagged with the requested URL so the listener hides it
                    // only when the result belongs to this page's request.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setTag(item.url);
                    Glide.with(activity).load(item.url)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.ic_place_holder_photo)
                            .thumbnail(thumbnailRequest)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Exceptions and memory-cache state are passed to plain
                                    // helpers so both callbacks share the same tag check.
                                    return handleError(e, model, target, isFirstResource);
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return handleReady(resource, model, target, dataSource == DataSource.MEMORY_CACHE, isFirstResource);
                                }

                                public boolean handleError(Exception e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Log.d("PlayPhotoActivity.java", "Load error:" + e + ", isFirstResource:" + isFirstResource);
                                    if (model != null && model.equals(loadingView.getTag())) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide go on to apply its error or
                                    // placeholder image to the target.
                                    return false;
                                }

                                public boolean handleReady(Drawable resource, Object model, Target<Drawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    Log.d("PlayPhotoActivity.java", "onResourceReady:" + model + ", isFirstResource:" + isFirstResource);
                                    if (model != null && model.equals(loadingView.getTag())) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide set the loaded image on the
                                    // PhotoView as usual.
                                    return false;
                                }

                            }).into(photoView);
                }
            }
            // The page must be added to the container here, since ViewPager relies on
            // instantiateItem to attach it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the view as its key.
            return view == object;
        }
    }
}
