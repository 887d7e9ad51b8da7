/*
 * Lets the user pick a place near a given location and returns it to the caller. The caller passes
 * the location entity and a flag through startActivityForResult. onCreate seeds the search box
 * with the location's city-district text and lists unfiltered results, and each later edit to the
 * box runs a new search whose results replace the list. Picking a row returns that entity under
 * keyResultData, the hide option returns RESULT_OK with no extra, and back finishes without
 * setting a result.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.adapter.PoiEditAdapter;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.location.TimaLocationPoiManager;
import com.quarero.location.model.LocationEntity;
import com.quarero.location.model.OnPoiGetListener;

import java.util.ArrayList;
import java.util.List;

public class PoiEditActivity extends BaseActivity implements View.OnClickListener, OnPoiGetListener, PoiEditAdapter.OnItemClickListener {
    /**
     * The same key carries the starting location in and the chosen entity out.
     */
    public static final String keyResultData = "keyResultData";
    private static final String KEY_NOT_USE_POI = "keyNotUsePoi";

    private View notUsePoiIcon;
    public RecyclerView recyclerView;
    private EditText inputView;
    private View clearButton;
    private LocationEntity location;
    private TimaLocationPoiManager poiManager;
    private boolean notUsePoi;

    /**
     * Static, so it outlives this screen; onCreate resets it to null and each edit overwrites it
     * with the current text.
     */
    public static String keyWord;

    private List<LocationEntity> locations = new ArrayList<>();
    private PoiEditAdapter adapter;

    /**
     * locationEntity must be non-null, since onCreate reads its fields straight away.
     */
    public static void startActivityForResult(Activity mContext, int requestCode, @NonNull LocationEntity locationEntity, boolean notUsePoi) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, PoiEditActivity.class);
        mIntent.putExtra(keyResultData, locationEntity);
        mIntent.putExtra(KEY_NOT_USE_POI, notUsePoi);
        mContext.startActivityForResult(mIntent, requestCode);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns2_activity_poi_edit);
        if (getIntent() != null) {
            location = getIntent().getParcelableExtra(keyResultData);
            notUsePoi = getIntent().getBooleanExtra(KEY_NOT_USE_POI, false);
        }
        View hidePoi = findViewById(R.id.hidePoi);
        hidePoi.setOnClickListener(this);
        inputView = findViewById(R.id.input);
        // Set before the TextWatcher is attached, so this prefill triggers no search and no
        // keyWord update, and the clear button keeps its layout visibility.
        inputView.setText(location.addr_city_district);
        keyWord = null;
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which searches with an empty keyword and hides
                // this button.
                inputView.setText("");
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                keyWord = value;
                // Runs on every change, deletions included; poiManager exists by then because user
                // edits only arrive after onCreate has built it.
                poiManager.poiSearch(location, value);
                if (TextUtils.isEmpty(value)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        notUsePoiIcon = findViewById(R.id.notUsePoiIcon);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PoiEditAdapter(mContext, locations);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The caller's notUsePoi flag only toggles this icon; choosing hidePoi works either way.
        notUsePoiIcon.setVisibility(notUsePoi ? View.VISIBLE : View.GONE);
        // 获取POI列表
        poiManager = new TimaLocationPoiManager(this, this, 20);
        // The first search uses an empty keyword, independent of the prefilled text in the box.
        poiManager.poiSearch(location, "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hidePoi) {
            // 选择不使用poi
            Intent intent = new Intent();
            // The intent carries no keyResultData, which is how the caller can tell this choice
            // apart from a picked place.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPoiGet(ArrayList<LocationEntity> locations) {
        // Refilled in place, so the list object handed to the adapter at construction is the one
        // that changes.
        this.locations.clear();
        this.locations.addAll(locations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(LocationEntity bean) {
        Intent intent = new Intent();
        intent.putExtra(keyResultData, bean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
