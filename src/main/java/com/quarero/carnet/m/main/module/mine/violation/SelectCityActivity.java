/*
 * Lets the user pick a city for the violation query. On create, a background task reads the stored
 * city list. Only when that list is empty and the network is up does it fetch the list from the
 * server, build City objects and save them through CityDataLoader. The task then shows
 * CityListFragment, which reads the list through getCities. The back button and the back key first
 * leave a sub-list in the fragment and only then go back.
 */
package com.quarero.carnet.m.main.module.mine.violation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.module.mine.violation.data.City;
import com.quarero.carnet.m.main.module.mine.violation.data.CityDataLoader;
import com.quarero.carnet.m.main.module.mine.violation.utils.NetworkUtils;
import com.quarero.carnet.m.main.module.mine.violation.utils.UrlSigner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    private CityListFragment cityListFragment;

    private TextView titleText;
    private ImageView backButton;

    /**
     * True from onCreate until the loading dialog is cancelled or the activity is destroyed.
     * onPostExecute checks it, so the fragment is never added to a finishing activity.
     */
    private boolean active;

    /**
     * Null until the task's onPreExecute runs. It is then replaced by a fresh list and filled in
     * the background. getCities hands this same list object to the fragment.
     */
    private List<City> cities;

    private void showCityFragment() {
        cityListFragment = new CityListFragment();
        FragmentTransaction fm = getSupportFragmentManager().a();
        fm.a(R.id.fragment_container,cityListFragment);
        fm.c();
    }

    public void goBack() {
        if (getSupportFragmentManager().e() == 0) {
            finish();
        } else {
            getSupportFragmentManager().c();
        }
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public List<City> getCities() {
        return cities;
    }


    /**
     * Cancelling the loading dialog clears active and finishes, so the running task will not show
     * the fragment when it completes.
     */
    protected void showLoading(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                active = false;
                finish();
            }
        });
        progressDialog.show();
    }

    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        active = true;
        titleText = (TextView) findViewById(R.id.title_bar_text);
        titleText.setText(R.string.query_province_list);
        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cityListFragment is assigned only once loading has finished, so this handler
                // relies on the task having completed.
                if (!cityListFragment.isShowingSubList()) {
                    goBack();
                } else {
                    cityListFragment.showParentList();
                }
            }
        });
        // execute runs onPreExecute on the main thread first, which shows the dialog and creates
        // the loader, and only then runs doInBackground.
        new SelectCityActivity.LoadCitiesTask().execute();
    }

    /**
     * loader and cities are set up in onPreExecute, so this task only works when started through
     * execute.
     */
    private class LoadCitiesTask extends AsyncTask<Void, Void, Void> {
        CityDataLoader loader;

        @Override
        protected Void doInBackground(Void... params) {
            // The stored list replaces the empty list from onPreExecute. The network is used only
            // when nothing is stored yet.
            cities = loader.loadCities();
            if (cities.size() == 0 && NetworkUtils.isNetworkAvailable(SelectCityActivity.this)) {
                //只有城市不存在,并且网络正常
                //参数封装
                SyncHttpClient client = new SyncHttpClient();
                RequestParams requestParams = new RequestParams();
                requestParams.put("appid", "YOUR_APP_ID");
                // The signature covers the path with the encoded app id, the same way
                // QueryResultActivity signs its query.
                String sign = UrlSigner.sign("/citylist?appid=" + UrlSigner.encode("YOUR_APP_ID"));
                requestParams.put("sign", sign);

                // The latch keeps doInBackground from returning until one of the response
                // callbacks has run.
                final CountDownLatch latch = new CountDownLatch(1);

                client.setTimeout(30000);//设置联接超时
                client.get(UrlSigner.buildUrl("/citylist"),
                        requestParams, new JsonHttpResponseHandler() {
                    // Each failure variant counts down too. Without that, await would block the
                    // background thread forever when the request fails.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("SelectCityActivity", "onSuccess:" + response.toString());
                        latch.countDown();
                        try {
                            JSONObject dataObject = response.getJSONObject("data");
                            JSONArray array = dataObject.getJSONArray("list");
                            // Each entry becomes a City. Its "params" object is kept as JSON text,
                            // which QueryResultActivity later compares key by key. The list is
                            // saved only when at least one entry arrived.
                            if (array != null) {
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject o = array.getJSONObject(i);
                                        City city = new City(o.getString("cid"), o.getString("name"),
                                                o.getString("apikey"), o.getJSONObject("params").toString(), o.getString("needcap"),o.getString("subcities"));
                                        cities.add(city);
                                    }
                                    loader.saveCities(cities);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // If interrupted, the task carries on with whatever the list holds at that
                    // point.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            dismissLoading();

            // Having no network only triggers a warning. The fragment is still shown, with the
            // stored list or an empty one.
            if (!NetworkUtils.isNetworkAvailable(SelectCityActivity.this)) {
                Toast.makeText(getApplicationContext(), R.string.network_check_tip, Toast.LENGTH_SHORT).show();
            }

            if (active) {
                showCityFragment();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading(getString(R.string.loading_ongoing));
            loader = new CityDataLoader(SelectCityActivity.this);
            cities = new ArrayList<City>();
        }
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /**
     * The back key is handled here and always consumed (returns true), doing the same as the
     * title-bar back button. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cityListFragment.isShowingSubList()) {
                goBack();
            } else {
                cityListFragment.showParentList();
            }
        } else {
            //其他按键交由父类处理
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
