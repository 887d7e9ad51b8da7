/*
 * Lets the user pick locally stored photos or videos from four fixed directories and pass the
 * choice on. onCreate reads the intent extras, picks a grid and a suffix filter, then loadMedia
 * scans each directory recursively, sorts newest first and fills the adapter. For photos, each
 * item's checked flag in the adapter list is the shared selection state: checkbox taps toggle it
 * up to maxNum, updateSelectionState refreshes the title and Next button, and clickNext either
 * returns the selection to the caller or opens PublishActivity. For videos, tapping a preview
 * opens VideoEditorActivity with that file and closes the picker.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.entity.MediaFile;
import com.quarero.carnet.m.main.sns.view.aspectration.AspectRatioImageView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaPickerActivity extends Activity {

    private static final String[] VIDEO_SUFFIXES = new String[]{".mp4", ".mkv", ".mov", ".avi", ".ts", ".rm"};
    private static final String[] IMAGE_SUFFIXES = new String[]{".jpg", ".jpeg", ".png", ".bmp"};

    /**
     * The four directories scanned by loadMedia; a directory that does not exist yields no items
     * rather than an error.
     */
    public static final String DRAFT_DIR = AppConfig.ROOT_PATH + "dr/";
    public static final String APP_DIR = Environment.getExternalStorageDirectory().toString() + "/ExampleApp/";
    public static final String VIDEO_DIR = AppConfig.ROOT_PATH + "rm/video/";
    public static final String PHOTO_DIR = AppConfig.ROOT_PATH + "rm/photo/";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private MediaAdapter mediaAdapter;
    private TextView titleView;
    private Button nextButton;
    private Toast toast;

    /**
     * Upper bound on checked photos, overwritten from the max_num extra in onCreate.
     */
    private int maxNum = 9;
    private boolean isVideo = false;
    /**
     * Chooses what clickNext does: true returns the selection through setResult, false goes on to
     * PublishActivity.
     */
    private boolean requestForResult = false;

    /**
     * Built in onCreate before loadMedia runs; scanFiles passes it to listFiles, so it must be set
     * before any scan.
     */
    private FileFilter fileFilter;


    /**
     * Always opens photo mode, so the caller receives the checked photos under the files extra
     * with RESULT_OK.
     */
    public static void startForResult(Activity activity, int maxNum, int requestCode) {

        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra("is_video", false);
        intent.putExtra("max_num", maxNum);
        intent.putExtra("request_for_result", true);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Leaves request_for_result unset, so onCreate reads false and Next goes to PublishActivity
     * instead of returning a result.
     */
    public static void start(Context context, boolean isVideo) {

        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("max_num", 9); //默认最多9个
        context.startActivity(intent);

    }


    /**
     * Wraps the single chosen video in a list, because the editor reads a parcelable list under
     * files, and finishes so back does not return to the picker.
     */
    private void startVideoEditor(MediaFile mediaFile) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        mediaFiles.add(mediaFile);

        Intent intent = new Intent(this, VideoEditorActivity.class);
        intent.putExtra("is_video", true);
        intent.putParcelableArrayListExtra("files", mediaFiles);
        startActivity(intent);
        finish();
    }

    // 视频信息缓冲区，下标2为时长
    int[] videoInfo = new int[3];

    /**
     * Walks the tree depth-first: directories accepted by fileFilter are recursed into, and each
     * matching file becomes a MediaFile with path, size and modification time appended to rs in
     * listing order.
     */
    private void scanFiles(File dir, List<MediaFile> rs) {
        File[] files = dir.listFiles(fileFilter);
        // listFiles returns null when the path is missing or not a directory, which ends this
        // branch quietly.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                scanFiles(file, rs);
            } else {
                MediaFile mediaFile = new MediaFile();
                mediaFile.uri = file.getAbsolutePath();
                mediaFile.size = file.length();
                mediaFile.time = file.lastModified();
                // Duration is filled only for videos and only when the read reports success; the
                // shared videoInfo buffer is reused for every file, so it holds the last
                // successful read.
                if (isVideo && LoginChecker.readVideoInfo(mediaFile.uri, videoInfo)) {
                    mediaFile.duration = videoInfo[2];
                }
                rs.add(mediaFile);
            }
        }
    }


    /**
     * Cancels any toast still showing so rapid messages replace each other instead of queueing; an
     * empty message just clears the current one.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(message)) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * With an empty list it stays on screen and shows a toast instead of opening an empty publish
     * screen.
     */
    private void goToPublish(ArrayList<MediaFile> files) {
        if (files.size() > 0) {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("is_video", false);
            intent.putParcelableArrayListExtra("files", files);
            startActivity(intent);
            finish();
        } else {
            showToast("请选择照片");
        }
    }

    /**
     * Items are appended, not replaced, so calling this twice would duplicate the list.
     */
    private void loadMedia() {
        List<MediaFile> tempList = new ArrayList<>();
        scanPaths(tempList, DRAFT_DIR, APP_DIR, VIDEO_DIR, PHOTO_DIR);// 扫描下载媒体位置

        Log.d("MediaPicker", "rs:" + tempList.size());
        // Sorts by modification time descending: times 100 and 200 give 200 first; equal times
        // return 0.
        Collections.sort(tempList, new Comparator<MediaFile>() {

            /**
             * 按时间排序，新的在前
             */
            private int compareByTime(MediaFile m1, MediaFile m2) {
                if (m1.time < m2.time) {
                    return 1;
                } else if (m1.time > m2.time) {
                    return -1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(MediaFile m1, MediaFile m2) {
                return compareByTime(m1, m2);
            }
        });
        mediaAdapter.addItems(tempList);
        // The empty view text depends on mode, and it is hidden again when at least one item was
        // found.
        if (mediaAdapter.getItemCount() == 0) {
            emptyView.setText(isVideo ? "未下载车载设备视频" : "未下载车载设备照片");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only photo mode has a counter and Next button; in video mode nothing changes. For example, 3
     * checked of maxNum 9 enables Next with the enabled colour, while 0 checked disables it.
     */
    public void updateSelectionState() {
        if (!isVideo) {
            int selectedNum = mediaAdapter.getCheckedCount();
            titleView.setText(String.format(Locale.CHINA, "选择照片(%1d/%2d)", selectedNum, maxNum));
            if (selectedNum > 0) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.sns_btn_enable_text));
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.sns_btn_disable_text));
            }
        }
    }

    /**
     * A null varargs array is skipped; each path is scanned into the same list rs.
     */
    public void scanPaths(List<MediaFile> rs, String... paths) {
        if (paths != null) {
            for (String path : paths) {
                scanFiles(new File(path), rs);
            }
        }
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Collects checked items in adapter order, which after loadMedia is newest first.
     */
    public void clickNext(View view) {
        ArrayList<MediaFile> medias = mediaAdapter.getItems();
        ArrayList<MediaFile> selectedImgs = new ArrayList<>();
        for (MediaFile img : medias) {
            if (img.checked) {
                selectedImgs.add(img);
            }
        }

        if (requestForResult) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("files", selectedImgs);
            setResult(RESULT_OK, data);
            finish();
        } else {
            goToPublish(selectedImgs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to ShowPhotoActivity below; the returned medias list
        // replaces the whole adapter content, carrying any checked flags changed there, and the
        // title and Next button are refreshed.
        if (requestCode == 1) {
            mediaAdapter.clearItems();
            ArrayList<MediaFile> medias = data.getParcelableArrayListExtra("medias");
            mediaAdapter.addItems(medias);
            updateSelectionState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_media_picker);

        Intent intent = getIntent();
        // Defaults match a plain photo pick of up to 9 without a result.
        isVideo = intent.getBooleanExtra("is_video", false);
        maxNum = intent.getIntExtra("max_num", 9);
        requestForResult = intent.getBooleanExtra("request_for_result", false);


        recyclerView = (RecyclerView) findViewById(R.id.media_recycler_view);
        emptyView = (TextView) findViewById(R.id.media_empty_view);
        emptyView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        nextButton = (Button) findViewById(R.id.next);

        GridLayoutManager layoutManager;
        // Videos get a 2-column grid with Next hidden, since a video is chosen by tapping it;
        // photos get 3 columns with Next shown.
        if (isVideo) {
            titleView.setText("请选择视频");
            nextButton.setVisibility(View.INVISIBLE);
            layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setLayoutManager(layoutManager);
        mediaAdapter = new MediaAdapter(this);
        recyclerView.setAdapter(mediaAdapter);

        // 创建文件过滤器，目录总是接受以便递归扫描
        if (isVideo) {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (!file.isDirectory()) {
                        String fileName = file.getName();

                        for (String ext : VIDEO_SUFFIXES) {
                            // Matching lowercases the name first, so IMG.JPG matches .jpg; only
                            // the end of the name is checked.
                            if (fileName.toLowerCase().endsWith(ext)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            };
        } else {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (!file.isDirectory()) {
                        String fileName = file.getName();
                        for (String ext : IMAGE_SUFFIXES) {
                            if (fileName.toLowerCase().endsWith(ext)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            };
        }

        // Must follow the filter and adapter setup above, because loading fills the adapter and
        // the scan uses fileFilter.
        loadMedia();
        updateSelectionState();
    }


    /**
     * Each holder reads the file and position from view tags set in bind, so its click listeners,
     * created once, always act on the item currently bound.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        private AspectRatioImageView previewImage;
        private ImageButton checkBox;
        private TextView durationText;
        private TextView sizeText;

        public MediaViewHolder(View itemView) {
            super(itemView);
            previewImage = (AspectRatioImageView) itemView.findViewById(R.id.media_preview);
            checkBox = (ImageButton) itemView.findViewById(R.id.media_checkbox);
            durationText = (TextView) itemView.findViewById(R.id.media_duration);
            sizeText = (TextView) itemView.findViewById(R.id.media_size);

            // Video previews use a 16:9 ratio with no checkbox; photo previews are square with no
            // duration label.
            if (isVideo) {
                previewImage.setWidthHeightRatio(1.777778F);
                checkBox.setVisibility(View.GONE);
            } else {
                previewImage.setWidthHeightRatio(1);
                durationText.setVisibility(View.GONE);
            }
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("MediaPicker", "Item Clicked!");
                    Object tag = view.getTag(R.id.media_item_key_file);
                    if (tag instanceof MediaFile) {
                        if (isVideo) {
                            startVideoEditor((MediaFile) tag);
                        } else {
                            // Opens the photo viewer over the whole list at this position, with
                            // request code 1 handled in onActivityResult.
                            int pos = (int) view.getTag(R.id.media_item_key_pos);
                            ShowPhotoActivity.startForResult(MediaPickerActivity.this, mediaAdapter.getItems(), pos, maxNum, 1);
                        }
                    }
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag(R.id.media_item_key_file);
                    if (tag instanceof MediaFile) {
                        MediaFile mediaFile = (MediaFile) tag;
                        // Toggles first and then counts: with maxNum 9 and 9 already checked, a
                        // tenth tap makes the count 10, which is above 9, so the flag is reverted
                        // and a toast is shown.
                        mediaFile.checked = !mediaFile.checked;
                        if (mediaFile.checked) {
                            if (mediaAdapter.getCheckedCount() > maxNum) {
                                mediaFile.checked = false;
                                showToast("不能选择更多");
                            }
                        }
                        updateSelectionState();
                        // Redraws only this cell so the checkbox image follows the new flag.
                        mediaAdapter.notifyItemChanged((int) view.getTag(R.id.media_item_key_pos));
                    }
                }
            });
        }

        /**
         * Stores the file and position as tags on the preview and, in photo mode, on the checkbox,
         * so the listeners can find them later.
         */
        public void bind(Context context, MediaFile mediaFile, int pos) {
            previewImage.setTag(R.id.media_item_key_file, mediaFile);
            previewImage.setTag(R.id.media_item_key_pos, pos);
            sizeText.setText(LoginChecker.formatFileSize(mediaFile.size));

            Glide.with(context).load(mediaFile.uri).d().into(previewImage);
            if (isVideo) {
                durationText.setText(LoginChecker.formatDuration(mediaFile.duration));
            } else {
                checkBox.setTag(R.id.media_item_key_file, mediaFile);
                checkBox.setTag(R.id.media_item_key_pos, pos);
                checkBox.setImageResource(mediaFile.checked ? R.drawable.media_item_checked : R.drawable.media_item_normal);
            }
        }
    }

    /**
     * Holds the MediaFile list that the activity reads and edits directly through getItems, so the
     * checked flags are shared state.
     */
    class MediaAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<MediaFile> items;

        public MediaAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public MediaViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.media_item_sns, parent, false);
            return new MediaViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MediaViewHolder) holder, position);
        }

        public void bindItem(MediaViewHolder holder, int position) {
            holder.bind(context, items.get(position), position);
        }

        /**
         * Appends to the existing items and redraws the whole grid.
         */
        public void addItems(List<MediaFile> files) {
            items.addAll(files);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ArrayList<MediaFile> getItems() {
            return items;
        }

        /**
         * Counts by scanning every item each time, so the cost grows with the list size.
         */
        public int getCheckedCount() {
            int count = 0;
            for (MediaFile mediaFile : items) {
                if (mediaFile.checked) {
                    count++;
                }
            }
            return count;
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
