/*
 * Shows a list of MediaFile images full screen in a swipeable pager, either view-only or in an
 * editable mode where the user checks up to maxNum items and can open an editor on the current
 * one. Callers start it through showPhotos or showPhotosForResult; onCreate reads the extras, and
 * if the list is usable it runs initView and then setupPager, because the pager's first showPage
 * needs the views already found. The MediaFile objects are changed in place (checked flags, and
 * uri after an edit), and the same list is sent back on exit. Each page loads its image with Glide
 * and stores in the PhotoView's tag whether the full image loaded, which the long-press save path
 * reads.
 */
package com.quarero.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.utils.SaveImageUtil;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.litepermissions.XXPermissionsNotice;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * onActivityResult only reacts to this code, so editor results are told apart from any other
     * result this screen might get.
     */
    private static final int REQUEST_EDIT_CODE = 100;
    /**
     * Extras keys shared by the two launchers and onCreate; EXT_MEDIAS is also the key of the list
     * returned by finishWithResult.
     */
    public static final String EXT_POS = "pos";
    public static final String EXT_EDITABLE = "editable";
    public static final String EXT_MAX_NUM = "max_num";
    public static final String EXT_MEDIAS = "medias";
    private ArrayList<MediaFile> mediaFiles;
    private int initialPos;
    private boolean editable;
    /**
     * onCreate overwrites this with the extra, using the same default of 9 when the extra is
     * missing.
     */
    private int maxNum = 9;
    private PhotoPagerAdapter adapter;
    private LayoutInflater inflater;
    private View topBar;
    private ViewPager pager;
    private TextView counterText;
    private CheckBox selectBox;
    private View editButton;
    /**
     * Set only by showPage, so it stays null until the first page is shown; the select box and
     * clickEdit act on this item.
     */
    private MediaFile currentItem;

    private void initView() {
        inflater = LayoutInflater.from(this);
        topBar = findViewById(com.quarero.app.dr.ark.R.id.photo_view_top_bar);
        pager = findViewById(com.quarero.app.dr.ark.R.id.photo_view_pager);
        counterText = findViewById(com.quarero.app.dr.ark.R.id.tvPhotoName);
        selectBox = findViewById(com.quarero.carnet.m.main.R.id.cb_select);
        editButton = findViewById(com.quarero.carnet.m.main.R.id.btn_edit);
        selectBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The listener runs after the CheckBox has toggled itself, so isChecked already holds the
        // new state.
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean checked = selectBox.isChecked();
                // The current item is not yet counted, so with maxNum 9 and 9 items already
                // checked, ticking a tenth gives count 9 >= 9 and the tick is undone; unticking
                // skips this guard.
                if (checked && countChecked() >= maxNum) {
                    Toast.makeText(ShowPhotoActivity.this,"不能选择更多",Toast.LENGTH_SHORT).show();
                    selectBox.setChecked(false);
                    return;
                }
                // Written onto the shared MediaFile, so the list returned to the caller carries
                // the selection.
                currentItem.checked = checked;
                updateCounter();
            }
        });
        // Starts the counter as checked/maxNum; in view-only mode showPage replaces this with the
        // page position.
        updateCounter();
    }

    /**
     * The whole list, including changed flags and edited uris, goes back as the result; when
     * started with plain startActivity no caller receives it.
     */
    private void finishWithResult() {
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXT_MEDIAS, mediaFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupPager() {
        adapter = new PhotoPagerAdapter(mediaFiles);
        pager.setAdapter(adapter);
        pager.setCurrentItem(initialPos);
        // The listener is added after the jump to initialPos, so the first page is shown by
        // calling showPage directly.
        pager.addOnPageChangeListener(this);
        showPage(initialPos);
    }


    /**
     * Only the top bar and, when editable, the edit button are switched; the select box keeps its
     * visibility.
     */
    private void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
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

    private void syncSelectBox(MediaFile curItem) {
        selectBox.setChecked(curItem.checked);
    }

    private void showPage(int pos) {
        // A position past the end, such as 5 in a 3-item list, leaves currentItem and the texts
        // unchanged.
        if (mediaFiles == null || mediaFiles.size() <= pos) return;
        this.currentItem = mediaFiles.get(pos);
        syncSelectBox(currentItem);
        if (editable) {
            updateCounter();
        } else {
            // Evaluated left to right, so pos 0 of 4 items gives 0 + 1 = 1 and then "1/4".
            counterText.setText(pos + 1 + "/" + mediaFiles.size());
        }
    }

    private void updateCounter() {
        final int count = countChecked();
        counterText.setText(count + "/" + maxNum);
    }


    /**
     * Walks the whole list on every call, so the result is always current after any flag change.
     */
    private int countChecked() {
        int count = 0;
        for (MediaFile checkedItem : mediaFiles) {
            if (checkedItem.checked) {
                count++;
            }
        }
        return count;
    }

    public static void showPhotos(Context context, ArrayList<MediaFile> mediaFiles, int pos) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra(EXT_MEDIAS, mediaFiles);
        intent.putExtra(EXT_POS, pos);
        // View-only mode: the select box and edit button are hidden and no max count is passed.
        intent.putExtra(EXT_EDITABLE, false);
        context.startActivity(intent);
    }

    public static void showPhotosForResult(Activity activity, ArrayList<MediaFile> mediaFiles, int pos, int maxItemNum, int requestCode) {
        Intent intent = new Intent(activity, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra(EXT_MEDIAS, mediaFiles);
        intent.putExtra(EXT_POS, pos);
        intent.putExtra(EXT_EDITABLE, true);
        intent.putExtra(EXT_MAX_NUM, maxItemNum);
        // The caller's requestCode gets the list back through finishWithResult.
        activity.startActivityForResult(intent, requestCode);
    }

    public void clickBack(View view) {
        finishWithResult();
    }

    public void clickEdit(View view) {
        if (currentItem != null) {
            // Exact lowercase suffix match on the uri; GIFs are refused with a toast instead of
            // going to the editor.
            if (currentItem.uri.endsWith(".gif")) {
                Toast.makeText(ShowPhotoActivity.this,"暂不支持编辑GIF",Toast.LENGTH_SHORT).show();
                return ;
            }
            PhotoEditorActivity.startEditor(this, currentItem.uri, REQUEST_EDIT_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the current item's uri is replaced with the edited file path from the
        // "ext_new_photo" extra.
        if (requestCode == REQUEST_EDIT_CODE) {
            if (resultCode == RESULT_OK) {
                final String newPath = data.getStringExtra("ext_new_photo");
                if (currentItem != null) {
                    currentItem.uri = newPath;
                }
            }
            // Runs on any editor result; with getItemPosition returning POSITION_NONE, every page
            // is rebuilt, so a new uri is loaded at once.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns the list with RESULT_OK, never RESULT_CANCELED.
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quarero.carnet.m.main.R.layout.activity_show_photo_layout_sns, Color.BLACK);
        Intent intent = getIntent();
        mediaFiles = intent.getParcelableArrayListExtra(EXT_MEDIAS);
        initialPos = intent.getIntExtra(EXT_POS, 0);
        editable = intent.getBooleanExtra(EXT_EDITABLE, false);
        maxNum = intent.getIntExtra(EXT_MAX_NUM, 9);
        // Finishing here means initView and setupPager never run, so no view or adapter is touched
        // for an empty list.
        if (mediaFiles == null || mediaFiles.size() == 0) {
            Toast.makeText(this, "无有效照片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
        setupPager();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
     * Builds one inflated page per item and loads its image; pages are dropped and rebuilt, never
     * reused.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<MediaFile> items;

        public PhotoPagerAdapter(List<MediaFile> items) {
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads from the activity's list, the same list setupPager passes in as items.
            final MediaFile item = mediaFiles.get(position);
            View itemView = inflater.inflate(com.quarero.app.dr.ark.R.layout.photo_view_item, container, false);
            final PhotoView photoView = (PhotoView) itemView.findViewById(com.quarero.app.dr.ark.R.id.photo_view);
            final View loadingView = itemView.findViewById(com.quarero.app.dr.ark.R.id.loading_view);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleBars();
                }
            });
            photoView.setOnLongClickListener(new PhotoLongClickListener(this, photoView, item));
            // Without a thumbnail the tag is set to false at once, so long-press saving stays off
            // for this page.
            if (TextUtils.isEmpty(item.thumbnail)) {
                //没有缩略图
                photoView.setTag(false);
                LogUtils.e("xxx", "position: " + position + " local : " + item.uri);
                // An empty uri shows a placeholder drawable instead of starting a load.
                if (TextUtils.isEmpty(item.uri)) {
                    Glide.with(ShowPhotoActivity.this)
                            .load(com.quarero.carnet.m.main.R.drawable.sns_media_empty_icon)
                            .dontAnimate()
                            .into(photoView);
                } else {
                    // Remote uris go through SnsUtils.buildGlideUrl; local paths are passed to
                    // Glide as plain strings; DiskCacheStrategy.DATA caches the source data, not
                    // resized copies.
                    if (item.uri.startsWith("http")) {
                        Glide.with(ShowPhotoActivity.this)
                                .load(SnsUtils.buildGlideUrl(item.uri))
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontAnimate()
                                .into(photoView);
                    } else {
                        Glide.with(ShowPhotoActivity.this)
                                .load(item.uri)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontAnimate()
                                .into(photoView);
                    }
                }
            } else {
                // The thumbnail request is shown while the full image loads, with the loading view
                // visible until the main request ends.
                final RequestBuilder<Drawable> loadThumbnailRequest = Glide.with(ShowPhotoActivity.this)
                        .load(SnsUtils.buildGlideUrl(item.thumbnail));
                loadingView.setVisibility(View.VISIBLE);
                final GlideUrl glideUrl = SnsUtils.buildGlideUrl(item.uri);
                // Tagging the loading view with this request's GlideUrl lets the listener tell
                // whether that view still belongs to this load.
                loadingView.setTag(glideUrl);
                Glide.with(ShowPhotoActivity.this)
                        .load(glideUrl)
                        .thumbnail(loadThumbnailRequest)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // Reference comparison: the loading view is hidden only if its tag
                                // is still this exact GlideUrl object.
                                if (glideUrl == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // Marks the page as having no full image, so a long press does
                                // nothing.
                                photoView.setTag(false);
                                // Returning false lets Glide go on with its normal handling of the
                                // failure on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                if (glideUrl == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // Only after the full image is ready is saving allowed; before
                                // that the tag is unset and a long press does nothing.
                                photoView.setTag(true);
                                // Returning false lets Glide still set the drawable on the
                                // PhotoView.
                                return false;
                            }
                        })
                        .into(photoView);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page rather than
            // keep stale images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        class PhotoLongClickListener implements View.OnLongClickListener {
            private final PhotoPagerAdapter adapter;
            private final PhotoView photoView;
            private final MediaFile item;

            public PhotoLongClickListener(PhotoPagerAdapter adapter, PhotoView photoView, MediaFile item) {

                this.adapter = adapter;
                this.photoView = photoView;
                this.item = item;
            }

            @Override
            public boolean onLongClick(View v) {
                Object obj = photoView.getTag();
                // The tag must be a Boolean true; null (load still running) or false both skip the
                // save request.
                if (obj != null && (boolean) obj) {
                    // Asks for write-storage permission, showing the interceptor's explanation
                    // first; the notice performs the save when the result comes back.
                    XXPermissions.with(mContext)
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .interceptor(new PermissionInterceptor("\"图片保存相册功能\"需要[存储权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                            .request(new SavePermissionNotice(this,mContext));
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }

            /**
             * Holds the listener so that, once permission is granted, it can reach that page's
             * PhotoView and item.
             */
            private class SavePermissionNotice extends XXPermissionsNotice {
                private final PhotoLongClickListener listener;

                public SavePermissionNotice(PhotoLongClickListener listener, Context context) {
                    super(context);
                    this.listener = listener;
                }

                @Override
                public void onGrantedSuccess(boolean hasPermission) {
                    // Saves only when permission was actually granted, passing the shown PhotoView
                    // and the item's uri to SaveImageUtil.
                    if (hasPermission) {
                        SaveImageUtil.savaImageViewToDCIM(mContext,
                                listener.photoView,
                                listener.item.uri);
                    }
                }
            }
        }
    }
}
