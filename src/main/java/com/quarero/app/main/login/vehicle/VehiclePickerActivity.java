/*
 * Lets the user pick a vehicle brand and then a series, and returns both to the calling screen.
 * onCreate wires a sticky-header list with a fast scroller and starts loadBrand. That request
 * sorts the brands and groups them under one header per first pinyin letter. Tapping a brand
 * stores its id and name and calls loadSeries. On success, that call puts the series in BrandKit
 * and opens VehicleSeriesActivity for a result. A RESULT_OK from that screen fills the series
 * fields, and onActionDone returns all four values with RESULT_OK. Both requests show the loading
 * dialog from onStart until onStop.
 */
package com.quarero.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.login.net.ApiCallback;
import com.quarero.app.main.login.net.ApiManager;
import com.quarero.app.main.login.net.entity.Brand;
import com.quarero.app.main.login.net.response.ResVehicleBrand;
import com.quarero.app.main.login.net.response.ResVehicleSeries;
import com.quarero.app.main.login.net.response.Response;
import com.quarero.carnet.m.main.R;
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
     * Request code that onActivityResult checks to recognise the series screen's answer.
     */
    private static final int REQUEST_SERIES_PICKER = 102;

    private TimaLoadingDialog loadingDialog;

    private LinearLayoutManager listLayoutManager;
    private BrandAdapter brandAdapter;
    private RecyclerView recyclerView;

    /**
     * 车型相关的信息
     */
    private long brandId;
    /**
     * brandId and brandText are set in onClickItem before the series request, and read later in
     * onActionDone once the series screen returns.
     */
    private String brandText;
    private long seriesId;
    private String seriesText;

    private void loadBrand() {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/brand";
        ApiManager.getInstance().listBrand(url, new ApiCallback<ResVehicleBrand>() {
            @Override
            public void onFailed(Response rs) {
                LogUtils.e(TAG, "loadBrand failed:" + rs);
                ToastUtils.showShortSafe("暂时无法获取品牌信息，稍后再试！");
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResVehicleBrand rs, boolean cache) {
                // handle vehicle brand rs
                BrandKit.sort(rs.list);
                // Shared fallback section for brands whose pinyin cannot be read, for example a
                // null pinyin throwing in the try below.
                HeaderItem headerItem = new HeaderItem("#");
                List<AbstractFlexibleItem> itemList = new ArrayList<>();
                String lastSection = null;
                HeaderItem lastHeaderItem = null;
                for (Brand brand : rs.list) {
                    try {
                        String section = brand.pinyin;
                        if(section.length()>1) {
                            section = section.substring(0, 1);
                        }
                        // A new header is created only when the first letter changes, ignoring
                        // case. For pinyin "aodi", "Baoma", "benchi" this gives header "a", then
                        // header "B", which "benchi" also joins because "b" equals "B" ignoring
                        // case. The list must therefore be sorted first, or the same letter could
                        // get several headers.
                        if (!section.equalsIgnoreCase(lastSection)) {
                            lastSection = section;
                            lastHeaderItem = new HeaderItem(section);
                        }
                        // Headers are not put into itemList; the adapter shows them from each
                        // item's getHeader because BrandAdapter displays headers at startup.
                        itemList.add(new BrandItem(brand, lastHeaderItem));
                    } catch (Exception e) {
                        e.printStackTrace();
                        itemList.add(new BrandItem(brand, headerItem));
                    }
                }
                // Replaces the whole list in one step; false turns off the change animation.
                brandAdapter.updateDataSet(itemList, false);
            }
        });
    }

    private void loadSeries(long brandId){
        // The brand id is appended as a query parameter, so each tap sends a fresh request for
        // that brand only.
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/series?vehicleBrandId="+brandId;
        ApiManager.getInstance().listSeries(url, new ApiCallback<ResVehicleSeries>() {
            @Override
            public void onFailed(Response rs) {
                LogUtils.e(TAG, "loadSeries failed:" + rs);
                ToastUtils.showShortSafe("暂时无法获取车型信息，稍后再试！");
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResVehicleSeries rs, boolean cache) {
                // handle vehicle series rs
                BrandKit.setSeriesList(rs.list);
                // The series list goes through BrandKit's static field rather than the Intent, so
                // it must be stored before this screen starts.
                Intent intent = new Intent(VehiclePickerActivity.this, VehicleSeriesActivity.class);
                startActivityForResult(intent, REQUEST_SERIES_PICKER);
            }
        });
    }


    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SERIES_PICKER){
            if(resultCode == Activity.RESULT_OK){
                // Defaults to 0 when the extra is missing, which is also the id of the "no
                // matching series" entry.
                seriesId = data.getLongExtra("series_id", 0);
                seriesText = data.getStringExtra("series_text");
                // The result is passed on only for RESULT_OK; a cancelled series screen leaves
                // this picker open so another brand can be chosen.
                onActionDone();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through clickBack, so leaving this way always reports
        // RESULT_CANCELED.
        clickBack(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_picker);

        recyclerView = findViewById(R.id.recycler_view);
        brandAdapter = new BrandAdapter(this);
        // Removing headers also unlinks them from every item, so a later updateDataSet does not
        // leave items pointing at stale headers.
        brandAdapter.setUnlinkAllItemsOnRemoveHeaders(true);
        listLayoutManager = new SmoothScrollLinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(brandAdapter);
        brandAdapter.setStickyHeaders(true);
        FastScroller fastScroller = findViewById(R.id.fast_scroller);
        fastScroller.setAutoHideEnabled(false);
        fastScroller.setBubbleAndHandleColor(Color.parseColor("#FF7734"));
        // The bubble and handle views come from another module's resources, so these ids must
        // exist in that module's layout.
        fastScroller.setViewsToUse(com.quarero.app.dr.ark.R.layout.library_fast_scroller_layout,
                com.quarero.app.dr.ark.R.id.fast_scroller_bubble, com.quarero.app.dr.ark.R.id.fast_scroller_handle);
        brandAdapter.setFastScroller(fastScroller);

        loadBrand();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem abstractFlexibleItem = brandAdapter.getItem(position);
        LogUtils.d(TAG, "onItemClick:" + position + ", item:" + abstractFlexibleItem);
        // Taps on headers are ignored; only brand rows start a series request.
        if (abstractFlexibleItem instanceof BrandItem) {
            onClickItem((BrandItem) abstractFlexibleItem);
        }
        return false;
    }

    /**
     * 点击完成事件
     */
    private void onActionDone() {
        // Brand fields come from the tap and series fields from onActivityResult, so this runs
        // only after both have been set.
        Intent intent = new Intent();
        intent
                .putExtra("brand_id", brandId)
                .putExtra("brand_text", brandText)
                .putExtra("series_id", seriesId)
                .putExtra("series_text", seriesText);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 点击列表条目事件
     */
    private void onClickItem(BrandItem item) {
        brandId = item.brand.id;
        brandText = item.brand.name;
        loadSeries(brandId);
    }

    private void showLoading() {
        // Skipped while finishing, so a callback arriving as the screen closes does not show a
        // dialog over a closing window.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // Created lazily once and reused for both requests.
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        // Dismisses only a dialog that exists and is showing, so an onStop without a matching
        // onStart does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public class BrandAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

        public BrandAdapter(@Nullable Object listeners) {
            // Starts with no items; the activity passed as listeners receives item clicks, and
            // true turns on stable ids.
            super(null, listeners, true);
            setDisplayHeadersAtStartUp(true);
        }

        @Override
        public String onCreateBubbleText(int position) {
            String bubble = "?";
            // Scrollable headers sit at the start of the item positions, so any position below
            // their count is one of them.
            if (position < getScrollableHeaders().size()) {
                // The position is at a Scrollable Header (use "<" to force it on top of the scroller bar)
                bubble = "<";
            } else {
                // Scrollable footers occupy the last positions, e.g. with 30 items and 2 footers,
                // positions 28 and 29 show ">".
                if (position >= getItemCount() - getScrollableFooters().size()) {
                    // The position is at a Scrollable Footers (use ">" to force it at bottom of the scroller bar)
                    bubble = ">";
                } else {
                    IFlexible iFlexible = getItem(position);
                    if (iFlexible instanceof BrandItem) {
                        BrandItem item = (BrandItem) iFlexible;
                        String pinyin = item.brand.pinyin;
                        if (pinyin != null && pinyin.length() > 0) {
                            bubble = pinyin.substring(0, 1);    //提取字首字母
                        }
                    } else if(iFlexible instanceof HeaderItem){
                        HeaderItem item = (HeaderItem) iFlexible;
                        // A header shows its own section letter, which matches the bubble of the
                        // brands beneath it.
                        bubble = item.name;
                    }
                }
            }
            return bubble;
        }
    }
}
