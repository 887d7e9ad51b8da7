/*
 * Lets the user pick recorder photos or videos from fixed storage folders and pass them on.
 * onCreate reads the launch extras and builds a grid and an extension-based FileFilter.
 * loadMediaList then walks the folders recursively, sorts the files newest first and fills the
 * adapter. In photo mode, the check area toggles MediaFile.checked up to maxNum, and Next either
 * returns the checked items as a result or opens PublishActivity. In video mode, a tap opens
 * VideoEditorActivity, whose OK result intent is started directly. The adapter's item list is the
 * shared selection state read by the title, Next and the photo preview.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.view.aspectration.AspectRatioImageView;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.config.Config;
import com.quarero.lib.ffmpeg.Flide;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaPickerActivity extends BaseActivity {

    /**
     * Folder roots scanned by loadMediaList in this order; the static block builds each one once,
     * three under Config.ROOTDIR and one under the external storage root.
     */
    public static final String DR_PATH;
    public static final String TIMA_STAR_PATH;
    public static final String RM_PHOTO_PATH;
    public static final String RM_VIDEO_PATH;
    /**
     * Takes two ints, the checked count and the limit; %1d only sets a minimum width of 1, so 2
     * and 9 give "选择照片(2/9)".
     */
    public static final String TITLE = "选择照片(%1d/%1d)";

    static {
        DR_PATH = Config.ROOTDIR + "dr/";
        TIMA_STAR_PATH = Environment.getExternalStorageDirectory().toString() + "/TimaStar/";
        RM_PHOTO_PATH = Config.ROOTDIR + "rm/video/";
        RM_VIDEO_PATH = Config.ROOTDIR + "rm/photo/";
    }

    /**
     * Matched with endsWith against lowercased file names, so each entry must be lowercase and
     * include the dot.
     */
    private final static String[] VIDEO_EXTS = {".mp4", ".mkv", ".mov", ".avi", ".ts", ".rm"};
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};
    /**
     * Intent extra keys shared with the activities that launch this screen or are launched from
     * it.
     */
    public static final String EXT_IS_VIDEO = "is_video";
    public static final String EXT_IS_DCIM = "is_dcim";
    public static final String EXT_SKETCH = "sketch";
    public static final String EXT_FILES = "files";
    public static final String EXT_MAX_NUM = "max_num";
    public static final String EXT_REQUEST_FOR_RESULT = "request_for_result";
    // 请求码
    private static final int REQUEST_SHOW_PHOTO = 1;
    private static final int REQUEST_VIDEO_EDIT = 2;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView titleView;
    private Button titleButton;
    private MediaAdapter adapter;
    /**
     * Must be assigned before loadMediaList runs, because collectFiles passes it to listFiles;
     * onCreate sets it just before loading.
     */
    private FileFilter fileFilter;
    private Toast toastView;
    /**
     * Defaults to 9 and is replaced from EXT_MAX_NUM in onCreate; it caps how many items can be
     * checked in photo mode.
     */
    private int maxNum = 9;
    private boolean isVideo = false;
    /**
     * When true, Next returns the selection with setResult instead of opening PublishActivity.
     */
    private boolean requestForResult = false;
    public int[] counts = new int[3];

    public static String[] getVideoExts() {
        return VIDEO_EXTS;
    }

    public static String[] getImageExts() {
        return IMAGE_EXTS;
    }

    /**
     * Static accessors used by the view holder's click listeners to reach activity state and
     * methods.
     */
    public static boolean isVideo(MediaPickerActivity mediaPickerActivity) {
        return mediaPickerActivity.isVideo;
    }

    public static void openVideoEditor(MediaPickerActivity mediaPickerActivity, MediaFile mediaFile) {
        mediaPickerActivity.editVideo(mediaFile);
    }

    public static MediaAdapter getAdapter(MediaPickerActivity mediaPickerActivity) {
        return mediaPickerActivity.adapter;
    }

    public static int getMaxNum(MediaPickerActivity mediaPickerActivity) {
        return mediaPickerActivity.maxNum;
    }

    public static void showToast(MediaPickerActivity mediaPickerActivity, String s) {
        mediaPickerActivity.toast(s);
    }

    // 获取文件
    private void collectFiles(File file, List<MediaFile> items) {
        // listFiles returns null for a missing, non-directory or unreadable path, so such a root
        // adds nothing. Directories pass the filter and are recursed into with no depth limit;
        // only matching files become entries holding the absolute path, byte length and
        // last-modified millis.
        File[] files = file.listFiles(fileFilter);
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    collectFiles(f, items);
                } else {
                    MediaFile mf = new MediaFile();
                    mf.uri = f.getAbsolutePath();
                    mf.size = f.length();
                    mf.time = f.lastModified();
                    items.add(mf);
                }
            }
        }
    }

    // 加载媒体列表
    private void loadMediaList() {
        List<MediaFile> rs = new ArrayList<>();
        loadMedias(rs, DR_PATH, TIMA_STAR_PATH, RM_PHOTO_PATH, RM_VIDEO_PATH);
        LogUtils.d("Vkrun", "rs:" + rs.size());
        // Sorts by time descending. For times 200 and 100, compare(200, 100) returns -1, so the
        // 200 entry comes first. Equal times keep their scan order because Collections.sort is
        // stable.
        Collections.sort(rs, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                if (o1.time < o2.time) {
                    return 1;
                } else if (o1.time > o2.time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // addItems appends rather than replaces, so this relies on being called once on an empty
        // adapter. The empty-state text depends on the mode.
        adapter.addItems(rs);
        if (adapter.getItemCount() == 0) {
            String tip = isVideo ? "未下载记录仪视频" : "未下载记录仪照片";
            emptyView.setText(tip);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // 点击下一步
    private void publishFiles(ArrayList<MediaFile> items) {
        // An empty selection only shows a toast and keeps the picker open. Otherwise
        // PublishActivity gets the list flagged as non-video and this screen closes.
        if (items.size() > 0) {
            Intent it = new Intent(this, PublishActivity.class);
            it.putExtra(EXT_IS_VIDEO, false);
            it.putParcelableArrayListExtra(EXT_FILES, items);
            startActivity(it);
            finish();
        } else {
            toast("请选择照片");
        }
    }

    private void editVideo(MediaFile mediaFile) {
        // Wraps the single file in a list so EXT_FILES has the same shape as in the photo flow;
        // the editor's result comes back under REQUEST_VIDEO_EDIT.
        ArrayList<MediaFile> items = new ArrayList<>();
        items.add(mediaFile);
        Intent it = new Intent(this, VideoEditorActivity.class);
        it.putExtra(EXT_IS_VIDEO, true);
        it.putParcelableArrayListExtra(EXT_FILES, items);
        startActivityForResult(it, REQUEST_VIDEO_EDIT);
    }

    /**
     * Launch with no result and a fixed limit of 9; the for-result variant below is always photo
     * mode.
     */
    public static void startMediaPicker(Context context, boolean video) {
        Intent it = new Intent(context, MediaPickerActivity.class);
        it.putExtra(EXT_IS_VIDEO, video);
        it.putExtra(EXT_MAX_NUM, 9);
        context.startActivity(it);
    }

    public static void startMediaPickerForResult(Activity activity, int maxNum, int requestCode) {
        Intent it = new Intent(activity, MediaPickerActivity.class);
        it.putExtra(EXT_IS_VIDEO, false);
        it.putExtra(EXT_MAX_NUM, maxNum);
        it.putExtra(EXT_REQUEST_FOR_RESULT, true);
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * Cancels any toast still showing so a new message replaces it instead of queuing; a null or
     * empty message only clears the old one.
     */
    private void toast(String msg) {
        if (toastView != null) {
            toastView.cancel();
            toastView = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            toastView = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toastView.show();
        }
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickNext(View v) {
        // Collects checked items in adapter order, which is newest first after the sort. In result
        // mode an empty list is still returned with RESULT_OK.
        ArrayList<MediaFile> items = adapter.getItems();
        ArrayList<MediaFile> rs = new ArrayList<>();
        for (MediaFile item : items) {
            if (item.checked) {
                rs.add(item);
            }
        }

        // 如果是为了获取多张图片的结果
        if (requestForResult) {
            Intent it = new Intent();
            it.putParcelableArrayListExtra(EXT_FILES, rs);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else {
            publishFiles(rs);
        }
    }

    /**
     * Scans the directories in argument order into the same list; a null array or a nonexistent
     * directory adds nothing.
     */
    public void loadMedias(List<MediaFile> items, String... dirs) {
        if (dirs != null) {
            for (String dir : dirs) {
                File file = new File(dir);
                collectFiles(file, items);
            }
        }
    }

    /**
     * Inner class so it can read the activity's isVideo. The mode fixes the layout once per
     * holder: a 16:9 ratio (1.777778) with the check view hidden for video, a square cell for
     * photos.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private AspectRatioImageView imageView;
        private ImageView checkBox;
        private View checkView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.quarero.app.dr.ark.R.id.media_preview);
            checkBox = itemView.findViewById(R.id.media_checkbox);
            checkView = itemView.findViewById(R.id.media_check_view);
            if (isVideo) {
                imageView.setWidthHeightRatio(1.777778f);
                checkView.setVisibility(View.GONE);
            } else {
                imageView.setWidthHeightRatio(1.0f);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tags are set in bind; the position is the adapter position at bind time.
                    // The preview receives the whole item list, the tapped position and the limit.
                    Object obj = v.getTag(R.id.media_item_key_file);
                    if (obj instanceof MediaFile) {
                        if (isVideo) {
                            openVideoEditor(MediaPickerActivity.this, (MediaFile) obj);
                        } else {
                            // 打开大图预览
                            int pos = (int) v.getTag(R.id.media_item_key_pos);
                            ShowPhotoActivity.showPhotosForResult(MediaPickerActivity.this, getAdapter(MediaPickerActivity.this).getItems(), pos, getMaxNum(MediaPickerActivity.this), REQUEST_SHOW_PHOTO);
                        }
                    }

                }
            });

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.media_item_key_file);
                    if (obj instanceof MediaFile) {
                        MediaFile item = (MediaFile) obj;
                        // Toggles first, then counts including this item. With maxNum 9 and 9
                        // already checked, a tenth check gives a count of 10 > 9, so it is undone
                        // and a toast shown. Unchecking can never exceed the limit.
                        item.checked = !item.checked;
                        if (item.checked && getAdapter(MediaPickerActivity.this).getCheckedCount() > getMaxNum(MediaPickerActivity.this)) {
                            item.checked = false;
                            showToast(MediaPickerActivity.this, "不能选择更多");
                        }
                        updateTitle();
                        getAdapter(MediaPickerActivity.this).notifyItemChanged((int) v.getTag(R.id.media_item_key_pos));
                    }

                }
            });
        }

        /**
         * In video mode only the image tags are set and Flide loads the preview. In photo mode
         * Glide shows a placeholder and caches the source data, and checked items get the selected
         * icon and an alpha of 156 of 255. The check view's tags are set only in photo mode, where
         * it is visible.
         */
        public void bind(Context context, MediaFile item, int position) {
            imageView.setTag(R.id.media_item_key_file, item);
            imageView.setTag(R.id.media_item_key_pos, position);
            if (isVideo) {
                Flide.with(MediaPickerActivity.this).load(item.uri).into(imageView);
            } else {
                Glide.with(context).load(item.uri).placeholder(com.quarero.app.dr.ark.R.drawable.ic_launcher_share).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().into(imageView);
                checkView.setTag(R.id.media_item_key_file, item);
                checkView.setTag(R.id.media_item_key_pos, position);
                checkBox.setImageResource(item.checked ? com.quarero.app.dr.ark.R.drawable.check_selected : com.quarero.app.dr.ark.R.drawable.check_unselected);
                imageView.setImageAlpha(item.checked ? 156 : 255);
            }
        }
    }

    /**
     * Each mutator calls notifyDataSetChanged, which redraws the whole grid. getItems returns the
     * live list, so anything a caller changes in it changes the adapter's data.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        private Context context;
        private ArrayList<MediaFile> items;
        private LayoutInflater inflater;

        public MediaAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }

        public void addItem(MediaFile item) {
            items.add(item);
            notifyDataSetChanged();
        }

        public void addItems(List<MediaFile> fileList) {
            items.addAll(fileList);
            notifyDataSetChanged();
        }

        public MediaFile getItem(int position) {
            return items.get(position);
        }

        public void removeItem(MediaFile item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public ArrayList<MediaFile> getItems() {
            return items;
        }

        /**
         * A linear scan on every call; it runs on each toggle and each title update.
         */
        public int getCheckedCount() {
            int cnt = 0;
            for (MediaFile item : items) {
                if (item.checked) {
                    cnt++;
                }
            }
            return cnt;
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            holder.bind(context, items.get(position), position);
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.media_item_sns, parent, false);
            return new MediaViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A preview return replaces the whole list with its "medias" extra, which carries the updated
     * checked flags; this branch does not check resultCode. After a video edit returns OK, the
     * returned intent itself is launched as the next screen and the picker closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 从ShowPhotoActivity返回
        if (requestCode == REQUEST_SHOW_PHOTO) {
            adapter.clear();
            ArrayList<MediaFile> items = intent.getParcelableArrayListExtra("medias");
            adapter.addItems(items);
            updateTitle();
        } else if (requestCode == REQUEST_VIDEO_EDIT) {
            if (resultCode == RESULT_OK) {
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_media_picker);
        Intent it = getIntent();
        // The extras must be read before the views are set up, because the column count, title,
        // button and filter all depend on isVideo. Video uses 2 columns with a fixed title and
        // hidden button; photo uses 3 columns.
        isVideo = it.getBooleanExtra(EXT_IS_VIDEO, false);
        maxNum = it.getIntExtra(EXT_MAX_NUM, 9);
        requestForResult = it.getBooleanExtra(EXT_REQUEST_FOR_RESULT, false);

        recyclerView = findViewById(R.id.media_recycler_view);
        emptyView = findViewById(R.id.media_empty_view);
        emptyView.setVisibility(View.GONE);
        titleView = findViewById(com.quarero.app.dr.ark.R.id.base_title);
        titleButton = findViewById(com.quarero.app.dr.ark.R.id.base_title_button);
        GridLayoutManager layoutManager;
        if (isVideo) {
            titleView.setText("请选择视频");
            titleButton.setVisibility(View.INVISIBLE);
            layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        } else {
            titleButton.setVisibility(View.VISIBLE);
            layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(this);
        recyclerView.setAdapter(adapter);
        // Both filters accept every directory so collectFiles can descend, plus files whose
        // lowercased name ends with one of the mode's extensions.
        if (isVideo) {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return true;
                    }
                    String fileName = file.getName();
                    for (String ext : getVideoExts()) {
                        if (fileName.toLowerCase().endsWith(ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        } else {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return true;
                    }
                    String fileName = file.getName();
                    for (String ext : getImageExts()) {
                        if (fileName.toLowerCase().endsWith(ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        // Must come after the adapter and filter are assigned; updateTitle then shows the initial
        // 0 count.
        loadMediaList();
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Photo mode only, since the video title is fixed in onCreate. The title button is enabled
     * with black text only when at least one item is checked, otherwise it is disabled and light
     * gray.
     */
    public void updateTitle() {
        if (!isVideo) {
            int checkNum = adapter.getCheckedCount();
            String title = String.format(Locale.CHINA, TITLE, checkNum, maxNum);
            titleView.setText(title);
            if (checkNum > 0) {
                titleButton.setEnabled(true);
                titleButton.setTextColor(ContextCompat.getColor(this, com.quarero.carnet.m.main.R.color.black));
            } else {
                titleButton.setEnabled(false);
                titleButton.setTextColor(ContextCompat.getColor(this, com.quarero.app.dr.ark.R.color.lightgray));
            }
        }
    }
}
