/*
 * Lists the user's saved vehicles, and lets them query violations for one vehicle or delete one.
 * Each resume calls loadVehicles, which fetches the list with the stored user token and rebuilds
 * the adapter over the shared vehicles field. Row taps and long presses both index into that same
 * list. A tap builds a signed URL, sends the query, and on code 0 opens ActivityViolateInfo with
 * the vehicle and any records. A confirmed long press removes the vehicle and then fetches the
 * list again. The top-right button opens QueryActivity to add a vehicle.
 */
package com.quarero.carnet.m.main.module.mine.violation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.error.ApiErrorHandler;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.module.homepage.view.adapter.BaseListAdapter;
import com.quarero.carnet.m.main.module.homepage.view.adapter.ViewHolder;
import com.quarero.carnet.m.main.module.mine.violation.bean.VioResult;
import com.quarero.carnet.m.main.module.mine.violation.utils.UrlSigner;
import com.quarero.carnet.m.main.sns.constant.UserPrefKey;
import com.quarero.carnet.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityVehicleList extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Assigned in initView and used by onVehicleList when the fetch returns.
     */
    ListView listView;
    /**
     * This is the adapter's backing list and the source for position lookups in clicks and in the
     * delete dialog. It is only cleared and refilled, never reassigned, so the adapter and the
     * handlers see the same entries.
     */
    List<Response.Vehicle> vehicles = new ArrayList<>();

    /**
     * The list is cleared and the adapter rebuilt on every call. A null vehicleList leaves an
     * empty list rather than the old entries.
     */
    private void loadVehicles() {
        Request.GetVehicleList request = new Request.GetVehicleList();

        PreferenceHelper preference =  PreferenceHelper.getInstance(getApplicationContext());
        // The token is read from preferences on every load, so a change of login is picked up at
        // the next resume.
        request.userToken = preference.getString(UserPrefKey.USER_TOKEN.toString());

        ApiMainManager.getInstance().getVehicleList(request, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading view shown here is hidden in onFailed or in onVehicleList, whichever
                // runs.
                showLoading();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                hideLoading();

                // ApiErrorHandler takes the sns Response type, so only the error code is copied
                // across.
                com.quarero.carnet.m.main.sns.dao.api.bean.Response response1 = new com.quarero.carnet.m.main.sns.dao.api.bean.Response();
                response1.returnErrCode = response.returnErrCode;
                ApiErrorHandler.handle(ActivityVehicleList.this, response1, null);

            }

            @Override
            public void onSuccess(Response response, boolean isProcessed) {
                // The cast assumes the response type matches getVehicleList.
                onVehicleList((Response.GetVehicleList)response, isProcessed);
            }

            public void onVehicleList(Response.GetVehicleList response, boolean isProcessed) {
                vehicles.clear();
                if (response.vehicleList != null) {
                    vehicles.addAll(response.vehicleList);
                }

                // A new adapter is built on each load instead of notifying the old one, but it
                // wraps the same vehicles list. Each row shows carNo and city.
                BaseListAdapter adp = new BaseListAdapter<Response.Vehicle>(getApplicationContext(), vehicles, R.layout.list_item_vio) {
                    @Override
                    public void convert(ViewHolder holder, Response.Vehicle item) {
                        holder.setText(R.id.tvCarNo, item.carNo);
                        holder.setText(R.id.tvCarAddr, item.city);
                    }
                };

                listView.setAdapter(adp);
                hideLoading();
            }
        });
    }

    /**
     * The position is read when the dialog opens, but the vehicle is looked up only when the user
     * confirms.
     */
    private void showDeleteDialog(final int position) {
        // The field is final so both listeners can dismiss it directly. The DialogInterface they
        // receive is not used.
        final ConfirmDialog d = new ConfirmDialog(this);
        d.setup(null,
                "确定删除吗？",
                this.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        d.dismiss();
                    }
                },
                getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        d.dismiss();
                        // For example, position 2 removes whatever is third in vehicles at the
                        // moment OK is pressed.
                        removeVehicle(vehicles.get(position));

                    }
                });
        d.show();
    }


    /**
     * The server identifies the vehicle by carNo alone, together with the stored user token.
     */
    private void removeVehicle(final Response.Vehicle vehicle) {
        Request.RemoveVehicle request = new Request.RemoveVehicle();

        PreferenceHelper preference =  PreferenceHelper.getInstance(getApplicationContext());
        request.userToken = preference.getString(UserPrefKey.USER_TOKEN.toString());

        request.carNo = vehicle.carNo;

        ApiMainManager.getInstance().removeVehicle(request, new ApiCallback() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                hideLoading();

                com.quarero.carnet.m.main.sns.dao.api.bean.Response response1 = new com.quarero.carnet.m.main.sns.dao.api.bean.Response();
                response1.returnErrCode = response.returnErrCode;
                ApiErrorHandler.handle(ActivityVehicleList.this, response1, null);

            }

            @Override
            public void onSuccess(Response response, boolean isProcessed) {
                onRemoved((Response.RemoveVehicle)response, isProcessed);
            }

            // After a removal the list is fetched again rather than edited in place, so it always
            // matches the server.
            public void onRemoved(Response.RemoveVehicle response, boolean isProcessed) {
                hideLoading();
                loadVehicles();
            }
        });
    }

    /**
     * A new AsyncHttpClient is created for each query. The request is a GET to a URL built from
     * the vehicle's apiKey, carType and carNo.
     */
    private void queryViolation(final Response.Vehicle vehicle) {
        AsyncHttpClient client = new AsyncHttpClient();

        // The signature covers the encoded apiKey path, appid, cartype and carno, in that order.
        // Any change to the order or to the parameters changes what gets signed.
        String queryParams = "/" + UrlSigner.encode(vehicle.apiKey)
                + "?appid=" + UrlSigner.encode("YOUR_APP_ID")
                + "&cartype=" + UrlSigner.encode(vehicle.carType)
                + "&carno=" + UrlSigner.encode(vehicle.carNo);

        // The signature is computed over the encoded parameter string. The URL below carries the
        // raw values, and its path goes through signPath.
        String sign = UrlSigner.sign(queryParams);

        // The query keys follow the same order as queryParams, and sign is appended last.
        String url = UrlSigner.signPath("/" + vehicle.apiKey)
                + "?appid=YOUR_APP_ID"
                + "&cartype=" + vehicle.carType
                + "&carno=" + vehicle.carNo
                + "&sign=" + sign;

        // Shown before the request starts. Every failure overload and onSuccess hide it.
        showLoading(getString(R.string.query_ongoing));
        client.get(url, null, new JsonHttpResponseHandler(){

            // JsonHttpResponseHandler sends a failure to the overload that matches the body (text,
            // JSON array or JSON object), so each one hides the loading view.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                Log.e("xxx", "res : " + response.toString());
                // Gson maps the reply text onto VioResult. Below, only code and data are read from
                // it.
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<VioResult>(){}.getType();
                VioResult result =gson.fromJson(response.toString(), type);
                // Only code 0 opens the details. Any other code shows a generic retry message.
                if(result.code == 0) {
                    Intent i = new Intent(ActivityVehicleList.this, ActivityViolateInfo.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires Response.Vehicle to be Serializable.
                    bundle.putSerializable("vehicle", vehicle);
                    i.putExtras(bundle);
                    // The "violate" extra is attached only when there is data. ActivityViolateInfo
                    // treats a missing extra as zero violations.
                    if(result.data!=null && result.data.size()>0){
                        // Gson fills List fields with an ArrayList, so this cast holds as long as
                        // the elements are Parcelable.
                        i.putParcelableArrayListExtra("violate", (ArrayList<? extends Parcelable>) result.data);
                    }
                    startActivity(i);
                }else{
                    ToastUtil.show(ActivityVehicleList.this, "查询失败，请稍候再试!");
                }
            }
        });
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_violist);

        initTitleBar();

        setTopbarTitle(R.string.violation_query);
        showLeftButton();
        // A tap on this button is handled by onClickRightBtn below.
        showRightButtonBg(R.drawable.ic_add_selector);

        listView = (ListView) findViewById(R.id.lv_violist);
        // The activity itself handles both taps and long presses, through the two overrides below.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onClickRightBtn() {
        super.onClickRightBtn();
        // Started without asking for a result. A newly added vehicle appears through the reload in
        // onResume.
        startActivity(new Intent(this, QueryActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes vehicles directly. This works because the adapter was built over
        // this same list and this class adds no header views.
        queryViolation(vehicles.get(position));
    }

    /**
     * Returning true consumes the long press, so onItemClick does not also start a query.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        showDeleteDialog(position);
        return true;
    }

    /**
     * The list reloads on every resume, so vehicles added in QueryActivity appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadVehicles();
    }
}
