/*
 * Lets the user sample frames from a video and either copy the chosen ones to the photo folder or
 * pass them on to `CreateGIFActivity` as a GIF source. `onCreate` reads the video URL and sets up
 * a two-column grid. It then asks `VideoUtil` for the duration, and `buildFrames` turns that into
 * one `FrameItem` per whole second. Each item's preview is decoded by `Flide`, which fills in
 * `cachePath`; until that happens the click handlers refuse to select the frame. Selection lives
 * in each item's `isChecked` flag, capped at 20 by tap, and is read back through `getCheckedItems`
 * by the count label, the save action and the GIF action.
 */
package com.quarero.app.main.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarero.app.main.sns.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.Md5Util;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioImageView;
import com.quarero.lib.ffmpeg.Flide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.quarero.carnet.m.main.fake.Small;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoToGIFActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    private String videoPath;
    private String cachePath;
    private TextView countText;

    /**
     * Used as `case` labels in the adapter's switches, so both must stay compile-time constants
     * (final and initialised with a literal).
     */
    private final int viewTypeContent = 0;
    private final int viewTypeFooter = 1;

    private Handler handler;
    /**
     * Number of one-second frames built by `buildFrames`; it is at least 1 once the duration has
     * loaded.
     */
    private int frameCount;
    private TimaLoadingDialog loadingDialog;
    private Toast toast;

    /**
     * One sampled frame of the video. `cachePath` stays null until `Flide` reports the decoded
     * image, and both tap and long-press ignore the item while it is empty.
     */
    class FrameItem implements Comparable {
        /**
         * 图片路径
         */
        public String uri;
        /**
         * 是否为底部项
         */
        public boolean isFooter;

        /**
         * 视频播放位置
         */
        public String title;

        /**
         * 播放位置毫秒
         */
        public long time;

        /**
         * 是否被选中
         */
        public boolean isChecked;

        /**
         * 原始图片缓存路径
         */
        public String cachePath;

        @Override
        public String toString() {
            return "FrameItem{" +
                    ", uri='" + uri + '\'' +
                    ", footer=" + isFooter +
                    ", title='" + title + '\'' +
                    ", time=" + time +
                    ", checked=" + isChecked +
                    ", cache='" + cachePath + '\'' +
                    '}';
        }

        /**
         * Used by `Collections.sort` in `clickGIF`, so it must only ever receive other
         * `FrameItem`s.
         */
        @Override
        public int compareTo(@NonNull Object o) {
            return this.compareByTime((FrameItem)o);
        }

        public int compareByTime(@NonNull FrameItem o) {
            // Ascending by time: 3000 against 1000 gives 2000, so the later frame sorts after.
            return (int)(this.time - o.time);
        }
    }

    /**
     * The adapter fires `onFooterClick` from a content item's full-screen button, not from the
     * footer view.
     */
    public interface ItemClickListener {

        void onItemClick(FrameItem item, int position);

        void onFooterClick(FrameItem item, int position);

        void onItemLongClick(FrameItem item, int position);
    }

    /**
     * Owns the frame list and turns raw view clicks into item callbacks by looking up each view's
     * adapter position.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        private LayoutInflater inflater;
        private RecyclerView recyclerView;
        private ArrayList<FrameItem> items;
        private ItemClickListener listener;

        public FrameAdapter(Context ctx, RecyclerView recyclerView, ItemClickListener l) {
            this.inflater = LayoutInflater.from(ctx);
            this.recyclerView = recyclerView;
            this.listener = l;
            this.items = new ArrayList<FrameItem>();
        }

        /**
         * Builds a fresh list on each call by scanning every item, so the result follows the
         * adapter's order, which is time order as built by `buildFrames`.
         */
        public List<FrameItem> getCheckedItems() {
            List<FrameItem> output = new ArrayList<FrameItem>();
            for (FrameItem item : items) {
                if (item.isChecked) {
                    output.add(item);
                }
            }
            return  output;
        }

        public List<FrameItem> getItems() {
            // Returns the adapter's own list rather than a copy.
            return items;
        }

        /**
         * Appends and then refreshes the whole grid.
         */
        public void addItems(List<FrameItem> newData) {
            items.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Content views send taps and long presses to the adapter itself, which resolves the
         * position in `onClick` and `onLongClick`.
         */
        public FrameViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case viewTypeContent:
                    view = inflater.inflate(R.layout.frame_item_content, parent, false);
                    view.setOnClickListener(this);
                    view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                    break;
                case viewTypeFooter:
                    view = inflater.inflate(R.layout.frame_item_footer, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
            }
            return new FrameViewHolder(view);
        }

        public void bindItem(FrameViewHolder holder, final int position) {
            FrameItem item = items.get(position);

            // This cast needs the `StaggeredGridLayoutManager` set in `onCreate`. A footer spans
            // both columns, and content resets to a single column because holders are recycled.
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            switch (getItemViewType(position)) {
                case viewTypeFooter:
                    lp.setFullSpan(true);
                    break;

                case viewTypeContent:
                default:
                    lp.setFullSpan(false);
                    break;
            }
            holder.itemView.setLayoutParams(lp);

            holder.bind(item, position, listener);
        }

        @Override
        public int getItemViewType(int position) {
            // A position of -1 (no position) is treated as content rather than used as an index.
            if (position != -1) {
                FrameItem item = items.get(position);
                if (item.isFooter) {
                    return viewTypeFooter;
                }
            }
            return viewTypeContent;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public void onClick(View v) {
            // `getChildAdapterPosition` returns -1 for a view that is no longer bound, and the
            // guard keeps that value from indexing the list.
            int pos = recyclerView.getChildAdapterPosition(v);
            if (pos != -1) {
                FrameItem item = items.get(pos);
                listener.onItemClick(item, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = recyclerView.getChildAdapterPosition(v);
            if (pos != -1) {
                FrameItem item = items.get(pos);
                listener.onItemLongClick(item, pos);
            }
            // Returning true consumes the long press.
            return true;
        }
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private AspectRatioImageView previewImage;
        private ImageButton fullScreenButton;
        private CheckBox checkBox;

        public FrameViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.time_text);
            previewImage = (AspectRatioImageView) itemView.findViewById(R.id.preview);
            fullScreenButton = (ImageButton) itemView.findViewById(R.id.full_screen);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            previewImage.setWidthHeightRatio(1.7777778f); //16:9
        }

        /**
         * Because holders are recycled, the checkbox is always reset from `item.isChecked`, and
         * the full-screen listener is rebound to the current item and position.
         */
        public void bind(FrameItem item, int index, final ItemClickListener listener) {
            if (item.isFooter) {
                this.titleView.setText(item.title);
            } else {
                if (titleView != null) {
                    titleView.setText(item.title);
                }
                loadPreview(item, index);
                checkBox.setChecked(item.isChecked);
                final FrameItem frameItem = item;
                final int position = index;
                fullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onFooterClick(frameItem, position);
                    }
                });
            }
        }

        /**
         * Clears any pending Glide request on the recycled view before `Flide` decodes `item.uri`
         * into it. On success the decoded file path is stored, which makes the frame selectable.
         * Only a fresh decode (not `fromCache`) triggers a rebind of that position.
         */
        private void loadPreview(final FrameItem item, final int index) {
            if (previewImage == null) return;

            Glide.with(VideoToGIFActivity.this).clear(previewImage);
            Flide.with(VideoToGIFActivity.this)
                    .load(item.uri)
                    .placeHolder(R.drawable.image_placeholder)
                    .error(R.drawable.image_error)
                    .listener(new Flide.Listener() {
                        public void onSuccess(String file, boolean fromCache) {
                            item.cachePath = file;
                            if (!fromCache) {
                                adapter.notifyItemChanged(index);
                            }
                        }
                    })
                    .into(previewImage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_to_gif);

        // A missing or empty `VIDEO_URL` extra closes the screen straight away.
        String url = getIntent().getStringExtra("VIDEO_URL");
        videoPath = url;

        if (TextUtils.isEmpty(url)) {
            showToast("无效的视频文件");
            finish();
            return;
        }

        // Builds a per-video directory name from the cache root plus the MD5 of the URL.
        cachePath = MediaConfig.getInstance().getCachePath() + Md5Util.MD5Encode(url);

        countText = (TextView) findViewById(R.id.selected_num);
        handler = new Handler();

        recyclerView = (RecyclerView) findViewById(R.id.grid_recycler_view);
        adapter = new FrameAdapter(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(FrameItem item, int position) {
                Log.d("VideoToGifActivity", "click item:" + item);

                // Selection needs the decoded file, because saving and GIF creation both read
                // `cachePath`.
                if (TextUtils.isEmpty(item.cachePath)) {
                    showToast("加载中，请稍等...");
                    return;
                }

                // Checking is allowed while fewer than 20 are checked, and unchecking is always
                // allowed. With 20 checked, tapping an unchecked frame shows the limit toast,
                // while tapping a checked one drops the count to 19.
                if (adapter.getCheckedItems().size() < 20 || item.isChecked) {
                    item.isChecked = !item.isChecked;
                    adapter.notifyItemChanged(position);
                    updateCountText();
                } else {
                    showToast("最多只能选择20帧");
                }
            }

            @Override
            public void onFooterClick(FrameItem item, int position) {
                openPhotoSelector(position);
            }

            @Override
            public void onItemLongClick(FrameItem item, int position) {
                Log.d("VideoToGifActivity", "LongClick item:" + item);

                if (TextUtils.isEmpty(item.cachePath)) {
                    showToast("加载中，请稍等...");
                    return;
                }

                item.isChecked = !item.isChecked;
                adapter.notifyItemChanged(position);
                updateCountText();
            }
        });

        // Two columns, scrolling vertically; `bindItem` depends on this layout manager type.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Starts the asynchronous chain that ends in `buildFrames`.
        loadVideoDuration();
    }

    /**
     * Converts every frame, not just the checked ones, into a `MediaItem`. It passes them through
     * `HotStatus` static state and opens the photo plugin at the tapped position. `url` is null
     * for frames whose preview has not loaded.
     */
    private void openPhotoSelector(int position) {
        List<MediaItem> files = new ArrayList<>();
        for (FrameItem frame: adapter.getItems()) {
            MediaItem media = new MediaItem();
            media.remotePath = frame.uri;
            media.url = frame.cachePath;

            String time;
            try {
                // Colons in the title become dots for the file name, so a title such as 00:05
                // gives 00.05. If the title is null, the current time in milliseconds is used
                // instead.
                time = frame.title.replace(":", ".");
            } catch (Exception e) {
                time = String.valueOf(System.currentTimeMillis());
            }

            try {
                // `getLastPathSegment` ignores the query that `buildFrames` appended, so the name
                // comes from the video file: /a/clip.mp4?... gives `clip.mp4_00.05.jpg`.
                media.name = Uri.parse(frame.uri).getLastPathSegment() + "_" + time + ".jpg";
            } catch (Exception e) {
                media.name = FilenameUtils.getBaseName(frame.uri) + "_" + time + ".jpg";
            }
            files.add(media);
        }
        HotStatus.setVideo2Gif(true);
        HotStatus.setSwapData(files, position, false);
        HotStatus.setDelete(false);
        Small.openUri("plugin.common.dr/photo", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag that `openPhotoSelector` set before leaving this screen.
        HotStatus.setVideo2Gif(false);
    }

    private void loadVideoDuration() {
        showLoading();
        // The result is moved onto the UI thread before it touches the dialog or the adapter. A
        // failure closes the screen.
        VideoUtil.getVideoDuration(videoPath, new VideoUtil.DurationListener() {
            public void onSucceed(final long duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Log.d("VideoToGifActivity", "loadDuration succeed:" + duration);
                        buildFrames(duration);
                    }
                });
            }

            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast("无法获取视频长度信息");
                        finish();
                    }
                });
            }
        });
    }

    private void buildFrames(long duration) {
        // Whole seconds, truncated: 4500 ms gives 4 frames at 0, 1000, 2000 and 3000 ms, and
        // anything under 1000 ms gives a single frame at 0.
        frameCount = (int)(duration / 1000);
        if (frameCount == 0) {
            frameCount = 1; //A frame at least
        }

        ArrayList<FrameItem> frames = new ArrayList<FrameItem>();

        FrameItem item;
        for (int i=0; i<frameCount; i++) {
            item = new FrameItem();
            item.time = i * 1000;
            // The query string carries the size and time parameters that `Flide` decodes the frame
            // from.
            item.uri = videoPath + "?w=-2&h=-2&time=" + item.time;
            item.title = TimaUtil.longToVideoTime(item.time);
            frames.add(item);
        }

        adapter.addItems(frames);
    }

    /**
     * Creates the dialog lazily and does nothing while the activity is finishing.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Lets the save thread close the dialog on the UI thread.
     */
    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    public void clickSaveFrames(View v) {
        List<FrameItem> checkedItems = adapter.getCheckedItems();
        if (checkedItems.size() > 0) {
            saveFrames(checkedItems);
        } else {
            showToast("请先选择图片");
        }
    }

    /**
     * Copies run on a new thread and stop at the first failure, naming that frame. `showToast`
     * posts to the UI thread itself, so it can be called from here.
     */
    private void saveFrames(final List<FrameItem> items) {
        showLoading();
        Thread th = new Thread() {
            @Override
            public void run() {
                for (final FrameItem item : items) {
                    if (!saveFrame(item)) {
                        hideLoadingOnUiThread();
                        showToast("保存失败：" + item.title);
                        return;
                    }
                }

                hideLoadingOnUiThread();
                showToast("保存成功");
            }
        };
        th.start();
    }

    /**
     * Copies the decoded cache file into the photo folder under the same name scheme as
     * `openPhotoSelector`, then updates media storage. Any exception, including one from a null
     * `cachePath`, makes it return false.
     */
    private boolean saveFrame(FrameItem item) {
        String time;
        try {
            time = item.title.replace(":", ".");
        } catch (Exception e) {
            time = String.valueOf(System.currentTimeMillis());
        }

        String fileName;
        try {
            fileName = Uri.parse(item.uri).getLastPathSegment() + "_" + time + ".jpg";
        } catch (Exception e) {
            fileName = FilenameUtils.getBaseName(item.uri) + "_" + time + ".jpg";
        }
        String outPath = MediaConfig.getInstance().getPhotoPath() + fileName;

        try {
            FileUtils.copyFile(new File(item.cachePath), new File(outPath));
            MediaUtils.updateMediaStorage(this, new File(outPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void clickGIF(View v) {
        List<FrameItem> checkedItems = adapter.getCheckedItems();
        // Orders frames by time via `compareTo`, so the GIF plays in video order.
        Collections.sort(checkedItems);
        ArrayList<String> files = new ArrayList<String>();

        if (checkedItems.size() > 0) {
            for (FrameItem item : checkedItems) {
                files.add(item.cachePath);
            }

            Intent intent = new Intent(this, CreateGIFActivity.class);
            intent.putExtra("video", videoPath);
            intent.putStringArrayListExtra("files", files);
            startActivity(intent);

        } else {
            showToast("请先选择图片");
        }
    }

    /**
     * Shows "n/20" while anything is checked, and the screen title otherwise.
     */
    private void updateCountText() {
        List<FrameItem> checkItems = adapter.getCheckedItems();
        int checkCount = checkItems.size();
        if (checkCount > 0) {
            countText.setText(checkCount + "/20");
        } else {
            countText.setText("视频转GIF");
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancels the previous toast so messages replace each other instead of queueing. The
     * `runOnUiThread` wrapper makes it callable from the save thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(VideoToGIFActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
