/*
 * Lets the user pick one still frame of a local video as a cover image and hands the copied image
 * path back to the caller. Opened for result with a video path, it fetches the video's duration
 * behind a loading dialog, then builds one FrameItem per second, each with a uri made of the video
 * path plus the frame time, and gives them to a horizontal RecyclerView adapter. Each thumbnail
 * load through Flide stores the frame's local cache path on its item. Tapping a loaded thumbnail
 * makes it the checked frame and shows it in the large preview, whose view tag holds the current
 * item. Completing copies that cached file into the photo directory and returns the new path under
 * keySelectedFaceUrl.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioImageView;
import com.quarero.lib.ffmpeg.Flide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PublishVideoFaceSelectActivity extends BaseActivity {

    private static final String TAG = "VideoToGifActivity";

    /**
     * Intent extra key for the video path: startActivity writes it and onCreate reads it.
     */
    private static final String EXTRA_VIDEO_URL = "VIDEO_URL";

    /**
     * Result extra key under which clickComplete returns the copied frame path.
     */
    public static final String keySelectedFaceUrl = "keySelectedFaceUrl";

    private RecyclerView recyclerView;
    private ImageView currentImageView;

    private FrameAdapter adapter;

    private String videoPath;
    private TimaLoadingDialog loadingDialog;

    /**
     * Spacing between sampled frames in milliseconds; setupFrames uses it for both the frame count
     * and each frame's time.
     */
    private static final int FRAME_INTERVAL_MS = 1000;
    private int frameCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_publish_video_face_select);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // A missing or empty path ends the screen before any view is looked up or any loading
        // starts.
        if (TextUtils.isEmpty(videoPath)) {
            toast("无效的视频文件");
            finish();
            return;
        }
        currentImageView = findViewById(R.id.currentImage);
        recyclerView = findViewById(R.id.grid_recycler_view);
        // The adapter keeps the RecyclerView so its click handler can map a tapped view back to an
        // adapter position.
        adapter = new FrameAdapter(this, recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Frames can only be built once the duration arrives, so setupFrames runs from the
        // duration callback, not here.
        loadVideoDuration();
    }

    private void loadVideoDuration() {
        showLoading();
        // Both callbacks post their work through runOnUiThread, so the dialog, toasts and adapter
        // are touched on the main thread whichever thread VideoUtil calls back on.
        VideoUtil.getVideoDuration(videoPath, new VideoUtil.DurationListener() {

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        toast("无法获取视频长度信息");
                        // No result is set, so the caller receives RESULT_CANCELED.
                        finish();
                    }
                });
            }

            @Override
            public void onSucceed(final long duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LogUtils.d(TAG, "loadDuration succeed:" + duration);
                        setupFrames(duration);
                    }
                });
            }
        });
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickComplete(View v) {
        // The tag is set by loadFrame; while it is still null a tap on complete does nothing.
        if (currentImageView.getTag() != null) {
            FrameItem item = (FrameItem) currentImageView.getTag();
            // cachePath is filled only by the thumbnail load in FrameViewHolder.loadPreview, so
            // the selected frame's list thumbnail must have loaded before it can be returned.
            if (TextUtils.isEmpty(item.cachePath)) {
                toast("加载中，请稍等...");
                return;
            }
            // copyFrameToPhotoDir returns null when the copy throws, and that null is what goes
            // into the result extra.
            String newPath = copyFrameToPhotoDir(item);
            Intent intent = new Intent();
            intent.putExtra(keySelectedFaceUrl, newPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // One frame per second of video, at least one frame
    private void setupFrames(long duration) {
        // Integer division drops the partial second: a 3500 ms video gives 3 frames at 0, 1000 and
        // 2000 ms, and a 600 ms video gives 0, raised to 1 frame at 0 ms.
        frameCount = (int) (duration / FRAME_INTERVAL_MS);
        if (0 == frameCount) {
            frameCount = 1;
        }
        ArrayList<FrameItem> items = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            FrameItem item = new FrameItem();
            item.timeMs = FRAME_INTERVAL_MS * i;
            // Frames differ only in the time value, so each uri is unique; the adapter's click
            // handler relies on that to tell the chosen frame apart.
            item.uri = videoPath + "?w=-2&h=-2&time=" + item.timeMs;
            item.title = TimaUtil.longToVideoTime(item.timeMs);
            items.add(item);
        }
        // addItems also checks and previews the first frame.
        adapter.addItems(items);
    }

    /**
     * The result comes back to mContext's onActivityResult under requestCode.
     */
    public static void startActivity(Activity mContext, String videoPath, int requestCode) {
        Intent intent = new Intent(mContext, PublishVideoFaceSelectActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoPath);
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that openPhotoPicker sets before opening the photo plugin.
        HotStatus.setVideo2Gif(false);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult reports RESULT_CANCELED to the caller.
        finish();
    }

    private void openPhotoPicker(int position) {
        List<MediaItem> items = new ArrayList<>();

        for (FrameItem frame : adapter.getItems()) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.remotePath = frame.uri;
            mediaItem.url = frame.cachePath;
            String timeStr;
            try {
                timeStr = frame.title.replace(":", ".");
            } catch (Exception e) {
                timeStr = String.valueOf(System.currentTimeMillis());
            }
            try {
                mediaItem.name = Uri.parse(frame.uri).getLastPathSegment() + "_" + timeStr + ".jpg";
            } catch (Exception e) {
                mediaItem.name = FilenameUtils.getBaseName(frame.uri) + "_" + timeStr + ".jpg";
            }
            items.add(mediaItem);
        }
        HotStatus.setVideo2Gif(true);
        HotStatus.setSwapData(items, position, false);
        HotStatus.setDelete(false);
        Small.openUri("plugin.common.dr/photo", this);
    }

    /**
     * One sampled moment of the video; cachePath stays empty until its thumbnail has loaded, and
     * checked marks the frame currently selected.
     */
    public class FrameItem implements Comparable<FrameItem> {
        public String uri;
        public String cachePath;
        public boolean footer;
        public String title;
        public long timeMs;
        public boolean checked;

        @Override
        public int compareTo(@NonNull FrameItem frame) {
            // Orders frames by timeMs, earliest first.
            return (int) (timeMs - frame.timeMs);
        }

        @Override
        public String toString() {
            return "FrameItem{" + ", uri='" + uri + '\'' + ", footer=" + footer + ", title='"
                    + title + '\'' + ", time=" + timeMs + ", checked=" + checked + ", cache='"
                    + cachePath + '\'' + '}';
        }
    }

    /**
     * A single adapter instance listens for clicks on every item view and resolves the tapped
     * position through the RecyclerView it was given.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder>
            implements View.OnClickListener {
        private ArrayList<FrameItem> items;
        private LayoutInflater inflater;

        private RecyclerView recyclerView;

        public FrameAdapter(Context ctx, RecyclerView rvw) {
            super();
            inflater = LayoutInflater.from(ctx);
            recyclerView = rvw;
            items = new ArrayList<>();
        }

        private void loadFrame(int position) {
            FrameItem item = items.get(position);
            // Drops any Glide request still bound to the large preview before Flide loads the new
            // frame into it.
            Glide.with(currentImageView.getContext()).clear(currentImageView);
            // The tag is set before the image loads, so clickComplete sees the new selection at
            // once.
            currentImageView.setTag(item);
            Flide.with(PublishVideoFaceSelectActivity.this).loadWithFileMd5(item.uri)
                    .placeHolder(com.quarero.app.dr.ark.R.mipmap.default_pic)
                    .error(com.quarero.app.dr.ark.R.mipmap.default_pic_failed)
                    .into(currentImageView);
        }

        public void addItems(List<FrameItem> all) {
            items.addAll(all);
            // With a non-empty list the item at index 0 becomes checked and previewed.
            if (items.size() > 0) {
                loadFrame(0);
                items.get(0).checked = true;
            }
            notifyDataSetChanged();
        }

        public List<FrameItem> getSelectedItems() {
            List<FrameItem> selected = new ArrayList<>();
            for (FrameItem item : items) {
                if (item.checked) {
                    selected.add(item);
                }
            }
            return selected;
        }

        public FrameItem getItem(int position) {
            return items.get(position);
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public List<FrameItem> getItems() {
            return items;
        }

        public int size() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int position) {
            FrameItem item = items.get(position);
            holder.bind(item, position);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_publish_face_edit_frame_item, parent,
                    false);
            // The same listener serves every row; onClick works out which row was tapped.
            view.setOnClickListener(this);
            view.setLongClickable(true);
            return new FrameViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back when the view is no longer bound to a position, for example
            // during a pending layout; such taps are ignored.
            final int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                FrameItem item = items.get(position);
                // A frame whose thumbnail has not loaded cannot be chosen, because completing
                // needs its cached file.
                if (TextUtils.isEmpty(item.cachePath)) {
                    toast("加载中，请稍等...");
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    FrameItem check = items.get(i);
                    // Only rows whose checked state actually changes are updated and redrawn:
                    // moving the selection from frame 0 to frame 3 notifies rows 0 and 3.
                    if (check.checked != check.uri.equals(item.uri)) {
                        check.checked = check.uri.equals(item.uri);
                        adapter.notifyItemChanged(i);
                    }
                }
                loadFrame(position);
            }
        }

        public void clearAll(List<FrameItem> originList) {
            items.clear();
            notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return items.size() == 0;
        }
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private static final int PREVIEW_CACHE_SIZE = 512 * 1024;

        private TextView timeView;
        private AspectRatioImageView previewView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time);
            previewView = itemView.findViewById(com.quarero.app.dr.ark.R.id.preview);
            // Thumbnails keep a 16:9 shape whatever the row width.
            previewView.setWidthHeightRatio(16f / 9f);
        }

        private void loadPreview(final FrameItem item, final int pos) {
            if (previewView == null) {
                return;
            }
            Glide.with(previewView.getContext()).clear(previewView);
            Flide.with(PublishVideoFaceSelectActivity.this).loadWithFileMd5(item.uri)
                    .placeHolder(com.quarero.app.dr.ark.R.mipmap.default_pic)
                    .error(com.quarero.app.dr.ark.R.mipmap.default_pic_failed)
                    .listener(new Flide.Listener() {
                        @Override
                        public void onSuccess(String localPath, boolean fromCache) {
                            // Saving the local path here is what lets clicks and clickComplete use
                            // this frame.
                            item.cachePath = localPath;
                            // notifyItemChanged rebinds the row, which calls loadPreview again;
                            // the fromCache check keeps that second load, when served from cache,
                            // from notifying once more.
                            if (!fromCache) {
                                adapter.notifyItemChanged(pos);
                            }
                        }
                    }).into(previewView);
        }

        public void bind(FrameItem item, int position) {
            if (item.footer) {
                timeView.setText(item.title);
            } else {
                if (timeView != null) {
                    timeView.setText(item.title);
                }
                loadPreview(item, position);
                // Marks the view selected so its state drawables can show which frame is checked.
                previewView.setSelected(item.checked);
            }
        }

    }

    private String copyFrameToPhotoDir(FrameItem item) {
        String timeStr;
        try {
            // A null title throws here and falls back to the current time in milliseconds; colons
            // become dots, so a title such as 00:05 becomes 00.05.
            timeStr = item.title.replace(":", ".");
        } catch (Exception e) {
            timeStr = String.valueOf(System.currentTimeMillis());
        }
        String photoName;
        try {
            // The last path segment excludes the query, so a video path ending in clip.mp4 gives a
            // name like clip.mp4_00.05.jpg.
            photoName = Uri.parse(item.uri).getLastPathSegment() + "_" + timeStr + ".jpg";
        } catch (Exception e) {
            photoName = FilenameUtils.getBaseName(item.uri) + "_" + timeStr + ".jpg";
        }
        // The name is appended with no separator added, so the photo path is used as a directory
        // prefix exactly as returned.
        String newPath = MediaConfig.getInstance().getPhotoPath() + photoName;
        try {
            // Commons IO copyFile overwrites an existing file of the same name; any failure,
            // including a missing cache file, yields null.
            FileUtils.copyFile(new File(item.cachePath), new File(newPath));
            return newPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showLoading() {
        // A finishing activity gets no dialog; the dialog is created once and reused on later
        // calls.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Skipped while finishing, so a dialog still showing at that point is not dismissed here.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private Toast toast;

    private void toast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast makes a new message replace it instead of queueing
                // behind it.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(PublishVideoFaceSelectActivity.this, s, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
