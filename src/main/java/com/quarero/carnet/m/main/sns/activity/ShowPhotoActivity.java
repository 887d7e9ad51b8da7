/*
 * Shows a list of MediaFile items full screen in a swipeable pager, either read-only (start) or as
 * a picker (startForResult) where items can be ticked up to a maximum. The list arrives through
 * intent extras and is changed in place: the checkbox writes each item's checked flag, and the
 * editor result rewrites its uri. showPage sets currentMedia whenever a page is shown, and the
 * checkbox, edit and result handlers all act on that item. Back, done and the system back key all
 * return the list with RESULT_OK, so the caller reads the selections from it.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends Activity implements ViewPager.OnPageChangeListener {

    private LayoutInflater inflater;

    private ViewPager viewPager;

    private TextView nameText;

    private Button doneButton;

    private View topBar;

    private CheckBox selectCheckBox;

    private View buttonsBar;

    /**
     * Item on the visible page; set only by showPage and null until the pager is set up.
     */
    private MediaFile currentMedia;

    /**
     * Shared by reference with the pager adapter, so the flag and uri changes made here are what
     * returnResult sends back.
     */
    private ArrayList<MediaFile> photos;

    private int position;

    private PhotoPagerAdapter adapter;
    /**
     * True only when launched through startForResult; it decides whether the done button and
     * buttons bar are visible, and whether the label shows a name or a counter.
     */
    private boolean editable;

    /**
     * The default of 9 applies in read-only mode, where no "max_num" extra is sent.
     */
    private int maxCount = 9;

    /**
     * Counts ticks across the whole list, not just loaded pages, and rescans on every call, so the
     * cost grows with the list size.
     */
    private int countChecked() {
        int count = 0;
        for (MediaFile mediaFile : photos) {
            if (mediaFile.checked) {
                count++;
            }
        }

        return count;
    }

    /**
     * Picker mode: the keys written here must match those read in onCreate, and the caller gets
     * the list back under "medias".
     */
    public static void startForResult(Activity activity, ArrayList<MediaFile> photos, int pos, int maxCount, int requestCode) {
        Intent starter = new Intent(activity, ShowPhotoActivity.class);
        starter.putParcelableArrayListExtra("medias", photos);
        starter.putExtra("pos", pos);
        starter.putExtra("editable", true);
        starter.putExtra("max_num", maxCount);
        activity.startActivityForResult(starter, requestCode);
    }

    /**
     * Read-only mode: no result is awaited and no maximum is sent.
     */
    public static void start(Context context, ArrayList<MediaFile> photos, int pos) {
        Intent starter = new Intent(context, ShowPhotoActivity.class);
        starter.putParcelableArrayListExtra("medias", photos);
        starter.putExtra("pos", pos);
        starter.putExtra("editable", false);
        context.startActivity(starter);
    }

    private void syncCheckBox(MediaFile mediaFile) {
        selectCheckBox.setChecked(mediaFile.checked);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo_layout_sns);
        Intent intent = getIntent();
        photos = intent.getParcelableArrayListExtra("medias");
        position = intent.getIntExtra("pos", 0);
        editable = intent.getBooleanExtra("editable", false);
        maxCount = intent.getIntExtra("max_num", 9);
        // A missing or empty list ends the activity before any view is bound, so the later setup
        // never sees an empty list.
        if (photos == null || photos.size() == 0) {
            Toast.makeText(this, "无有效照片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
        setupPager();
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        topBar = findViewById(R.id.photo_view_top_bar);
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        nameText = (TextView) findViewById(R.id.tvPhotoName);
        doneButton = (Button) findViewById(R.id.btn_done);
        // Visibility depends on editable, which is why onCreate reads the extras before calling
        // initViews.
        doneButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
        buttonsBar = findViewById(R.id.buttons_bar);
        buttonsBar.setVisibility(editable ? View.VISIBLE : View.GONE);

        selectCheckBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A CheckBox has already flipped its state when its click listener runs, so
                // isChecked is the requested new state.
                boolean newChecked = selectCheckBox.isChecked();
                // The current item is not yet counted as ticked here; with maxCount 9 and 9
                // already ticked, ticking a tenth is refused and the box is flipped back.
                // Unticking is never blocked.
                if (newChecked && countChecked() >= maxCount) {
                    Toast.makeText(ShowPhotoActivity.this, "不能选择更多", Toast.LENGTH_SHORT).show();
                    selectCheckBox.setChecked(false);
                    return;
                }
                currentMedia.checked = newChecked;
                updateDoneButton();
            }
        });

        // Sets the initial button text from flags that may already be true in the incoming list.
        updateDoneButton();
    }

    private void setupPager() {
        adapter = new PhotoPagerAdapter(photos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.a(this);
        // Called directly so the label and checkbox match the starting item without waiting for a
        // page-change callback.
        showPage(position);
    }

    private void showPage(int position) {
        // Positions past the end are ignored, which leaves the previous currentMedia in place.
        if (photos == null || photos.size() <= position) {
            return;
        }
        currentMedia = photos.get(position);
        syncCheckBox(currentMedia);
        if (editable) {
            nameText.setText(org.a.a.a.a_2.f(currentMedia.uri));
        } else {
            // Read-only mode shows a one-based counter: position 2 in a list of 10 reads "3/10".
            nameText.setText((position + 1) + "/" + photos.size());
        }
    }

    /**
     * Sends back the whole list, including unticked items, with their current flags and any edited
     * uri.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("medias", photos);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The buttons bar is only touched in editable mode, because it stays hidden otherwise.
     */
    private void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            if (editable) {
                buttonsBar.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.VISIBLE);
            if (editable) {
                buttonsBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back and done behave the same way: both return the list as a successful result.
     */
    public void clickBack(View view) {
        returnResult();
    }

    public void clickDone(View view) {
        returnResult();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the label and checkbox in step with the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    /**
     * Builds one page view per item; views are not recycled but are inflated in instantiateItem
     * and removed in destroyItem.
     */
    private class PhotoPagerAdapter extends PagerAdapter {


        private List<MediaFile> photos;

        public PhotoPagerAdapter(List<MediaFile> photos) {
            this.photos = photos;
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is
            // how an edited uri gets reloaded after onActivityResult.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MediaFile mediaFile = photos.get(position);
            View view = inflater.inflate(R.layout.photo_view_item, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            final View loadingView = view.findViewById(R.id.loading_view);

            // Tapping the image shows or hides the bars.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    toggleBars();
                }
            });

            // Without a thumbnail, or with a local uri, the image comes straight from uri: a
            // placeholder when uri is empty, a network load for anything starting with "http"
            // (which includes https), or a local path otherwise.
            if (TextUtils.isEmpty(mediaFile.thumbnail)
                    || (!TextUtils.isEmpty(mediaFile.uri) && !mediaFile.uri.startsWith("http"))) {
                Log.e("xxx", "position: " + position + " local : " + mediaFile.uri);
                if (TextUtils.isEmpty(mediaFile.uri)) {
                    Glide
                            .with(ShowPhotoActivity.this)
                            .load(R.drawable.sns_media_empty_icon)
                            .d()
                            .into(photoView);
                } else if (mediaFile.uri.startsWith("http")) {
                    Glide
                            .with(ShowPhotoActivity.this)
                            .load(LoginChecker.toGlideUrl(mediaFile.uri))
                            .j()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .c()
                            .into(photoView);
                } else {
                    Glide
                            .with(ShowPhotoActivity.this)
                            .load(mediaFile.uri)
                            .j()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .c()
                            .into(photoView);
                }
            } else {
                // Here a thumbnail exists and uri is empty or a network address; the thumbnail
                // request is shown first as a preview while the full image loads.
                com.bumptech.glide.a_2 request = Glide
                        .with(ShowPhotoActivity.this)
                        .load(LoginChecker.toGlideUrl(mediaFile.thumbnail))
                        .j()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE);

                loadingView.setVisibility(View.VISIBLE);
                GlideUrl loadKey = LoginChecker.toGlideUrl(mediaFile.uri);
                // The key object is stored on the loading view so the listener can tell whether a
                // callback belongs to this page's load; the check compares references, so it
                // matches only this exact GlideUrl instance.
                loadingView.setTag(loadKey);
                Glide
                        .with(ShowPhotoActivity.this)
                        .load(loadKey)
                        .j()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .a(R.drawable.ad_loading)
                        .thumbnail(request)
                        .listener(new RequestListener<GlideUrl, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, GlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                Log.d("PlayPhotoActivity.java", "onResourceReady:" + model + ", isFirstResource:" + isFirstResource);
                                if (model == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // Returning false leaves Glide to put the image or the error into
                                // the target as usual; success and failure both hide the spinner.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, GlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                                Log.d("PlayPhotoActivity.java", "Load error:" + e + ", isFirstResource:" + isFirstResource);
                                if (model == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(photoView);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }

    /**
     * When anything is ticked, the button is enabled and shows the count and maximum, such as 3
     * and 9, filled into the string resource; otherwise it is disabled and shows the "none" text.
     * This also runs in read-only mode, where the button is hidden.
     */
    private void updateDoneButton() {
        int checkedCount = countChecked();
        if (checkedCount > 0) {
            doneButton.setText(String.format(getResources().getString(R.string.photo_select_count), checkedCount, maxCount));
            doneButton.setTextColor(getResources().getColor(R.color.sns_btn_enable_text));
            doneButton.setEnabled(true);
        } else {
            doneButton.setText(R.string.photo_select_count_none);
            doneButton.setTextColor(getResources().getColor(R.color.sns_btn_disable_text));
            doneButton.setEnabled(false);
        }
    }

    /**
     * Request code 100 here is the one that onActivityResult checks.
     */
    public void clickEdit(View view) {
        if (currentMedia != null) {
            PhotoEditorActivity.startForResult(ShowPhotoActivity.this, currentMedia.uri, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The editor's new path replaces the uri on currentMedia, the item that was
                // showing when editing was started.
                String path = data.getStringExtra("ext_new_photo");
                if (currentMedia != null) {
                    currentMedia.uri = path;
                }
            }
            // Pages are rebuilt even when editing was cancelled.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default cancel, so leaving by the back key still returns RESULT_OK with
        // the list.
        returnResult();
    }
}
