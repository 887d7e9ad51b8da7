/*
 * Shows a full-screen pager over a list of media items passed in the intent. View-only mode shows
 * the page number. Editable mode shows a selection checkbox, a count of checked items against a
 * limit, and an edit button. showPage keeps currentMedia on the visible item, and the checkbox,
 * the edit button and the editor result all act on that item. Leaving by back returns the whole
 * list, with checked flags and edited paths, as the result.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView nameText;
    private View topBar;
    private View editButton;

    private PhotoPagerAdapter adapter;
    private LayoutInflater inflater;

    /**
     * Set only by the launchers: startForEdit passes true, start passes false.
     */
    private boolean editable;
    private CheckBox selectBox;

    private ArrayList<MediaFile> mediaList;
    /**
     * The item on the visible page; it stays null until showPage accepts a valid position.
     */
    private MediaFile currentMedia;
    private int position;

    /**
     * The selection limit. The intent extra overrides it with the same default of 9, which applies
     * with start because start never passes a limit.
     */
    private int maxNum = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo_layout_sns, 0xFF000000);
        Intent intent = getIntent();
        mediaList = intent.getParcelableArrayListExtra("medias");
        position = intent.getIntExtra("pos", 0);
        editable = intent.getBooleanExtra("editable", false);
        maxNum = intent.getIntExtra("max_num", 9);
        // A null or empty list finishes the activity before any views are bound.
        if (mediaList == null || mediaList.size() == 0) {
            Toast.makeText(this, "无有效照片", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initViews();
            initPager();
        }
    }

    /**
     * Counts across the whole list, not only the visible page, so the limit covers every
     * selection.
     */
    private int countChecked() {
        int num = 0;
        for (MediaFile mediaFile : mediaList) {
            if (mediaFile.checked) {
                num++;
            }
        }
        return num;
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        topBar = findViewById(R.id.photo_view_top_bar);
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        nameText = (TextView) findViewById(R.id.tvPhotoName);
        selectBox = (CheckBox) findViewById(R.id.cb_select);
        editButton = findViewById(R.id.btn_edit);
        selectBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state. With maxNum 9 and nine items checked, checking another finds 9 >= 9 and
                // unchecks the box without touching the item. Unchecking always passes, because
                // checked is false.
                boolean checked = selectBox.isChecked();
                if (checked && countChecked() >= maxNum) {
                    Toast.makeText(ShowPhotoActivity.this, "不能选择更多", Toast.LENGTH_SHORT).show();
                    selectBox.setChecked(false);
                } else {
                    currentMedia.checked = checked;
                    updateCounter();
                }
            }
        });
        // Writes the counter even in view-only mode; showPage then overwrites it with the page
        // number.
        updateCounter();
    }

    private void initPager() {
        adapter = new PhotoPagerAdapter(mediaList);
        viewPager.setAdapter(adapter);
        // The current item is set before the listener is registered, so onPageSelected does not
        // report it, and showPage is called directly below.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);
        showPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void showPage(int position) {
        // A position from the intent can lie past the end of the list; then nothing changes and
        // currentMedia keeps its previous value.
        if (mediaList != null && mediaList.size() > position) {
            currentMedia = mediaList.get(position);
            syncCheckBox(currentMedia);
            if (editable) {
                updateCounter();
            } else {
                // Page numbers are 1-based: index 2 of 5 shows 3/5.
                nameText.setText((position + 1) + "/" + mediaList.size());
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one inflated page per item; the page view itself is the key object, hence the
     * identity test in isViewFromObject.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private List<MediaFile> items;

        public PhotoPagerAdapter(List<MediaFile> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reads the outer mediaList, which is the same list that was passed to the
            // constructor.
            MediaFile media = mediaList.get(position);
            View root = inflater.inflate(R.layout.photo_view_item, container, false);
            PhotoView photoView = (PhotoView) root.findViewById(R.id.photo_view);
            final View loadingView = root.findViewById(R.id.loading_view);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float v, float v1) {
                    toggleBars();
                }
            });
            // With no thumbnail, the image loads directly and no loading indicator is shown; an
            // empty uri gets the placeholder drawable.
            if (TextUtils.isEmpty(media.thumbnail)) {
                Log.e("xxx", "position: " + position + " local : " + media.uri);
                if (TextUtils.isEmpty(media.uri)) {
                    Glide.with(ShowPhotoActivity.this)
                            .load(R.drawable.sns_media_empty_icon)
                            .dontAnimate()
                            .into(photoView);
                } else {
                    // A uri starting with http is loaded through buildRefererUrl; anything else
                    // goes to Glide as a local path or URI string. DiskCacheStrategy.SOURCE caches
                    // the original data, not the resized result.
                    if (media.uri.startsWith("http")) {
                        Glide.with(ShowPhotoActivity.this)
                                .load(SnsUtils.buildRefererUrl(media.uri))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .dontAnimate()
                                .into(photoView);
                    } else {
                        Glide.with(ShowPhotoActivity.this)
                                .load(media.uri)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .dontAnimate()
                                .into(photoView);
                    }
                }
            } else {
                // With a thumbnail, the thumbnail (also via buildRefererUrl) shows as a preview
                // while the full image at media.uri loads. The loading view stays visible until
                // the full request succeeds or fails.
                DrawableTypeRequest<GlideUrl> thumbnailRequest =
                        Glide.with(ShowPhotoActivity.this).load(SnsUtils.buildRefererUrl(media.thumbnail));
                loadingView.setVisibility(View.VISIBLE);
                GlideUrl glideUrl = SnsUtils.buildRefererUrl(media.uri);
                // The tag marks which request the loading view belongs to
                loadingView.setTag(glideUrl);
                Glide.with(ShowPhotoActivity.this)
                        .load(glideUrl)
                        .thumbnail(thumbnailRequest)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Compares by reference with the tag set above, so only callbacks
                                // for this page's GlideUrl object hide the loading view.
                                if (model == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide go on to put the error or loaded
                                // drawable into the target; the listener only hides the loading
                                // view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (model == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(photoView);
            }
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view, pairing with addView in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged rebuild all live pages, so an edited
            // uri is loaded again.
            return POSITION_NONE;
        }
    }

    /**
     * Both the back button and the back key end here, so the result is always RESULT_OK with the
     * full list. A screen opened through start gets no result, because it was not launched for
     * one.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("medias", mediaList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            // The edit button changes only in editable mode, so it stays hidden in view-only mode.
            if (editable) {
                editButton.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.VISIBLE);
            if (editable) {
                editButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void syncCheckBox(MediaFile media) {
        selectBox.setChecked(media.checked);
    }

    private void updateCounter() {
        int size = countChecked();
        nameText.setText(size + "/" + maxNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that clickEdit passes to the editor.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The edited photo's path replaces the current item's uri, so the returned list
                // carries it.
                String editPath = data.getStringExtra("ext_new_photo");
                if (currentMedia != null) {
                    currentMedia.uri = editPath;
                }
            }
            // Pages are refreshed even when editing was cancelled.
            adapter.notifyDataSetChanged();
        }
    }

    public void clickEdit(View view) {
        if (currentMedia != null) {
            // The GIF check uses only the lowercase file suffix.
            if (currentMedia.uri.endsWith(".gif")) {
                Toast.makeText(this, "暂不支持编辑GIF", Toast.LENGTH_SHORT).show();
            } else {
                PhotoEditorActivity.startEdit(this, currentMedia.uri, 100);
            }
        }
    }

    /**
     * The caller receives the updated list in its onActivityResult under the requestCode it
     * supplied.
     */
    public static void startForEdit(Activity activity, ArrayList<MediaFile> dataList, int position, int maxNum, int requestCode) {
        Intent intent = new Intent(activity, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra("medias", dataList);
        intent.putExtra("pos", position);
        intent.putExtra("editable", true);
        intent.putExtra("max_num", maxNum);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in view-only mode with the default limit, and not for a result.
     */
    public static void start(Context context, ArrayList<MediaFile> dataList, int position) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra("medias", dataList);
        intent.putExtra("pos", position);
        intent.putExtra("editable", false);
        context.startActivity(intent);
    }

    public void clickBack(View view) {
        returnResult();
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }
}
