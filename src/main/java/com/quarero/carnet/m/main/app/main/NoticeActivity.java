/*
 * Shows the day's notices as a swipeable pop-up window of images. In onCreate, NoticeKit supplies
 * the list, an impression is reported for every id, and NoticePagerAdapter builds one image page
 * per notice. ScaleTransformer shrinks and fades pages as they move away from the centre, and the
 * page listener keeps the "n/N" indicator in step. A tap on an image reports a click and goes
 * through handleNoticeClick to open the notice's link. Closing with the checkbox ticked stores
 * today's day-of-year in preferences, and isTodayNotShown reads that value back so callers can
 * skip the pop-up for the rest of the day.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.m.main.app.main.utils.NoticeKit;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.Calendar;
import java.util.List;

public class NoticeActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Used as the log tag and also as the SharedPreferences file name.
     */
    private static final String LOG_TAG = "NoticeActivity";

    private static final String PREFS_NAME = LOG_TAG;
    private static final String KEY_TODAY = "today";

    private ViewPager viewPager;
    private TextView pageIndicator;
    private CheckBox todayCheckBox;
    /**
     * Number of notices, set once in onCreate and read by onPageSelected for the "n/N" text.
     */
    private int pageCount;
    /**
     * Set in onResume so that taps arriving within 800 ms of resuming are dropped by
     * handleNoticeClick.
     */
    private long lastClickTime;


    private void handleNoticeClick(NoticeResponse.NoticeDto notice, int pos) {
        if (System.currentTimeMillis() - lastClickTime < 800) {
            // Ignore clicks right after the activity resumes
            return;
        }
        MobclickAgentKit.onEvent(this, "click_notice", "idx", String.valueOf(pos));

        // Nothing happens for a null notice or a blank jumpUrl. If checkTimaUri returns true, the
        // link counts as handled and openLink is not called.
        if (notice != null && !TextUtils.isEmpty(notice.jumpUrl)) {
            String url = notice.jumpUrl.trim();
            if (TimaUriKit.checkTimaUri(url, this)) {
                return;
            }
            TimaUriKit.openLink(this, notice.linkType, url, notice.appletId, notice.path);
        }
    }

    /**
     * True when the stored day-of-year equals today's. The default of -1 never matches a real day,
     * so the result is false until markTodayNotShown has run.
     */
    public static boolean isTodayNotShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return today == sharedPreferences.getInt(KEY_TODAY, -1);
    }

    public static void markTodayNotShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        sharedPreferences.edit().putInt(KEY_TODAY, today).apply();
    }

    /**
     * Saves the "not today" choice only when the checkbox is ticked, then closes the window either
     * way.
     */
    public void clickClose(View view) {
        if (todayCheckBox.isChecked()) {
            markTodayNotShown(this);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to TimaUriKit, which opens the links and may have started the
        // activity that returns here.
        TimaUriKit.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // The window is sized to full width and 80% of screen height, so a 2000 px tall screen
        // gives a 1600 px window.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        getWindow().setLayout(width, height);

        List<NoticeResponse.NoticeDto> noticeList = NoticeKit.get();
        // With no notices there is nothing to page through, so the activity closes before any view
        // is looked up.
        if (noticeList == null || noticeList.size() == 0) {
            LogUtils.d(LOG_TAG, "Notice List is null");
            finish();
            return;
        }
        int[] idArray = new int[noticeList.size()];
        for (int i = 0; i < noticeList.size(); ++i) {
            idArray[i] = (int) noticeList.get(i).id;
        }
        // Reports one impression for all notices together, using 0 as the second argument. Click
        // reports use linkType2Code instead.
        NoticeKit.noticePv(idArray, 0);

        pageCount = noticeList.size();

        viewPager = findViewById(R.id.view_pager);
        PagerAdapter adapter = new NoticePagerAdapter(this, noticeList);
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the notice count keeps every page built, so pages are not
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(noticeList.size());

        viewPager.addOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new ScaleTransformer());

        pageIndicator = findViewById(R.id.page_indicator);
        pageIndicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
        pageIndicator.setText("1/" + pageCount);

        todayCheckBox = findViewById(R.id.today_will_not_shown);
    }

    @Override
    public void onResume() {
        super.onResume();
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns the zero-based position into a one-based label, so position 2 of 5 shows "3/5".
        pageIndicator.setText((position + 1) + "/" + pageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class ScaleTransformer implements ViewPager.PageTransformer {

        private final float minScale = 0.9f;

        private final float minAlpha = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            LogUtils.e("TAG", view + " , " + position);

            // Pages more than one page width from centre are hidden. Pages inside that range are
            // scaled by max(0.9, 1-|position|) and faded in proportion.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to
                // shrink the page as well
                float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pages are shifted toward the centre by the horizontal shrink minus half the
                    // vertical shrink. For a 1000×800 page at scale 0.9 that is 50 and 40 px, so a
                    // page on the right moves by -50+20 = -30 px.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between minScale and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Maps scale 0.9..1 onto alpha 0.5..1. Position 0.05 gives scale 0.95 and alpha
                // 0.5+0.5×0.5 = 0.75, while position 0.5 gives scale 0.9 and alpha 0.5.
                float alphaFactor = minAlpha + (((scaleFactor - minScale) / (1 - minScale)) * (1 - minAlpha));
                view.setAlpha(alphaFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Lets the pager adapter reach the private handleNoticeClick through the outer activity
     * instance.
     */
    public static void onNoticeItemClick(NoticeActivity activity, NoticeResponse.NoticeDto dto, int position) {
        activity.handleNoticeClick(dto, position);
    }

    public class NoticePagerAdapter extends PagerAdapter {

        private List<NoticeResponse.NoticeDto> notices;
        private Context context;

        public NoticePagerAdapter(Context context, List<NoticeResponse.NoticeDto> notices) {
            this.notices = notices;
            this.context = context;
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final NoticeResponse.NoticeDto notice = notices.get(position);
            FrameLayout layout = new FrameLayout(context);
            ImageView noticeImageView = new ImageView(context);
            layout.addView(noticeImageView);

            // Adds 48 dp of side padding so the scaled neighbouring pages show at the edges.
            layout.setPadding(DensityUtil.dip2px(context, 48), 0, DensityUtil.dip2px(context, 48), 0);
            container.addView(layout);

            // Loads the cached picture with fit-centre scaling and 16 dp rounded corners.
            Glide.with(context)
                    .load(notice.picCache)
                    .apply(new RequestOptions()
                            .transforms(new FitCenter(), new RoundedCorners(DensityUtil.dip2px(context, 16))))
                    .into(noticeImageView);
            noticeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(LOG_TAG, "On Notice click!!");
                    // Reports the click with the notice id and a code derived from its link type
                    // before the link is followed.
                    NoticeKit.noticePv(new int[]{(int) notice.id}, linkType2Code(notice.linkType));
                    NoticeActivity.onNoticeItemClick(NoticeActivity.this, notice, position);
                }
            });
            return layout;
        }

        /**
         * Maps "APPLET" to 2, "INTERNAL", "EXTERNAL" and "VERIFICATION" to 1, and any other value
         * to 0.
         */
        private int linkType2Code(String po) {
            int code;
            switch (po) {
                case "APPLET":
                    code = 2;
                    break;
                case "INTERNAL":
                case "EXTERNAL":
                case "VERIFICATION":
                    code = 1;
                    break;
                default:
                    code = 0;
                    break;
            }
            return code;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            do {
                if (!(object instanceof ImageView)) {
                    break;
                }
                ImageView view = (ImageView)object;
                Glide.with(view.getContext()).clear(view);
                view.setOnClickListener(null);
                container.removeView(view);
            } while (false);
        }
    }
}
