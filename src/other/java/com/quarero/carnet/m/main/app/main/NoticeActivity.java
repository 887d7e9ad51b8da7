/*
 * Dialog-sized activity that pages through the cached notices from NoticeCache as images in a
 * ViewPager. Pages scale and fade as they slide, and a text indicator shows the current page as
 * "n/count". Tapping an image goes through onNoticeClicked, which logs the tap and hands the
 * notice's jumpUrl to TimaUriKit; activity results are forwarded there too. Closing with the
 * checkbox ticked stores today's day number. Other code can test that number through the static
 * isShownToday to decide whether to show the notices again.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.NoticeCache;
import com.quarero.carnet.m.main.app.main.api.response.NoticeResponse;
import com.quarero.carnet.util.TimaUriKit;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.Calendar;
import java.util.List;

public class NoticeActivity extends Activity implements ViewPager.OnPageChangeListener {

    private int count;
    private CheckBox todayCheckBox;
    private TextView pageIndicator;
    private ViewPager pager;
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // The window is sized to 95% of the screen width and 80% of its height; a 1080x1920 screen
        // gives 1026x1536.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int parentW = (int) (screenWidth * .95f);
        int parentH = (int) (screenHeight * .8f);
        getWindow().setLayout(parentW, parentH);

        List<NoticeResponse.NoticeDto> noticeList = NoticeCache.getNotices();
        // A null or empty list finishes at once. The return skips all view setup, so the pager,
        // indicator and checkbox fields stay null.
        if (noticeList == null || noticeList.size() == 0) {
            Log.d("NoticeActivity", "Notice List is null");
            finish();
            return;
        }
        count = noticeList.size();
        pager = (ViewPager) findViewById(R.id.pager);

        final NoticePagerAdapter adapter = new NoticePagerAdapter(this, noticeList);
        pager.setAdapter(adapter);
        // Setting the limit to the list size keeps every page alive, so destroyItem runs only when
        // the pager is torn down.
        pager.setOffscreenPageLimit(noticeList.size());

        pager.addOnPageChangeListener(this);
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {

            private final float minScale = 0.9f;
            private final float alphaScale = 0.5f;

            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();
                Log.e("TAG", page + " , " + position);

                // A position below -1 means the page is wholly off-screen to the left.
                if (position < -1f) {
                    page.setAlpha(0);

                } else if (position <= 1f) { // [-1,1]

                    // The scale never drops below 0.9. Position 0.05 gives max(0.9, 0.95) = 0.95,
                    // while position 0.5 gives 0.9. The alpha below then maps the scale range 0.9
                    // to 1 onto 0.5 to 1, so a scale of 0.95 yields 0.5 + 0.5 * 0.5 = 0.75.
                    float scaleFactor = Math.max(minScale, 1 - Math.abs(position));

                    // For a 1000x1500 page at scale 0.9, the horizontal margin is 50 and the
                    // vertical margin is 75.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    if (position < 0f) {
                        // A page left of center shifts right by horzMargin - vertMargin/2, and a
                        // page to the right shifts by the negative of that. With the margins
                        // above, the shift is 50 - 37.5 = 12.5 px toward the center.
                        page.setTranslationX(horzMargin - vertMargin / 2f);
                    } else {
                        page.setTranslationX(-horzMargin + vertMargin / 2f);
                    }

                    // Scale the page down (between minScale and 1)
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    page.setAlpha(alphaScale + (((scaleFactor - 0.9f) / (1 - 0.9f)) * (1 - alphaScale)));

                } else { // (1,+Infinity]
                    // A position above 1 means the page is wholly off-screen to the right.
                    page.setAlpha(0);
                }
            }
        });

        pageIndicator = (TextView) findViewById(R.id.page_indicator);
        // With one notice the indicator is INVISIBLE, which hides it but keeps its layout space.
        pageIndicator.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
        pageIndicator.setText("1/" + count);

        todayCheckBox = (CheckBox) findViewById(R.id.today_will_not_shown);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions are 0-based, so position 0 of 3 reads "1/3".
        String text = (position + 1) + "/" + count;
        pageIndicator.setText(text);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume time is used to debounce notice taps.
        resumeTime = System.currentTimeMillis();
    }

    private void onNoticeClicked(NoticeResponse.NoticeDto notice, int position) {
        // Taps within 800 ms of resuming are ignored; a resume at t followed by a tap at t+500 ms
        // does nothing.
        if (System.currentTimeMillis() - resumeTime < 800) {
            return;
        }
        // The event is logged before the null and URL checks, so taps on notices without a link
        // are still counted.
        MobclickAgentKit.onEvent(this, "click_notice", "idx", String.valueOf(position));
        if (notice == null || TextUtils.isEmpty(notice.jumpUrl)) {
            return;
        }
        String jumpUrl = notice.jumpUrl.trim();
        // When checkTimaUri returns true the URI is treated as handled; otherwise only HTTP links
        // are opened, along with the notice's linkType.
        if (TimaUriKit.checkTimaUri(jumpUrl, this)) {
            return;
        }
        if (TimaUriKit.isHTTP(jumpUrl)) {
            TimaUriKit.openLink(this, notice.linkType, jumpUrl);
        }
    }

    class NoticePagerAdapter extends PagerAdapter {
        private Context context;
        private List<NoticeResponse.NoticeDto> notices;

        public NoticePagerAdapter(Context context, List<NoticeResponse.NoticeDto> notices) {
            this.notices = notices;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The notice and its position are captured as finals for the click listener.
            final NoticeResponse.NoticeDto dto = notices.get(position);
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(view);

            // Loads picCache with Glide's SOURCE disk strategy, which caches the original
            // downloaded data.
            Glide.with(context).load(dto.picCache).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoticeClicked(dto, position);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the Glide request and the listener before removing the view, so neither holds
            // on to a detached page.
            if (object instanceof ImageView) {
                ImageView view = (ImageView) object;
                Glide.clear(view);
                view.setOnClickListener(null);
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // matches them.
            return view == o;
        }
    }

    public void clickClose(View view) {
        // Today is stored only when the checkbox is ticked; the activity closes either way.
        if (todayCheckBox.isChecked()) {
            markShownToday(this);
        }
        finish();
    }

    /**
     * Stores only the Calendar DAY_OF_YEAR number (1 to 366) under the key today.
     */
    public static void markShownToday(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("NoticeActivity", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        preferences.edit().putInt("today", today).apply();
    }

    public static boolean isShownToday(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("NoticeActivity", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        // The default of -1 never equals a day-of-year number, so this returns false until
        // markShownToday has run.
        return today == preferences.getInt("today", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to TimaUriKit.onActivityResult.
        TimaUriKit.onActivityResult(this, requestCode, resultCode, data);
    }

}
