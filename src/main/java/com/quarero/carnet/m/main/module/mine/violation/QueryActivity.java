/*
 * Drives the violation-query screen: it gathers a plate number, vehicle size and city, shows only
 * the extra input rows the chosen city's parameter JSON asks for, and sends a signed HTTP query
 * for traffic violations. onCreate runs initViews, which also fills the form from a stored CarInfo
 * in edit mode, then showCityFields to shape the rows, then fillFromVehicle if a server vehicle
 * was passed in. A query click checks the inputs and rebuilds carInfo. In edit mode it hands the
 * record back to the caller. Otherwise queryViolations opens the results screen and saves or
 * updates the vehicle on the server, and both of those calls close this screen.
 */
package com.quarero.carnet.m.main.module.mine.violation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quarero.carnet.base.common.statistics.AnalyticsManager;
import com.quarero.carnet.base.common.statistics.StatisticsEvent;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.m.common.widget.dialog.AlertDialogBuilder;
import com.quarero.carnet.m.common.widget.loading.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.module.mine.violation.bean.VioResult;
import com.quarero.carnet.m.main.module.mine.violation.data.CarInfo;
import com.quarero.carnet.m.main.module.mine.violation.data.City;
import com.quarero.carnet.m.main.module.mine.violation.data.VechileDao;
import com.quarero.carnet.m.main.module.mine.violation.data.VechileType;
import com.quarero.carnet.m.main.module.mine.violation.utils.MaskTransformation;
import com.quarero.carnet.m.main.module.mine.violation.utils.NetworkUtils;
import com.quarero.carnet.m.main.module.mine.violation.utils.UrlSigner;
import com.quarero.carnet.m.main.sns.config.UserPrefKey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the click listener for the pickers, the query and delete buttons, and the help
 * buttons; onClick tells them apart by view identity or view id.
 */
