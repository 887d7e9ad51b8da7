/*
 * Lets the user pick a vehicle brand and then a series, and returns both ids and names to the
 * caller. onCreate builds a brand list with sticky headers and a fast scroller, then fetches
 * brands; loadBrand sorts them and groups them under headers by the first pinyin character.
 * Clicking a brand stores its id and name, fetches that brand's series, parks them in BrandKit and
 * opens VehicleSeriesActivity. A confirmed series result is merged with the stored brand and
 * returned with RESULT_OK, while back at this screen cancels.
 */
package com.quarero.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.quarero.app.main.login.R;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.entity.Brand;
import com.quarero.app.main.login.net.response.ResVehicleBrand;
import com.quarero.app.main.login.net.response.ResVehicleSeries;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class VehiclePickerActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "VehiclePickerActivity";

    /**
     * Request code for VehicleSeriesActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_SERIES_PICKER = 102;

    private TimaLoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private BrandAdapter brandAdapter;
    private LinearLayoutManager listLayoutManager;

    /**
     * brandId and brandText are set on a brand click and kept until the series result arrives,
     * then returned together with seriesId and seriesText.
     */
    private long brandId;
    private String brandText;
    private long seriesId;
    private String seriesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_picker);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The activity is passed as the listeners object, so its onItemClick receives taps on list
        // rows.
        brandAdapter = new BrandAdapter(this);
        brandAdapter.setUnlinkAllItemsOnRemoveHeaders(true);

        listLayoutManager = new SmoothScrollLinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(brandAdapter);

        // Experimental properties
        brandAdapter.setStickyHeaders(true);

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fast_scroller);
        fastScroller.setAutoHideEnabled(false); // Disable auto-hide
        // Customize the fast scroller colour and views
        fastScroller.setBubbleAndHandleColor(Color.parseColor("#FF7734"));
        fastScroller.setViewsToUse(R.layout.library_fast_scroller_layout, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);
        // This will enable the fast scroller on the current recyclerView.
        brandAdapter.setFastScroller(fastScroller);

        // The list starts empty and is filled asynchronously when the brand request succeeds.
        loadBrand();
    }

    // 加载品牌列表数据
    private void loadBrand() {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/brand";
        ApiManager.getInstance().listBrand(url, new ApiCallback<ResVehicleBrand>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ResVehicleBrand data, boolean isCache) {
                // The grouping below compares each brand only with the one before it, so it relies
                // on this order to put brands with the same first character next to each other.
                BrandKit.sort(data.list);

                // One shared header named "#" collects every brand whose pinyin handling throws,
                // for example a brand with a null pinyin.
                HeaderItem noPinyinHeader = new HeaderItem("#");
                List<AbstractFlexibleItem> dataList = new ArrayList<>();
                HeaderItem previousHeader = null;

                String previousPinyin = null;
                for (Brand brand : data.list) {
                    try {
                        String currentPinyin = brand.pinyin;
                        // Keeps only the first character, so "baoma" becomes "b"; a one-character
                        // pinyin is used as is.
                        if (currentPinyin.length() > 1) {
                            currentPinyin = currentPinyin.substring(0, 1);
                        }

                        // The comparison ignores case, so "b" after "B" stays under the existing
                        // header named "B"; the first brand always starts a header because
                        // previousPinyin is still null.
                        if (!currentPinyin.equalsIgnoreCase(previousPinyin)) {
                            previousPinyin = currentPinyin;
                            previousHeader = new HeaderItem(previousPinyin);
                        }
                        dataList.add(new BrandItem(brand, previousHeader));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataList.add(new BrandItem(brand, noPinyinHeader));
                    }
                }

                // dataList holds only brand rows; headers appear because each BrandItem links its
                // header and the adapter displays headers at start-up. The false argument replaces
                // the items without animation.
                brandAdapter.updateDataSet(dataList, false);
            }

            @Override
            public void onFailed(Response rsp) {
                Log.e(TAG, "loadBrand failed:" + rsp);
                ToastUtils.showShortSafe("暂时无法获取品牌信息，稍后再试！");
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    private void loadSeries(long brandId) {
        // The brand id goes into the query string, and each brand click makes a new request.
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/series?vehicleBrandId=" + brandId;
        ApiManager.getInstance().listSeries(url, new ApiCallback<ResVehicleSeries>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ResVehicleSeries data, boolean isCache) {
                // The series list goes through BrandKit's static field rather than the Intent.
                // VehicleSeriesActivity reads it in onCreate, so it must be set before that
                // activity starts.
                BrandKit.setSeriesList(data.list);
                Intent intent = new Intent(VehiclePickerActivity.this, VehicleSeriesActivity.class);
                startActivityForResult(intent, REQUEST_SERIES_PICKER);
            }

            @Override
            public void onFailed(Response rsp) {
                Log.e(TAG, "loadSeries failed:" + rsp);
                ToastUtils.showShortSafe("暂时无法获取车型信息，稍后再试！");
            }

            @Override
            public void onStop() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed series pick finishes this screen. A cancelled series screen leaves the
        // brand list open for another choice.
        if (requestCode == REQUEST_SERIES_PICKER && resultCode == Activity.RESULT_OK) {
            // A missing extra defaults to 0, which is the same id VehicleSeriesActivity gives its
            // extra "series not listed" row.
            seriesId = data.getLongExtra("series_id", 0L);
            seriesText = data.getStringExtra("series_text");

            onActionDone();
        }
    }

    /**
     * Returns all four values; brandId and brandText come from the most recently clicked brand.
     */
    private void onActionDone() {
        Intent intent = new Intent();
        intent.putExtra("brand_id", brandId);
        intent.putExtra("brand_text", brandText);
        intent.putExtra("series_id", seriesId);
        intent.putExtra("series_text", seriesText);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog is created on first use and then reused; nothing is shown once the activity is
     * finishing.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new TimaLoadingDialog(this, null);
            }
            loadingDialog.show();
        }
    }

    /**
     * Called from the callbacks' onStop, so the dialog closes on both success and failure.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Header rows are ignored, and only brand rows start a series lookup.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem item = brandAdapter.getItem(position);
        Log.d(TAG, "onItemClick:" + position + ", item:" + item);
        if (item instanceof BrandItem) {
            onClickItem((BrandItem) item);
        }
        return false;
    }

    /**
     * The brand fields are stored before the request so they are ready when the series result
     * comes back.
     */
    private void onClickItem(BrandItem item) {
        brandId = item.brand.id;
        brandText = item.brand.name;

        loadSeries(brandId);
    }

    /**
     * Also used by onBackPressed, so back always returns RESULT_CANCELED with no brand data.
     */
    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(null);
    }

    /**
     * Brand list adapter that also supplies the fast scroller's bubble text.
     */
    class BrandAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

        public BrandAdapter(@Nullable Object listeners) {
            super(null, listeners, true);
            this.setDisplayHeadersAtStartUp(true);
        }

        @Override
        public String onCreateBubbleText(int position) {
            // FastScroll Bubble text: "<" for scrollable headers, ">" for scrollable footers
            if (position < getScrollableHeaders().size()) return "<";
            else if (position >= getItemCount() - getScrollableFooters().size())
                return ">";

            // Past the scrollable header and footer ranges, a brand shows the first character of
            // its pinyin and a header shows its name. Anything else, including a brand with a null
            // or empty pinyin, shows "?".
            IFlexible item = this.getItem(position);
            if (item instanceof BrandItem) {
                BrandItem brandItem = (BrandItem) item;
                String pinyin = brandItem.brand.pinyin;
                if (pinyin != null && pinyin.length() > 0) {
                    return pinyin.substring(0, 1);
                }
            } else if (item instanceof HeaderItem) {
                HeaderItem headerItem = (HeaderItem) item;
                return headerItem.name;
            }

            return "?";
        }
    }
}
