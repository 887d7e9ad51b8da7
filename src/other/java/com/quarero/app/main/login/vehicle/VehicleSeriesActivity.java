/*
 * Shows the series list that the brand picker left in BrandKit, plus one extra row meaning "my
 * series is not listed", and returns the tapped series' id and name with RESULT_OK. If BrandKit
 * holds no list, the screen closes at once; the caller sees this as a cancel because no result is
 * set. Back returns RESULT_CANCELED.
 */
package com.quarero.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarero.app.main.login.R;
import com.quarero.app.main.login.net.entity.Series;

import java.util.List;

/**
 * 车系选择界面
 */
public class VehicleSeriesActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "VehicleSeriesActivity";

    private ListView listView;
    private ArrayAdapter<Series> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_series);

        List<Series> seriesList = BrandKit.getSeriesList();
        if (seriesList == null) {
            Log.e(TAG, "Series List is null!?");
            finish();
            return;
        }

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        // Each row is the item_name TextView inside item_list_layout, and ArrayAdapter fills it
        // with each Series' toString value.
        adapter = new ArrayAdapter<Series>(this, R.layout.item_list_layout, R.id.item_name);
        listView.setAdapter(adapter);

        Series unknownSeries = new Series();
        unknownSeries.id = 0;
        unknownSeries.name = "没有我的车系";
        // The extra row goes into the adapter after the list from BrandKit, so it comes last, with
        // id 0 and a fixed name, and BrandKit's list stays as it came.
        adapter.addAll(seriesList);
        adapter.add(unknownSeries);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow adapter order, so tapping the extra row returns id 0 like any other
        // pick.
        Series item = adapter.getItem(position);
        if (item != null) {
            onActionDone(item);
        }
    }

    /**
     * These keys match the ones VehiclePickerActivity reads in onActivityResult.
     */
    private void onActionDone(Series series) {
        Intent intent = new Intent();
        intent.putExtra("series_id", series.id);
        intent.putExtra("series_text", series.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(null);
    }
}