public class QueryActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;

    private TextView provinceView;
    private TextView cityView;
    private TextView vechileSizeView;
    private TextView vechileTypeView;

    /**
     * Last type chosen in the vehicle-type picker; it supplies the logo and label shown in
     * vechileTypeView.
     */
    private VechileType vechileType;

    /**
     * Record being queried or edited. It comes from the intent in edit mode and is rebuilt from
     * the form on every valid query click, so later steps read the fresh values.
     */
    private CarInfo carInfo;

    private Button queryButton;

    private EditText vechileNoInput;

    private TextView titleBarText;

    private ViewGroup vechileIdGroup;
    private ViewGroup engineNoGroup;
    private ViewGroup ownerNameGroup;
    private ViewGroup ownerIdGroup;
    private ViewGroup certNoGroup;
    private ViewGroup userNameGroup;
    private ViewGroup userPwdGroup;

    private EditText vechileIdInput;
    private EditText engineNoInput;
    private EditText ownerNameInput;
    private EditText ownerIdInput;
    private EditText certNoInput;
    private EditText userNameInput;
    private EditText userPwdInput;

    private City city;

    /**
     * True when the intent carries a "vechile" extra; it switches the query button from running a
     * query to returning an edited record.
     */
    private boolean editMode;

    private ImageView deleteButton;
    /**
     * When false in edit mode, the old record is deleted by id before the edited copy is returned.
     */
    private boolean hasCityExtra;

    /**
     * Shared by both help dialogs; set only when the city parameters contain the Taizhou-specific
     * user name or password keys.
     */
    private String helpSiteName;
    private String helpUrl;

    private LoadingDialog loadingDialog;
    private List<CarInfo> carInfos = new ArrayList<CarInfo>();

    /**
     * Prepares one reusable input row: sets its label text and left icon and returns the row's
     * EditText so the caller can keep a direct reference.
     */
    private EditText bindInputRow(final ViewGroup parent,
                                  final int labelText, final int icon) {
        final TextView label = (TextView) parent.findViewById(R.id.input_title);
        label.setText(labelText);
        Drawable img = getResources().getDrawable(icon);

        // setCompoundDrawables draws nothing for a drawable with empty bounds, so the icon is
        // sized to its minimum width and height first.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        label.setCompoundDrawables(img, null, null, null);
        label.setCompoundDrawablePadding(Math.round(getResources()
                .getDimension(R.dimen.drawable_left_padding)));

        EditText editText = (EditText) parent
                .findViewById(R.id.input_content);
        // Plain text by default; the password row overrides this right after binding.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        return editText;
    }

    ToggleButton notifySwitch;
    /**
     * Vehicle passed in from the server list. When present, the plate fields are locked and a
     * successful query updates its notify flag instead of saving a new vehicle.
     */
    Response.Vehicle vehicle;

    /**
     * Two-digit size code sent with save requests and copied into the result vehicle; "01" for the
     * large-vehicle option, otherwise "02".
     */
    private String carType = "02";

    /**
     * Finds and wires every view, then loads the stored record in edit mode. Must run after
     * setContentView and before showCityFields, which uses the row groups bound here.
     */
    private void initViews() {
        // Edit mode is decided only by the presence of the "vechile" extra, not by its value.
        editMode = getIntent().hasExtra("vechile");
        hasCityExtra = getIntent().hasExtra("city");

        notifySwitch = (ToggleButton) findViewById(R.id.tbSwitch);

        titleBarText = (TextView) findViewById(R.id.title_bar_text);
        if (getIntent().hasExtra("title")) {
            titleBarText.setText(getIntent().getStringExtra("title"));
        } else {
            titleBarText.setText(R.string.violation_query);
        }

        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QueryActivity.this.finish();
            }
        });

        String[] vechileTypes = getResources().getStringArray(
                R.array.vechile_size_types);

        vechileSizeView = (TextView) findViewById(R.id.vechile_size_types);
        // Index 1 of the size array is the default option, matching the default carType of "02".
        vechileSizeView.setText(vechileTypes[1]);
        vechileSizeView.setOnClickListener(this);

        String[] provinceName = getResources().getStringArray(
                R.array.province_codes);

        provinceView = (TextView) findViewById(R.id.province_preffix);
        provinceView.setText(provinceName[0]);
        provinceView.setOnClickListener(this);

        ViewGroup queryLocation = (ViewGroup) findViewById(R.id.query_location);
        queryLocation.setOnClickListener(this);

        vechileNoInput = (EditText) findViewById(R.id.vechile_no_input);

        // Accepts only ASCII letters and digits; the input type asks the keyboard for capitals,
        // and the text is upper-cased again when the plate is composed.
        vechileNoInput.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {

                return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            }
        });
        // MaskTransformation changes only how the plate text is displayed; getText still returns
        // what was typed.
        vechileNoInput.setTransformationMethod(new MaskTransformation());

        cityView = (TextView) queryLocation.findViewById(R.id.query_locations);

        ViewGroup queryVechileTypes = (ViewGroup) findViewById(R.id.vechile_types);
        vechileTypeView = (TextView) queryVechileTypes
                .findViewById(R.id.vechile_types_input);
        queryVechileTypes.setOnClickListener(this);

        queryButton = (Button) findViewById(R.id.excute_query);
        queryButton.setOnClickListener(this);

        vechileIdGroup = (ViewGroup) findViewById(R.id.query_vechile_id);
        vechileIdInput = bindInputRow(vechileIdGroup, R.string.vechile_id,
                R.drawable.ic_car_id);

        engineNoGroup = (ViewGroup) findViewById(R.id.vechile_engine_no);
        engineNoInput = bindInputRow(engineNoGroup, R.string.engine_no,
                R.drawable.ic_engine_no);

        ownerNameGroup = (ViewGroup) findViewById(R.id.vechile_owner_name);
        ownerNameInput = bindInputRow(ownerNameGroup, R.string.owner_name,
                R.drawable.ic_user_name);

        ownerIdGroup = (ViewGroup) findViewById(R.id.vechile_owner_id);
        ownerIdInput = bindInputRow(ownerIdGroup, R.string.owner_id,
                R.drawable.ic_user_id);

        certNoGroup = (ViewGroup) findViewById(R.id.vechile_cert_no);
        certNoInput = bindInputRow(certNoGroup, R.string.register_cert_no,
                R.drawable.ic_cert_id);

        userNameGroup = (ViewGroup) findViewById(R.id.query_user_name);
        userNameInput = bindInputRow(userNameGroup, R.string.login_name,
                R.drawable.ic_user_name);

        userPwdGroup = (ViewGroup) findViewById(R.id.query_user_pwd);
        userPwdInput = bindInputRow(userPwdGroup, R.string.login_password,
                R.drawable.ic_user_pwd);
        userPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Loads the stored record. The first character of carNo is the province prefix and the
        // rest is the number; for example carType "02" gives "2", then 2 − 1 = 1, so size option
        // index 1 is shown.
        if (editMode) {
            carInfo = (CarInfo) getIntent().getSerializableExtra("vechile");
            city = (City) getIntent().getSerializableExtra("city");
            provinceView.setText(carInfo.carNo.substring(0, 1));
            vechileNoInput.setText(carInfo.carNo.substring(1));
            vechileSizeView.setText(getResources().getStringArray(
                    R.array.vechile_size_types)[Integer.valueOf(carInfo.carType
                    .substring(1, 2)) - 1]);
            cityView.setText(carInfo.cityName);
            vechileTypeView.setText(carInfo.typeName);
            loadLogo(vechileTypeView, carInfo.logoUrl);
            showCarFields();
        }

        // Only stored records can be deleted, so the title-bar delete action appears just in edit
        // mode.
        if (editMode) {
            deleteButton = (ImageView) findViewById(R.id.action_extension);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.common_delete));
            deleteButton.setOnClickListener(this);
        }
    }

    /**
     * Shows the rows a stored record needs and fills them with its saved values. Every row is
     * hidden first, so rows whose keys are missing stay hidden.
     */
    private void showCarFields() {
        vechileIdGroup.setVisibility(View.GONE);
        engineNoGroup.setVisibility(View.GONE);
        ownerNameGroup.setVisibility(View.GONE);
        ownerIdGroup.setVisibility(View.GONE);
        certNoGroup.setVisibility(View.GONE);
        userNameGroup.setVisibility(View.GONE);
        userPwdGroup.setVisibility(View.GONE);

        // Keys present in the record's own params JSON decide which rows show, and their string
        // values become the input text.
        try {
            JSONObject params = new JSONObject(carInfo.params);
            if (params.has("vcode")) {
                vechileIdGroup.setVisibility(View.VISIBLE);
                vechileIdInput
                        .setText(params.getString("vcode"));
            }

            if (params.has("ecode")) {
                engineNoGroup.setVisibility(View.VISIBLE);
                engineNoInput
                        .setText(params.getString("ecode"));
            }

            if (params.has("owner")) {
                ownerNameGroup.setVisibility(View.VISIBLE);
                ownerNameInput
                        .setText(params.getString("owner"));
            }

            if (params.has("idnum")) {
                ownerIdGroup.setVisibility(View.VISIBLE);
                ownerIdInput
                        .setText(params.getString("idnum"));
            }

            if (params.has("regcertcode")) {
                certNoGroup.setVisibility(View.VISIBLE);
                certNoInput
                        .setText(params.getString("regcertcode"));
            }
            // The user name and password rows are shown according to the city's parameter keys,
            // but their text comes from the record's params, with an empty string when the record
            // lacks the key.
            if (city != null) {
                JSONObject param = new JSONObject(city.params);
                if (param.has("uname")) {
                    userNameGroup.setVisibility(View.VISIBLE);
                    String value = params.has("uname") ? params.getString("uname") : "";
                    userNameInput.setText(value);

                }
                // Taizhou variant: the row is relabelled, the help target is set, and the help
                // button gets this activity as its listener so onClick can offer the registration
                // site.
                if (param.has("taizhouuname")) {
                    userNameGroup.setVisibility(View.VISIBLE);
                    TextView label = (TextView) userNameGroup
                            .findViewById(R.id.input_title);
                    helpSiteName = "泰州交管局官网";
                    helpUrl = "http://jdc.tzjgw.com:8083/Reg.aspx";
                    label.setText("泰州官网账号");

                    (userNameGroup.findViewById(R.id.btn_uname_help))
                            .setOnClickListener(this);
                }

                if (param.has("pwd")) {
                    userPwdGroup.setVisibility(View.VISIBLE);
                    String value = params.has("pwd") ? params.getString("pwd") : "";
                    userPwdInput.setText(value);

                }
                if (param.has("taizhoupwd")) {
                    userPwdGroup.setVisibility(View.VISIBLE);
                    TextView label = (TextView) userPwdGroup
                            .findViewById(R.id.input_title);
                    label.setText("泰州官网密码");
                    helpUrl = "http://jdc.tzjgw.com:8083/Reg.aspx";
                    helpSiteName = "泰州交管局官网";
                    (userPwdGroup.findViewById(R.id.btn_pwd_help))
                            .setOnClickListener(this);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the extra input rows for the currently chosen city. Each key in city.params holds
     * an integer length rule that setInputHint turns into a length filter and hint. Does nothing
     * when no city is set, which keeps the form from being cleared before one is picked.
     */
    private void showCityFields() {
        if (city != null) {
            cityView.setText(city.name);
            vechileIdGroup.setVisibility(View.GONE);
            engineNoGroup.setVisibility(View.GONE);
            ownerNameGroup.setVisibility(View.GONE);
            ownerIdGroup.setVisibility(View.GONE);
            certNoGroup.setVisibility(View.GONE);
            userNameGroup.setVisibility(View.GONE);
            userPwdGroup.setVisibility(View.GONE);
            // getInt throws when a value is not numeric; the exception ends the checks, so rows
            // after the failing key stay hidden.
            try {
                JSONObject params = new JSONObject(city.params);
                if (params.has("vcode")) {
                    vechileIdGroup.setVisibility(View.VISIBLE);
                    // For example "vcode": -6 shows the vehicle-id row with a six-character limit
                    // and a hint asking for the trailing six characters.
                    setInputHint(vechileIdInput,
                            R.string.input_tip_vechile_id,
                            params.getInt("vcode"));
                }

                if (params.has("ecode")) {
                    engineNoGroup.setVisibility(View.VISIBLE);
                    setInputHint(engineNoInput, R.string.input_tip_engine_no,
                            params.getInt("ecode"));
                }

                if (params.has("owner")) {
                    ownerNameGroup.setVisibility(View.VISIBLE);
                    setInputHint(ownerNameInput,
                            R.string.input_tip_owner_name,
                            params.getInt("owner"));
                }

                if (params.has("idnum")) {
                    ownerIdGroup.setVisibility(View.VISIBLE);
                    setInputHint(ownerIdInput,
                            R.string.input_tip_owner_id,
                            params.getInt("idnum"));
                }

                if (params.has("regcertcode")) {
                    certNoGroup.setVisibility(View.VISIBLE);
                    setInputHint(certNoInput,
                            R.string.input_tip_register_cert_no,
                            params.getInt("regcertcode"));
                }

                // The Taizhou keys are checked before the plain ones, so when both exist the plain
                // key's length rule replaces the zero rule set by the Taizhou branch.
                if (city != null) {
                    JSONObject param = new JSONObject(city.params);
                    if (param.has("taizhouuname")) {
                        userNameGroup.setVisibility(View.VISIBLE);
                        setInputHint(userNameInput,
                                R.string.input_tip_user_name, 0);

                        TextView label = (TextView) userNameGroup
                                .findViewById(R.id.input_title);
                        helpSiteName = "泰州交管局官网";
                        helpUrl = "http://jdc.tzjgw.com:8083/Reg.aspx";
                        label.setText("泰州官网账号");

                        (userNameGroup.findViewById(R.id.btn_uname_help))
                                .setOnClickListener(this);
                    }

                    // The plain user name key keeps the default label but takes its length rule
                    // from the city params.
                    if (param.has("uname")) {
                        userNameGroup.setVisibility(View.VISIBLE);
                        setInputHint(userNameInput,
                                R.string.input_tip_user_name,
                                param.getInt("uname"));

                    }
                    if (param.has("taizhoupwd")) {
                        userPwdGroup.setVisibility(View.VISIBLE);
                        setInputHint(userPwdInput, R.string.input_tip_user_pwd,
                                0);

                        TextView label = (TextView) userPwdGroup
                                .findViewById(R.id.input_title);
                        label.setText("泰州官网密码");
                        helpUrl = "http://jdc.tzjgw.com:8083/Reg.aspx";
                        helpSiteName = "泰州交管局官网";
                        (userPwdGroup.findViewById(R.id.btn_pwd_help))
                                .setOnClickListener(this);
                    }

                    if (param.has("pwd")) {
                        userPwdGroup.setVisibility(View.VISIBLE);
                        setInputHint(userPwdInput, R.string.input_tip_user_pwd,
                                param.getInt("pwd"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a server-side vehicle into the form and locks the plate fields, since the vehicle is
     * identified by its plate and only its notify flag is updated later.
     */
    private void fillFromVehicle() {
        if (vehicle != null) {

            provinceView.setText(vehicle.carNo.substring(0, 1));
            vechileNoInput.setText(vehicle.carNo.substring(1, vehicle.carNo.length()));
            String[] vechileTypes = getResources().getStringArray(
                    R.array.vechile_size_types);
            String vechileType = vechileTypes[1];

            // Only "01" selects the first size option and sets carType; any other code shows
            // option index 1 and leaves carType at its current value.
            if ("01".equals(vehicle.carType)) {
                vechileType = vechileTypes[0];
                carType = "01";
            } else {
                vechileType = vechileTypes[1];
            }
            vechileSizeView.setText(vechileType);
            this.vechileIdInput.setText(vehicle.classno);
            this.engineNoInput.setText(vehicle.engineno);
            notifySwitch.setChecked("Y".equals(vehicle.isNotify));
            // Province, number and size are disabled so the query keeps the passed-in vehicle's
            // plate.
            provinceView.setEnabled(false);
            vechileNoInput.setEnabled(false);
            vechileSizeView.setEnabled(false);
        }
    }

    /**
     * Sends the violation query for carInfo and, on a zero result code, opens the results screen
     * and saves or updates the vehicle on the server. Requires carInfo to have been rebuilt by the
     * query click just before.
     */
    private void queryViolations() {
        AsyncHttpClient client = new AsyncHttpClient();

        // The signature is computed over the encoded query, which is also what the request carries
        String signStr = UrlSigner.sign("/" + UrlSigner.encode(carInfo.apiKey)
                + "?appid=" + UrlSigner.encode("YOUR_APP_ID") + "&cartype="
                + UrlSigner.encode(carInfo.carType) + "&carno="
                + UrlSigner.encode(carInfo.carNo) + composeJsonParam(carInfo.params, true));

        Log.i("QueryActivity", "signStr:" + signStr);

        // The URL repeats the signed path and query string, with the encoded signature appended as
        // the last "sign" parameter.
        String url = UrlSigner.buildUrl("/" + UrlSigner.encode(carInfo.apiKey))
                + "?appid=YOUR_APP_ID&cartype=" + UrlSigner.encode(carInfo.carType) + "&carno="
                + UrlSigner.encode(carInfo.carNo) + composeJsonParam(carInfo.params, true) + "&sign="
                + UrlSigner.encode(signStr);
        Log.i("QueryActivity", "request--------:" + System.currentTimeMillis());
        showLoading(getString(R.string.query_ongoing));
        // Each failure overload only hides the loading dialog, so the form stays open for another
        // try.
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoading();
            }

            // The body is mapped to VioResult with Gson. Code 0 means success; any other code only
            // shows a failure toast.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dismissLoading();
                Log.e("xxx", "res : " + response.toString());
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<VioResult>() {
                }.getType();
                VioResult result = gson.fromJson(response.toString(), type);
                if (result.code == 0) {
                    Intent intent = new Intent(QueryActivity.this, ActivityViolateInfo.class);
                    Response.Vehicle vehicle = new Response.Vehicle();
                    vehicle.carNo = carInfo.carNo;
                    // This uses the carType field, not carInfo.carType, which went into the query
                    // URL. The field is set by the size picker or a passed-in vehicle and starts
                    // as "02".
                    vehicle.carType = carType;
                    vehicle.city = carInfo.cityName;
                    vehicle.isNotify = notifySwitch.isChecked() ? "Y" : "N";
                    vehicle.apiKey = carInfo.apiKey;
                    vehicle.classno = vechileIdInput.getText().toString();
                    vehicle.engineno = engineNoInput.getText().toString();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("vehicle", vehicle);
                    intent.putExtras(bundle);
                    // The violation list is attached only when non-empty, so the results screen
                    // must cope with a missing "violate" extra.
                    if (result.data != null && result.data.size() > 0) {
                        intent.putParcelableArrayListExtra("violate", (ArrayList<? extends Parcelable>) result.data);
                    }

                    startActivity(intent);
                    // Checks the field, not the local vehicle just built, to choose between
                    // updating an existing vehicle's notify flag and saving a new one.
                    if (QueryActivity.this.vehicle != null) {
                        updateVehicleNotify();
                    } else {
                        saveVehicle();
                    }
                } else {
                    ToastUtil.show(QueryActivity.this, "查询失败，请稍候再试!");
                }
            }
        });

    }

    /**
     * Registers the queried vehicle with the server under the stored user token. Success and
     * failure both finish this screen, and failure is only logged.
     */
    private void saveVehicle() {
        Request.SaveVehicle saveRequest = new Request.SaveVehicle();
        saveRequest.userToken = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
        saveRequest.apiKey = carInfo.apiKey;
        saveRequest.carNo = carInfo.carNo;
        saveRequest.carType = carType;
        saveRequest.city = carInfo.cityName;
        saveRequest.classno = vechileIdInput.getText().toString();
        saveRequest.engineno = engineNoInput.getText().toString();
        saveRequest.isNotify = notifySwitch.isChecked() ? "Y" : "N";
        // The callback runs after startActivity, so this screen closes behind the results screen
        // once the server answers.
        ApiMainManager.getInstance().saveVehicle(saveRequest, new ApiCallback<Response.SaveVehicle>() {
            @Override
            public void onSuccess(Response.SaveVehicle response, boolean isEmpty) {
                Log.e("xxx", "保存车辆成功");
                finish();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                Log.e("xxx", "失败:" + response.returnErrMsg);
                finish();
            }
        });
    }

    /**
     * Sends only the plate, city, API key and notify flag for an existing vehicle; the size and
     * identification numbers are not sent. Like saveVehicle, it closes the screen on both success
     * and failure.
     */
    private void updateVehicleNotify() {
        Request.UpdateVehicleIsNotify updateRequest = new Request.UpdateVehicleIsNotify();
        updateRequest.userToken = PreferenceHelper.getInstance(getApplicationContext()).getString(UserPrefKey.USER_TOKEN.toString());
        updateRequest.apiKey = carInfo.apiKey;
        updateRequest.carNo = carInfo.carNo;
        updateRequest.city = carInfo.cityName;
        updateRequest.isNotify = notifySwitch.isChecked() ? "Y" : "N";
        ApiMainManager.getInstance().updateVehicleIsNotify(updateRequest, new ApiCallback<Response.UpdateVehicleIsNotify>() {
            @Override
            public void onSuccess(Response.UpdateVehicleIsNotify response, boolean isEmpty) {
                Log.e("xxx", "修改车辆成功");
                finish();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                Log.e("xxx", "修改失败:" + response.returnErrMsg);
                finish();
            }
        });
    }

    /**
     * True only when the plate number and city label are non-empty after trimming and every
     * visible extra row has text. Hidden rows are ignored, so the result depends on the last call
     * to showCarFields or showCityFields.
     */
    private boolean checkInputs() {
        return !(vechileNoInput.getText().toString().trim().length() == 0
                || cityView.getText().toString().trim().length() == 0
                || (vechileIdGroup.getVisibility() == View.VISIBLE && vechileIdInput
                .getText().toString().trim().length() == 0)
                || (engineNoGroup.getVisibility() == View.VISIBLE && engineNoInput
                .getText().toString().trim().length() == 0)
                || (ownerNameGroup.getVisibility() == View.VISIBLE && ownerNameInput
                .getText().toString().trim().length() == 0)
                || (ownerIdGroup.getVisibility() == View.VISIBLE && ownerIdInput
                .getText().toString().trim().length() == 0)
                || (certNoGroup.getVisibility() == View.VISIBLE && certNoInput
                .getText().toString().trim().length() == 0)
                || (userNameGroup.getVisibility() == View.VISIBLE && userNameInput
                .getText().toString().trim().length() == 0)
                || (userPwdGroup.getVisibility() == View.VISIBLE && userPwdInput
                .getText().toString().trim().length() == 0));
    }

    /**
     * Handles the city picker (100), the vehicle-type picker (101) and request 102. A cancelled
     * result leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A new city replaces the rows and hints through showCityFields; text already
                // typed into the inputs is kept.
                city = (City) data.getSerializableExtra("city");
                showCityFields();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                vechileType = (VechileType) data
                        .getSerializableExtra("vechileType");
                vechileTypeView.setText(vechileType.name);
                loadLogo(vechileTypeView, vechileType.logoUrl);

                // In edit mode the new logo is stored on the record so the edited record returned
                // to the caller carries it.
                if (carInfo != null) {
                    carInfo.logoUrl = vechileType.logoUrl;
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // Without the "new_violaton_query" extra the vehicle list is opened; with it, the
                // caller gets RESULT_OK. Either way this screen closes.
                if (!getIntent().hasExtra("new_violaton_query")) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            VechileListActivity.class);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK);
                }

                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns each key of a JSON object into "&key=value" and joins them, optionally URL-encoding
     * the values but never the keys. For example {"vcode":"12"} gives "&vcode=12". Invalid JSON
     * gives whatever was built before the error, which is an empty string if parsing fails.
     */
    private String composeJsonParam(String json, boolean encode) {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                str += "&" + key + "=" + (encode ? UrlSigner.encode(jsonObject.getString(key)) : jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Builds the query parameters from the form. Keys are taken from the record's own params when
     * isLocalVechile is true, otherwise from the chosen city. Each present key maps to its trimmed
     * input text, and the Taizhou keys are sent under the plain names "uname" and "pwd".
     */
    private JSONObject buildJsonParam(boolean isLocalVechile) {
        JSONObject param = new JSONObject();
        try {
            // The click handler passes city == null, so a stored record without a newly picked
            // city reuses its own parameter keys.
            JSONObject cityParam = new JSONObject(isLocalVechile ? carInfo.params : city.params);

            if (cityParam.has("vcode"))
                param.put("vcode", vechileIdInput.getText().toString().trim());

            if (cityParam.has("ecode"))
                param.put("ecode", engineNoInput.getText().toString().trim());

            if (cityParam.has("owner"))
                param.put("owner", ownerNameInput.getText().toString().trim());

            if (cityParam.has("idnum"))
                param.put("idnum", ownerIdInput.getText().toString().trim());

            if (cityParam.has("regcertcode"))
                param.put("regcertcode", certNoInput.getText().toString().trim());

            // Either spelling of the key sends the same row's text, so the request always uses the
            // plain parameter name.
            if (cityParam.has("uname") || cityParam.has("taizhouuname"))
                param.put("uname", userNameInput.getText().toString().trim());

            if (cityParam.has("pwd") || cityParam.has("taizhoupwd"))
                param.put("pwd", userPwdInput.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    // A positive length asks for the leading characters, a negative one for the trailing ones
    private void setInputHint(EditText input, int info, int maxLength) {
        // For example maxLength -4 limits input to four characters and appends the suffix hint
        // with 4; a value of 0 adds no hint text and limits input to 20 characters.
        String hint = getString(info);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    Math.abs(maxLength))});
            hint = hint
                    + getString(R.string.input_tip_preffix_bit,
                    Math.abs(maxLength));
        } else if (maxLength < 0) {
            // The negative rule mirrors the positive one, using the suffix wording instead of the
            // prefix wording.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    Math.abs(maxLength))});
            hint = hint
                    + getString(R.string.input_tip_suffix_bit,
                    Math.abs(maxLength));

        } else {
            // Zero means the city gives no length rule, so a general limit of 20 characters
            // applies.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        input.setHint(hint);
    }

    /**
     * Loads a logo asynchronously. On completion it is drawn left of the vehicle-type label with
     * the arrow on the right; on failure or cancel the label keeps its current drawables.
     */
    private void loadLogo(final TextView tv, String icon) {
        ImageLoader.getInstance().loadImage(icon, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // The loaded bitmap is scaled by its bounds to the fixed width and height
                // dimensions, while the arrow keeps its natural size.
                Drawable drawable = new BitmapDrawable(loadedImage);
                Drawable arrow = getResources().getDrawable(
                        R.drawable.arrow_more);
                drawable.setBounds(
                        0,
                        0,
                        (int) getResources().getDimension(
                                R.dimen.drawable_img_width),
                        (int) getResources().getDimension(
                                R.dimen.drawable_img_height));
                arrow.setBounds(0, 0, arrow.getMinimumWidth(),
                        arrow.getMinimumHeight());
                vechileTypeView.setCompoundDrawablePadding(Math
                        .round(getResources().getDimension(
                                R.dimen.drawable_left_padding)));
                vechileTypeView.setCompoundDrawables(drawable, null, arrow,
                        null);
            }
        });
    }

    /**
     * Dispatches every click this activity listens for. Picker, delete and query buttons are
     * matched by field identity; the location row, type row and help buttons by view id.
     */
    @Override
    public void onClick(View v) {
        // The picker opens at the index of the currently shown option, falling back to 0 if the
        // text is not in the array.
        if (v == vechileSizeView) {
            new OptionPickerDialog(this, R.string.vechile_size_type,
                    indexOfSizeType(vechileSizeView.getText().toString()),
                    new OptionPickerDialog.OnOptionSelectedListener() {
                        @Override
                        public void onSelected(String option) {
                            vechileSizeView.setText(option);
                            // Only the large-vehicle option sets "01"; every other option resets
                            // carType to "02".
                            if ("大型汽车".equals(option)) {
                                carType = "01";
                            } else {
                                carType = "02";
                            }
                        }
                    }, getResources().getStringArray(R.array.vechile_size_types),
                    1,
                    R.layout.vechile_size_type_item,
                    R.drawable.shape_rectangle,
                    R.drawable.shape_rectangle_selected).show();
        } else if (v == provinceView) {
            // The province picker only changes the prefix text; it is checked later when a query
            // is made.
            new OptionPickerDialog(
                    this,
                    R.string.vechile_location,
                    indexOfProvince(provinceView.getText().toString()),
                    new OptionPickerDialog.OnOptionSelectedListener() {
                        @Override
                        public void onSelected(String option) {
                            provinceView.setText(option);
                        }
                    },
                    getResources().getStringArray(R.array.province_codes),
                    8,
                    R.layout.province_preffix_list_item,
                    R.drawable.province_preffix_item_bg,
                    R.drawable.province_preffix_item_focused_bg).show();
        } else if (v == deleteButton) {
            // Deletion asks first. Confirming removes the stored record and returns it to the
            // caller under "delete" before closing.
            AlertDialogBuilder
                    .create(this,
                            R.string.dialog_title,
                            getString(R.string.vechile_delete_vechile,
                                    carInfo.carNo),
                            getString(R.string.common_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.common_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    new VechileDao(QueryActivity.this)
                                            .delete(carInfo);
                                    setResult(
                                            RESULT_OK,
                                            new Intent().putExtra("delete",
                                                    carInfo));
                                    dialog.dismiss();
                                    QueryActivity.this.finish();
                                }

                            }).show();
        } else if (v == queryButton) {

            // A missing network only shows a toast; no inputs are checked and nothing is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_check_tip, Toast.LENGTH_SHORT)
                        .show();
            } else {
                JSONObject param;
                // Empty required fields are reported before the plate prefix is checked, which
                // also guarantees the number has at least one character for charAt(0).
                if (!checkInputs()) {
                    Toast.makeText(getApplicationContext(),
                            R.string.invalid_input_check_tip,
                            Toast.LENGTH_SHORT).show();
                } else if (!UrlSigner.isValidCarNoPrefix(vechileNoInput.getText()
                        .toString().toUpperCase(Locale.ENGLISH).charAt(0))) {
                    // The first character of the upper-cased plate number is checked by
                    // UrlSigner.isValidCarNoPrefix before any record is built.
                    Toast.makeText(getApplicationContext(),
                            R.string.invalid_vechile_no, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    param = buildJsonParam(city == null);
                    // In edit mode no query is sent; the edited record is rebuilt and returned to
                    // the caller, which then owns saving it.
                    if (editMode) {
                        if (!hasCityExtra) {
                            new VechileDao(this).deleteById(carInfo.id);
                        }
                        // The size code is the option index plus one, zero-padded: index 1 gives
                        // "02". The plate is the prefix plus the trimmed, upper-cased number, for
                        // example prefix plus "ab123" gives prefix plus "AB123". Without a new
                        // city, the old API key and city parameters are kept.
                        carInfo = new CarInfo(
                                carInfo.id,
                                String.format(
                                        "%02d",
                                        indexOfSizeType(vechileSizeView.getText()
                                                .toString()) + 1),
                                provinceView.getText().toString()
                                        + vechileNoInput.getText().toString()
                                        .trim()
                                        .toUpperCase(Locale.ENGLISH),
                                city == null ? carInfo.apiKey : city.apiKey,
                                city == null ? carInfo.cityParams : city.params, param
                                .toString(), "0-0-0", cityView.getText()
                                .toString(), carInfo.createTime);
                        setResult(RESULT_OK,
                                new Intent().putExtra("vechile", carInfo));
                        finish();
                    } else {
                        // A new record uses id -1 and the current time; city.apiKey is read here,
                        // and checkInputs has already required a city label, which this class
                        // fills when a city is picked.
                        carInfo = new CarInfo(
                                -1,
                                String.format(
                                        "%02d",
                                        indexOfSizeType(vechileSizeView
                                                .getText().toString()) + 1),
                                provinceView.getText().toString()
                                        + vechileNoInput.getText().toString()
                                        .trim()
                                        .toUpperCase(Locale.ENGLISH),
                                city.apiKey,
                                city.params,
                                param.toString(),
                                "0-0-0",
                                cityView.getText().toString(),
                                System.currentTimeMillis()
                        );
                        // carInfo must be assigned before this call, since queryViolations reads
                        // its API key, type, plate and params.
                        queryViolations();
                    }
                }
            }
        } else if (v.getId() == R.id.query_location) {
            // The city and vehicle-type pickers load their lists remotely, so they open only with
            // a network and return through onActivityResult.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_check_tip, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        SelectCityActivity.class);
                startActivityForResult(intent, 100);
            }
        } else if (v.getId() == R.id.vechile_types) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_check_tip, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        SelectVechileTypeActivity.class);
                startActivityForResult(intent, 101);
            }
        } else if (v.getId() == R.id.btn_uname_help) {
            // Both help dialogs open helpUrl in a browser on confirm, so they rely on
            // showCarFields or showCityFields having set the Taizhou help target first.
            AlertDialogBuilder.create(this, helpSiteName + "账号", "请输入"
                            + helpSiteName + "账号，是否前往注册?",
                    getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.common_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // helpUrl is set only by the Taizhou branches, which also register
                            // this button's listener, so the button reaches here only after it is
                            // assigned.
                            Uri uri = Uri.parse(helpUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();
        } else if (v.getId() == R.id.btn_pwd_help) {
            AlertDialogBuilder.create(this, R.string.dialog_title,
                    "请输入" + helpSiteName + "密码，是否前往注册?",
                    getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.common_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(helpUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Builds the screen in a fixed order: views first, then city rows, then a passed-in server
     * vehicle, so the vehicle's values are written last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query);
        initViews();
        // In edit mode this runs after showCarFields and re-decides row visibility from the city
        // parameters, keeping the texts already loaded.
        showCityFields();

        // A "vehicle" extra comes from the server list, unlike the "vechile" extra that turns on
        // edit mode.
        vehicle = (Response.Vehicle) getIntent().getSerializableExtra("vehicle");

        if (vehicle != null) {
            fillFromVehicle();
        }

        // Entry and exit analytics events are paired in onCreate and onDestroy.
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.PECCANCYINQUIRY_IN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.PECCANCYINQUIRY_OUT);
    }

    /**
     * Maps a displayed size label to its array index, returning 0 when the label is not found; the
     * query click adds 1 to form the type code.
     */
    private int indexOfSizeType(String key) {
        String[] sizeTypes = getResources().getStringArray(
                R.array.vechile_size_types);
        for (int i = 0; i < sizeTypes.length; i++) {
            if (sizeTypes[i].equals(key)) {
                return i;
            }
        }
        // Returning 0 means an unknown label is treated as the first size option.
        return 0;
    }

    private int indexOfProvince(String key) {
        String[] province = getResources().getStringArray(R.array.province_codes);
        for (int i = 0; i < province.length; i++) {
            if (province[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Posts to the UI thread because it is called from the HTTP callbacks; the null check covers a
     * dismiss that arrives before any dialog was created.
     */
    public void dismissLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference, so dismissLoading hides
     * only the most recent one.
     */
    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(QueryActivity.this, msg, false);
                loadingDialog.show();
            }
        });
    }
}
