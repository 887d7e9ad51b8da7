/*
 * Shows the series of the brand chosen in VehiclePickerActivity and returns the tapped one.
 * onCreate reads the list that the picker stored in BrandKit and lists it through an ArrayAdapter.
 * It then adds one extra entry with id 0. A tap returns that series' id and name with RESULT_OK.
 * Back returns RESULT_CANCELED.
 */
package com.quarero.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.login.net.entity.Series;
import com.quarero.carnet.m.main.R;

import java.util.List;

public class VehicleSeriesActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "VehicleSeriesActivity";

    private ListView listView;
    private ArrayAdapter<Series> adapter;

    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_series);

        List<Series> seriesList = BrandKit.getSeriesList();
        // Without a stored list, the screen closes without calling setResult, so the picker
        // receives RESULT_CANCELED and stays open.
        if (seriesList == null) {
            LogUtils.e(TAG, "Series List is null!?");
            finish();
            return;
        }

        listView = findViewById(com.quarero.app.dr.ark.R.id.list_view);
        listView.setOnItemClickListener(this);
        // ArrayAdapter writes each Series' toString into the item_name view of item_list_layout.
        adapter = new ArrayAdapter<>(this, R.layout.item_list_layout, R.id.item_name);
        listView.setAdapter(adapter);
        // Appends a "no matching series" entry with id 0 to the adapter only, so the list held in
        // BrandKit stays as it came.
        Series series = new Series();
        series.id = 0;
        series.name = "没有我的车系";
        adapter.addAll(seriesList);
        adapter.add(series);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored, so the tap leaves the screen open.
        Series item = adapter.getItem(position);
        if(item != null){
            onActionDone(item);
        }
    }

    private void onActionDone(Series series){
        Intent intent = new Intent();
        // The extras use the same keys that VehiclePickerActivity reads in onActivityResult.
        intent
                .putExtra("series_id", series.id)
                .putExtra("series_text", series.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
