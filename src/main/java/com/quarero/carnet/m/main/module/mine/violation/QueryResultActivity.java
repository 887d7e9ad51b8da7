/*
 * Shows the traffic violations found for one vehicle and keeps its stored record current.
 * queryViolations sends a signed GET request and posts the reply to the handler, as message 0 with
 * the JSON on success or message 1 on failure. The handler fills the list, builds a
 * "count-fine-points" summary, saves the vehicle through VechileDao in the way queryType selects,
 * and refreshes the header. The user can pick another city (request 100) or edit the vehicle in
 * QueryActivity (request 101), and either path can query again. Every callback changes the shared
 * vehicle and queryType.
 */
package com.quarero.carnet.m.main.module.mine.violation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarero.carnet.m.common.widget.dialog.AlertDialogBuilder;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.module.mine.violation.adapter.ViolationAdapter;
import com.quarero.carnet.m.main.module.mine.violation.data.CarInfo;
import com.quarero.carnet.m.main.module.mine.violation.data.City;
import com.quarero.carnet.m.main.module.mine.violation.data.VechileDao;
import com.quarero.carnet.m.main.module.mine.violation.data.ViolationRecord;
import com.quarero.carnet.m.main.module.mine.violation.utils.UrlSigner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView editButton;
    private TextView titleText;
    private ListView resultList;

    private TextView locText;
    private TextView addLocButton;
    private TextView updateTimeText;
    private TextView summaryText;
    private ImageView refreshButton;

    /**
     * Vehicle being shown. The handler and handleCityResult overwrite its summary, updateTime,
     * cityName and apiKey before it is saved. Its summary must contain a hyphen-separated count
     * first, because the screen shows only that first field.
     */
    private CarInfo vehicle;
    /**
     * Set to null whenever no dialog is open. Both the handler and the 45-second timer call
     * dismissProgress, and the null check makes the second call do nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Decides how a successful reply is stored. 1000 inserts a new row and then becomes 1001,
     * which updates the existing row (or inserts if none), and 1002 deletes and re-inserts it.
     */
    public int queryType;

    /**
     * The Handler is built without a Looper argument, so it is tied to the thread that creates the
     * activity. HTTP callbacks therefore hand their work to that thread through messages: what 0
     * carries the response object and what 1 signals failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.i("QueryResultActivity", "vilation query result,msg.what:" + message.what);

            switch (message.what) {
                case 0:
                    dismissProgress();

                    // A success message with no object only closes the progress dialog and leaves
                    // the list and the stored record as they are.
                    if (message.obj != null) {
                        List<ViolationRecord> violationList = new ArrayList<ViolationRecord>();
                        JSONObject jsonResult = (JSONObject) message.obj;
                        Log.i("QueryResultActivity", "------violation response:" + jsonResult.toString());

                        try {
                            // A code of 0 means the query succeeded. Any other code goes to the
                            // else branch. If a field is missing, getInt or getJSONArray throws,
                            // the catch below runs, and nothing is shown or stored.
                            if (jsonResult.getInt("code") == 0) {
                                JSONArray listArray = jsonResult.getJSONArray("data");
                                int length = listArray.length();
                                if (length > 0) {
                                    JSONObject tmpObject = null;

                                    // The pattern gives year, month, day, weekday name, hour and
                                    // minute, with Chinese unit characters between them, in the
                                    // default locale.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EEEE HH时mm分");
                                    String time = "";
                                    String address = "";
                                    String reason = "";
                                    String score = "";
                                    String fine = "";

                                    int fineSum = 0;
                                    int scoreSum = 0;

                                    for (int i = 0; i < length; i++) {
                                        tmpObject = listArray.getJSONObject(i);

                                        // The "date" field holds seconds since the epoch and Date
                                        // expects milliseconds, so it is multiplied by 1000. For
                                        // example, 1500000000 becomes 1500000000000 ms.
                                        time = sdf.format(new Date(tmpObject.getLong("date") * 1000));
                                        address = tmpObject.getString("address");
                                        reason = tmpObject.getString("detail");
                                        fine = String.valueOf(tmpObject.getInt("money"));
                                        score = String.valueOf(tmpObject.getInt("point"));

                                        violationList.add(new ViolationRecord(time, address, reason, fine, score));

                                        // Totals are built from the same integer fields. Two
                                        // records with money/point 200/3 and 100/0 give the
                                        // summary "2-300-3".
                                        fineSum += tmpObject.getInt("money");
                                        scoreSum += tmpObject.getInt("point");
                                    }
                                    resultList.setAdapter(new ViolationAdapter(QueryResultActivity.this, violationList));

                                    vehicle.summary = length + "-" + fineSum + "-" + scoreSum;
                                } else {
                                    resultList.setAdapter(null);

                                    vehicle.summary = "0-0-0";

                                    // With a null adapter the ListView shows this empty view.
                                    // showEmptyView first removes any earlier one, so repeated
                                    // empty replies do not stack views.
                                    showEmptyView(getString(R.string.violation_nothing));
                                }

                                // The stored row gets the new summary and the current time.
                                // queryType chooses insert, update-or-insert, or
                                // delete-and-reinsert.
                                VechileDao dao = new VechileDao(QueryResultActivity.this);
                                vehicle.updateTime = System.currentTimeMillis();
                                if (1000 == queryType) {
                                    //新增一条车辆信息
                                    dao.insert(vehicle);
                                    // After the first insert, later refreshes in this screen must
                                    // update that row and not add a duplicate, so the type moves
                                    // to 1001.
                                    queryType = 1001;
                                } else if (1001 == queryType) {
                                    //更新此车记录
                                    int id = dao.queryId(vehicle);
                                    if (id > 0) {
                                        dao.update(id, vehicle);
                                    } else {
                                        dao.insert(vehicle);
                                    }
                                } else if (1002 == queryType) {
                                    //更新此车所有信息
                                    int id = dao.queryId(vehicle);
                                    if (id > 0) {
                                        dao.delete(id);
                                        dao.insert(vehicle);
                                    } else {
                                        dao.insert(vehicle);
                                    }
                                }
                                refreshViews();
                                // Tells the caller that stored data changed, whichever way the
                                // user later leaves.
                                setResult(RESULT_OK);
                            } else {
                                // A non-zero reply code still saves the vehicle, with summary
                                // "0-0-0" and a fresh time, using update-or-insert whatever
                                // queryType is. The reply's "message" text is then shown.
                                resultList.setAdapter(null);
                                vehicle.summary = "0-0-0";
                                refreshViews();

                                VechileDao dao = new VechileDao(QueryResultActivity.this);
                                vehicle.updateTime = System.currentTimeMillis();
                                int id = dao.queryId(vehicle);
                                if (id > 0) {
                                    dao.update(id, vehicle);
                                } else {
                                    dao.insert(vehicle);
                                }

                                Toast.makeText(getApplicationContext(), jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // On failure the vehicle is saved by delete-and-reinsert (or a plain insert)
                    // with a fresh time but its old summary. The screen then closes after a toast.
                    VechileDao dao = new VechileDao(QueryResultActivity.this);
                    vehicle.updateTime = System.currentTimeMillis();
                    int id = dao.queryId(vehicle);
                    if (id > 0) {
                        dao.delete(id);
                        dao.insert(vehicle);
                    } else {
                        dao.insert(vehicle);
                    }
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), R.string.violation_query_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * Turns a JSON object given as text into "&key=value" pairs, in the order job.keys() returns
     * them. For example, {"ecode":"123"} gives "&ecode=123". With encoding true each value goes
     * through UrlSigner.encode, for the signed form. Malformed JSON yields the pairs built before
     * the failure, or "". params must not be null, since the log line dereferences it.
     */
    private String buildQueryParams(String params, boolean encoding) {
        String completedStr = "";
        Log.i("QueryResultActivity", "     composeJsonParam:" + params.toString());
        try {
            JSONObject job = new JSONObject(params);
            Iterator it = job.keys();
            while (it.hasNext()) {
                String key = (String) it.next();

                completedStr += ("&" + key + "=" + (encoding? UrlSigner.encode(job.getString(key)):job.getString(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return completedStr;
    }


    /**
     * Handles a city chosen in SelectCityActivity. Choosing the current city does nothing.
     * Otherwise the first key of the new city's params that the vehicle's saved cityParams lacks
     * decides the outcome. If such a key exists, a dialog offers to open QueryActivity with the
     * vehicle and city so the missing data can be entered. If none exists, the city is switched
     * and a delete-and-reinsert query runs.
     */
    private void handleCityResult(final City city) {
        if (city.name.equals(vehicle.cityName)) {
            //如果是当前城市,直接返回
            return;
        }

        try {
            JSONObject cityObject = new JSONObject(city.params);
            //获取所需字段
            JSONObject savedCityInfo = new JSONObject(vehicle.cityParams);
            String changeKey = "";
            Iterator cityIt = cityObject.keys();
            while (cityIt.hasNext()) {
                String key = cityIt.next().toString();
                if (!savedCityInfo.has(key)) {
                    changeKey = key;
                    break;
                }
            }
            //获取固定位数
            String fixedCountStr = "";
            String position = "";

            // The digit count comes from the value of the first key in the city's params, which is
            // not necessarily changeKey. "-6" asks for the last 6 digits, "6" for the first 6, and
            // "0" for the whole number.
            Iterator cityIt2 = cityObject.keys();
            if (cityIt2.hasNext()) {
                String key = (String) cityIt2.next();
                fixedCountStr = cityObject.getString(key);
            }
            if (fixedCountStr.startsWith("-")) {
                position = "后" + fixedCountStr.substring(1) + "位";
            } else {
                if (fixedCountStr.equals("0")) {
                    position = "";
                } else {
                    position = "前" + fixedCountStr + "位";
                }
            }

            //构建提示语
            String tip = "";
            // Each known missing key gets its own prompt. A vcode prompt asks for the full frame
            // number when no digit count applies. Any other key leaves the tip empty, but the
            // dialog is still shown.
            if (changeKey.equals("ecode")) {
                tip = "需要完整发动机号";
            } else if (changeKey.equals("vcode")) {
                tip = "需要登记车架号" + position;
                if (position.equals("")) {
                    tip = "需要输入完整的车架号";
                }
            } else if (changeKey.equals("regcertcode")) {
                tip = "需要登记证书编号" + position;
            } else if (changeKey.endsWith("uname")) {
                tip = "请输入泰州官网账号和密码";
            }


            // An empty changeKey means the saved vehicle already has every field the new city asks
            // for.
            if (changeKey.length() > 0) {
                AlertDialogBuilder.create(this, R.string.dialog_title,
                        tip, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("new_violaton_query", false);
                                intent.putExtra("title", getString(R.string.vechile_edit));
                                intent.putExtra("vechile", vehicle);
                                intent.putExtra("city", city);
                                intent.setClass(QueryResultActivity.this, QueryActivity.class);
                                // Request 101 returns to onActivityResult. There the edited
                                // vehicle replaces this one and is queried again.
                                startActivityForResult(intent, 101);
                                dialog.dismiss();
                            }
                        }
                ).show();
            } else {
                locText.setText(city.name);
                vehicle.apiKey = city.apiKey;
                vehicle.cityName = city.name;
                // 1002 makes the reply delete the stored row and insert it again with the new
                // city.
                queryType = 1002;
                queryViolations();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the update-time view again on each call. It formats updateTime through
     * UrlSigner.formatTime and shows the first hyphen-separated field of the summary as the count.
     */
    private void refreshViews() {
        locText.setText(vehicle.cityName);
        updateTimeText = (TextView) findViewById(R.id.v_update_time);
        updateTimeText.setText(UrlSigner.formatTime(this,vehicle.updateTime));
        summaryText.setText(getString(R.string.violation_count, vehicle.summary.split("-")[0]));
    }

    /**
     * Puts the empty view in the ListView's parent, which must be a ViewGroup. The view starts
     * GONE, and the ListView shows it when its adapter has no items.
     */
    private void showEmptyView(String tip) {
        View oldEmptyView = resultList.getEmptyView();
        if (oldEmptyView != null) {
            ((ViewGroup) resultList.getParent()).removeView(oldEmptyView);
        }
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(tip);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) resultList.getParent()).addView(emptyView);
        resultList.setEmptyView(emptyView);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the request twice. The path to sign uses URL-encoded values. The path sent uses raw
     * values behind UrlSigner.buildUrl, with the signature appended. Both must list the same
     * parameters in the same order for the signature to match. The reply arrives later through the
     * handler.
     */
    private void queryViolations() {
        String path = "";

        AsyncHttpClient client = new AsyncHttpClient();

        path = "/" + UrlSigner.encode(vehicle.apiKey)
                + "?appid=" + UrlSigner.encode("YOUR_APP_ID")
                + "&cartype=" + UrlSigner.encode(vehicle.carType)
                + "&carno=" + UrlSigner.encode(vehicle.carNo)
                + buildQueryParams(vehicle.queryParams, true);

        String sign = UrlSigner.sign(path);
        Log.i("QueryResultActivity", "signStr:" + sign);
        path = UrlSigner.buildUrl("/" + vehicle.apiKey)
                + "?appid=YOUR_APP_ID"
                + "&cartype=" + vehicle.carType
                + "&carno=" + vehicle.carNo
                + buildQueryParams(vehicle.queryParams, false)
                + "&sign=" + sign;

        Log.i("QueryResultActivity", "request:" + path + "--------:" + System.currentTimeMillis());

        showProgress(getString(R.string.query_ongoing));
        // Connection and response timeouts are 30 seconds each. A timeout reaches onFailure, which
        // sends message 1.
        client.setTimeout(30000);//设置联接超时
        client.setResponseTimeout(30000);//设置请求超时
        client.get(path, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.obtainMessage(0, response).sendToTarget();
            }
        });

        // A fallback closes the progress dialog after 45 seconds even if no callback has run. If
        // the reply already closed it, the field is null and nothing happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 45000);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Cancelling with the back key finishes the activity. No result is set on that path.
     */
    protected void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }

        });
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Request 100 returns a picked city. Request 101 returns either a "delete" marker, which
     * closes this screen, or an edited vehicle, which is shown and queried again under the current
     * queryType. Request 102 always closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                City city = (City) data.getSerializableExtra("city");
                handleCityResult(city);
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getSerializableExtra("delete") != null) {
                    finish();
                } else {
                    // The edited copy replaces the vehicle object outright. Later saves use its
                    // fields.
                    vehicle = (CarInfo) data.getSerializableExtra("vechile");
                    titleText.setText(vehicle.carNo);
                    locText.setText(vehicle.cityName);
                    summaryText.setText(getString(R.string.violation_count, vehicle.summary.split("-")[0]));
                    queryViolations();
                }
            }
        } else if (requestCode == 102) {
            finish();
        }
    }

    /**
     * Leaving with back always reports RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    /**
     * Refresh sets 1001, so the reply updates the stored row or inserts one if it is missing.
     */
    @Override
    public void onClick(View v) {
        if (v == addLocButton) {
            Intent intent = new Intent();
            intent.setClass(this, SelectCityActivity.class);
            startActivityForResult(intent, 100);
        } else if (v == editButton) {
            Intent intent = new Intent();
            intent.putExtra("new_violaton_query", false);
            intent.putExtra("title", getString(R.string.vechile_edit));
            intent.putExtra("vechile", vehicle);
            intent.setClass(this, QueryActivity.class);
            startActivityForResult(intent, 101);
        } else if (v == refreshButton) {
            queryType = 1001;
            queryViolations();
        } else if (v == backButton) {
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);

        // Callers that pass no type get 1000, which inserts the vehicle as a new row.
        queryType = getIntent().getIntExtra("query_type", 1000);
        // On re-creation the vehicle may already be stored, so the reply updates it instead.
        if (savedInstanceState != null && 1000 == queryType) {
            queryType = 1001;
        }
        // The intent must carry the vehicle. Its carNo, cityName and summary are read straight
        // away below.
        vehicle = (CarInfo) getIntent().getSerializableExtra("vechile");

        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_bar_text);
        titleText.setText(vehicle.carNo);
        resultList = (ListView) findViewById(R.id.query_result_list);
        addLocButton = (TextView) findViewById(R.id.v_add_loc);
        addLocButton.setOnClickListener(this);
        locText = (TextView) findViewById(R.id.v_loc);
        locText.setText(vehicle.cityName);
        updateTimeText = (TextView) findViewById(R.id.v_update_time);
        summaryText = (TextView) findViewById(R.id.v_summary);
        summaryText.setText(getString(R.string.violation_count, vehicle.summary.split("-")[0]));
        refreshButton = (ImageView) findViewById(R.id.v_refresh);
        refreshButton.setOnClickListener(this);
        // A query starts as soon as the screen opens, with no user action.
        queryViolations();
    }
}
