/*
 * Lets the user pick photos or one video that the dash camera downloaded to the device, and hands
 * the choice on. onCreate reads the intent flags, builds a grid and an extension filter, then
 * loadMedia walks four fixed folders recursively, sorts the files by modification time and fills
 * MediaAdapter. MediaItemHolder writes the checked flags straight onto the MediaFile objects held
 * by the adapter, and updateSelectionState, clickNext and getCheckedCount read those same flags
 * back. A photo tap opens ShowPhotoActivity (request code 1) and a video tap opens
 * VideoEditorActivity (request code 2); onActivityResult handles both replies.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.view.aspectration.AspectRatioImageView;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.base.SkinKit;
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
     * Matched against the lowercased file name with endsWith, so "CLIP.MP4" is accepted in video
     * mode.
     */
    private static final String videoExtensions[] = {".mp4", ".mkv", ".mov", ".avi", ".ts", ".rm"};

    private static final String imageExtensions[] = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};

    /**
     * The four root folders passed to scanPaths; a folder that does not exist yields no entries
     * rather than an error.
     */
    public final static String drDir = Config.ROOTDIR + "dr/";

    public final static String externalMediaDir = Environment.getExternalStorageDirectory().toString() + "/SampleCam/";

    public final static String rmVideoDir = Config.ROOTDIR + "rm/video/";

    public final static String rmPhotoDir = Config.ROOTDIR + "rm/photo/";

    private TextView titleView;

    private TextView emptyView;

    private Button confirmButton;

    private RecyclerView recyclerView;

    private Toast toast;

    private MediaAdapter adapter;

    private FileFilter fileFilter;

    /**
     * Upper bound on checked photos; replaced in onCreate by the "max_num" extra, which itself
     * falls back to 9.
     */
    private int maxNum = 9;

    private boolean isVideo = false;

    /**
     * When true, clickNext returns the selection to the caller through setResult instead of
     * opening PublishActivity.
     */
    private boolean requestForResult = false;

    int counts[] = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_media_picker);
        Intent it = getIntent();
        // These three extras decide everything after them: which filter is built, the grid width,
        // and whether the selection is returned or published.
        isVideo = it.getBooleanExtra("is_video", false);
        maxNum = it.getIntExtra("max_num", 9);
        requestForResult = it.getBooleanExtra("request_for_result", false);
        recyclerView = (RecyclerView) findViewById(R.id.media_recycler_view);
        emptyView = (TextView) findViewById(R.id.media_empty_view);
        emptyView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.media_picker_title);
        confirmButton = (Button) findViewById(R.id.media_picker_confirm);
        GridLayoutManager lm;
        // Videos use a two-column grid with wide previews and no confirm button, since a tap opens
        // the editor at once; photos use three columns and need the confirm button.
        if (isVideo) {
            titleView.setText("请选择视频");
            confirmButton.setVisibility(View.INVISIBLE);
            lm = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            lm = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(lm);
        adapter = new MediaAdapter(this);
        recyclerView.setAdapter(adapter);
        // Each filter also accepts directories, because scanDirectory needs them returned by
        // listFiles in order to recurse into them.
        if (isVideo) {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    }
                    String name = pathname.getName();
                    for (String ext : videoExtensions) {
                        if (name.toLowerCase().endsWith(ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        } else {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    }
                    String name = pathname.getName();
                    for (String ext : imageExtensions) {
                        if (name.toLowerCase().endsWith(ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        // The adapter and filter must exist before loadMedia runs, and updateSelectionState comes
        // after so the photo title shows the initial count, which is 0 after a fresh scan.
        loadMedia();
        updateSelectionState();
    }

    /**
     * Collects every matching file under the roots, orders them and appends them to the adapter,
     * then shows the empty message only when the adapter holds nothing.
     */
    private void loadMedia() {
        List<MediaFile> rs = new ArrayList<>();
        scanPaths(rs, drDir, externalMediaDir, rmVideoDir, rmPhotoDir);
        Log.d("MediaPicker", "rs:" + rs.size());
        // newest files first
        Collections.sort(rs, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFiles((MediaFile) lhs, (MediaFile) rhs);
            }

            // Larger time sorts first: for times 200 and 100 this returns -1, so the 200 file is
            // placed ahead; equal times return 0 and keep their relative order.
            public int compareFiles(MediaFile file1, MediaFile file2) {
                int result = 0;
                if (file1.time < file2.time) {
                    result = 1;
                } else if (file1.time > file2.time) {
                    result = -1;
                }
                return result;
            }
        });
        // addItems appends, so calling loadMedia again without clearItems would show every file
        // twice.
        adapter.addItems(rs);
        if (adapter.getItemCount() == 0) {
            emptyView.setText(isVideo ? "未下载记录仪视频" : "未下载记录仪照片");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Scans each path in turn into the same list, so files from all roots end up mixed together
     * before sorting.
     */
    public void scanPaths(List<MediaFile> rs, String... paths) {
        if (paths != null) {
            for (String p : paths) {
                File dir = new File(p);
                scanDirectory(dir, rs);
            }
        }
    }

    /**
     * Depth-first walk; listFiles returns null for a missing or unreadable folder, and that folder
     * is skipped without error.
     */
    private void scanDirectory(File dir, List<MediaFile> rs) {
        File[] files = dir.listFiles(fileFilter);
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    scanDirectory(f, rs);
                } else {
                    // Each entry records the absolute path, byte size and last-modified time; the
                    // time is what the sort in loadMedia uses.
                    MediaFile mf = new MediaFile();
                    mf.uri = f.getAbsolutePath();
                    mf.size = f.length();
                    mf.time = f.lastModified();
                    rs.add(mf);
                }
            }
        }
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Code 1 is the photo viewer started from the preview click, code 2 is the video editor
     * started by openVideoEditor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The viewer returns the whole list under "medias", possibly with changed checked
            // flags, so the adapter contents are replaced rather than merged, and the title and
            // button are refreshed afterwards.
            adapter.clearItems();
            ArrayList<MediaFile> changedItems = data.getParcelableArrayListExtra("medias");
            adapter.addItems(changedItems);
            updateSelectionState();
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The editor returns an intent that is launched as it is, and the picker closes so
                // it is not left in the back stack.
                startActivity(data);
                finish();
            }
        }
    }

    /**
     * Gathers the checked items in adapter order, which is newest first, and either returns them
     * under "files" or passes them to publishMedia.
     */
    public void clickNext(View view) {
        ArrayList<MediaFile> items = adapter.getItems();
        ArrayList<MediaFile> checkItems = new ArrayList<>();
        for (MediaFile item : items) {
            if (item.checked) {
                checkItems.add(item);
            }
        }
        if (requestForResult) {
            Intent it = new Intent();
            it.putParcelableArrayListExtra("files", checkItems);
            setResult(RESULT_OK, it);
            finish();
        } else {
            publishMedia(checkItems);
        }
    }


    /**
     * An empty selection only shows a toast and keeps the picker open; otherwise it opens
     * PublishActivity in photo mode and finishes.
     */
    private void publishMedia(ArrayList<MediaFile> checkItems) {
        if (checkItems.size() > 0) {
            Intent it = new Intent(MediaPickerActivity.this, PublishActivity.class);
            it.putExtra("is_video", false);
            it.putParcelableArrayListExtra("files", checkItems);
            startActivity(it);
            finish();
        } else {
            showToast("请选择照片");
        }
    }

    /**
     * Wraps the single file in a list because VideoEditorActivity takes the same "files" list
     * extra that PublishActivity takes.
     */
    private void openVideoEditor(MediaFile mf) {
        ArrayList<MediaFile> items = new ArrayList<>();
        items.add(mf);
        Intent it = new Intent(MediaPickerActivity.this, VideoEditorActivity.class);
        it.putExtra("is_video", true);
        it.putParcelableArrayListExtra("files", items);
        startActivityForResult(it, 2);
    }

    /**
     * Cancels any toast still on screen first, so rapid messages replace each other instead of
     * queuing; an empty text just clears the current one.
     */
    private void showToast(String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(text)) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Photo mode only: the title shows checked versus maximum, and the confirm button is enabled
     * and coloured for the current skin only when at least one item is checked.
     */
    public void updateSelectionState() {
        if (!isVideo) {
            int checkedCount = adapter.getCheckedCount();
            titleView.setText(String.format(Locale.CHINA, "选择照片(%1d/%1d)", checkedCount, maxNum));
            if (checkedCount > 0) {
                confirmButton.setEnabled(true);
                if (SkinKit.isLight()) {
                    confirmButton.setTextColor(ContextCompat.getColor(this, R.color.black_main_light));
                } else {
                    confirmButton.setTextColor(ContextCompat.getColor(this, R.color.white_main_light));
                }
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setTextColor(ContextCompat.getColor(this, R.color.black_main_grey));
            }
        }
    }

    /**
     * Plain launch with the default limit of 9; the result is published, not returned.
     */
    public static void start(Context src, boolean isVideo) {
        Intent it = new Intent(src, MediaPickerActivity.class);
        it.putExtra("is_video", isVideo);
        it.putExtra("max_num", 9);
        src.startActivity(it);
    }

    /**
     * Always starts in photo mode with the given limit, and the checked files come back to the
     * caller under "files".
     */
    public static void startForResult(Activity activity, int maxNum, int requestCode) {
        Intent it = new Intent(activity, MediaPickerActivity.class);
        it.putExtra("is_video", false);
        it.putExtra("max_num", maxNum);
        it.putExtra("request_for_result", true);
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * Holds the live list of MediaFile objects; getItems hands out that same list, so changes to
     * checked flags made anywhere are seen by every reader.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaItemHolder> {

        private Context context;

        private LayoutInflater inflater;

        private ArrayList<MediaFile> items;

        public MediaAdapter(Context ctx) {
            context = ctx;
            items = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }

        public ArrayList<MediaFile> getItems() {
            return items;
        }

        @Override
        public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MediaItemHolder holder, final int position) {
            bindItem(holder, position);
        }

        public MediaItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.media_item_sns, parent, false);
            return new MediaItemHolder(view);
        }

        public void bindItem(MediaItemHolder holder, int position) {
            MediaFile item = items.get(position);
            holder.bind(context, item, position);
        }

        /**
         * Counts by scanning the whole list on each call, so it always matches the current flags
         * without a separate counter to keep in step.
         */
        public int getCheckedCount() {
            int rs = 0;
            for (MediaFile m : items) {
                if (m.checked) {
                    ++rs;
                }
            }
            return rs;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Refreshes the whole grid because new items may land at any position.
         */
        public void addItems(List<MediaFile> rs) {
            items.addAll(rs);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Inner class so the click handlers can reach isVideo, maxNum, adapter and the activity's own
     * methods.
     */
    class MediaItemHolder extends RecyclerView.ViewHolder {

        private ImageView checkBox;

        private AspectRatioImageView previewView;

        private View checkArea;

        public MediaItemHolder(View convertView) {
            super(convertView);
            previewView = (AspectRatioImageView) convertView.findViewById(R.id.media_preview);
            checkBox = (ImageView) convertView.findViewById(R.id.media_checkbox);
            checkArea = convertView.findViewById(R.id.media_check_view);
            // Videos get a preview of about 16:9 width to height and no check area; photos are
            // square and keep the check area.
            if (isVideo) {
                previewView.setWidthHeightRatio(1.777778f);
                checkArea.setVisibility(View.GONE);
            } else {
                previewView.setWidthHeightRatio(1f);
            }
            // The file and position are read from view tags set in bind, because a recycled holder
            // shows a different item than the one it was built for.
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag(R.id.media_item_key_file);
                    if (o instanceof MediaFile) {
                        if (isVideo) {
                            openVideoEditor((MediaFile) o);
                        } else {
                            int index = (int) v.getTag(R.id.media_item_key_pos);
                            // Passes the full adapter list and the tapped index; the edited list
                            // comes back with request code 1.
                            ShowPhotoActivity.startForEdit(MediaPickerActivity.this, adapter.getItems(), index, maxNum, 1);
                        }
                    }
                }
            });
            checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag(R.id.media_item_key_file);
                    if (o instanceof MediaFile) {
                        MediaFile m = (MediaFile) o;
                        // Flips first and counts afterwards, so the count includes the new check:
                        // with maxNum 9 and 9 checked, a tenth tap gives 10 > 9, is flipped back
                        // and shows the toast.
                        m.checked = !m.checked;
                        if (m.checked) {
                            if (adapter.getCheckedCount() > maxNum) {
                                m.checked = false;
                                showToast("不能选择更多");
                            }
                        }
                        updateSelectionState();
                        // Redraws only this cell so its checkbox image and dimming follow the new
                        // flag.
                        adapter.notifyItemChanged((int) v.getTag(R.id.media_item_key_pos));
                    }
                }
            });
        }

        /**
         * Sets the tags again on every bind, since holders are reused and the click handlers rely
         * on the tags to find the current item.
         */
        public void bind(Context context, MediaFile m, int position) {
            previewView.setTag(R.id.media_item_key_file, m);
            previewView.setTag(R.id.media_item_key_pos, position);
            if (isVideo) {
                Flide.with(MediaPickerActivity.this).load(m.uri).into(previewView);
            } else {
                // Photo previews load through Glide with a placeholder and no fade-in;
                // DiskCacheStrategy.SOURCE caches the full-size source file.
                Glide.with(context).load(m.uri)
                        .placeholder(R.drawable.image_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(previewView);
                checkArea.setTag(R.id.media_item_key_file, m);
                checkArea.setTag(R.id.media_item_key_pos, position);
                checkBox.setImageResource(m.checked ? R.drawable.media_check : R.drawable.media_uncheck);
                // Checked photos are drawn at alpha 156 out of 255, so a selected cell looks
                // dimmed next to unselected ones.
                previewView.setImageAlpha(m.checked ? 156 : 255);
            }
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
