/*
 * Reports this install to two server endpoints once network events arrive: a plugin sign-in and a
 * tachograph sign-in. Each is sent as a JSON POST through OKHttpUtil. The single instance, created
 * by init, observes NetworkMgr; each update with action 0 or 1 uses up one of five retries and
 * tries both sign-ins that are not yet done. A sign-in counts as done on any HTTP response, or on
 * a failure once the retries are used up. When both are done, lazyRelease stops observing network
 * changes.
 */
package com.quarero.lib.dr.res;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.network.NetworkMgr;
import com.quarero.carnet.util.MobileInfoUtil;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.lib.dr.res.utils.OKHttpUtil;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignInManager implements NetworkMgr.INetworkObserver {
    /**
     * Current instance: init replaces it and unInit clears it, both synchronized on the class.
     */
    private static SignInManager signInManager;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Both URLs are fixed when the class loads, from the hosts TimaConfig returns at that time.
     */
    private static final String URL_FOR_PLUGIN = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/signIn4Plugin";
    private static final String URL_FOR_TACHOGRAPH = TimaConfig.hosts().HOST_DOMAIN_TG2 + "/carNet/sc/tg/signIn4Tachograph";

    private Gson mGson = new Gson();

    private Context mContext;
    /**
     * When true, the tachograph sign-in is never sent.
     */
    public boolean ENABLE_4G;
    public String APP_ID;

    /**
     * Done flags set in the OkHttp callbacks and read on the next trigger. Once a flag is true,
     * that sign-in is not sent again by this instance.
     */
    private boolean isSignIn4Plugin = false;
    private boolean isSignIn4Tachograph = false;
    /**
     * Triggers left before a failure is taken as final. After the fifth trigger it is 0, so a
     * request that fails from then on sets its done flag.
     */
    private int retryCount = 5;

    public static class PluginInfo {
        public String deviceSeriesNo;
        public String pluginType;
        // 当前插件版本号
        public String pluginVersion;
        public String manufacturer;
        public String icChip;
        public String solutionProvider;
    }

    /**
     * Body of the plugin request: a list wrapper that signIn4Plugin fills with one entry.
     */
    public static class PluginList {
        public List<PluginInfo> plugDtoList;
    }

    /**
     * Body of the tachograph request. Gson's default settings omit null fields, so latitude and
     * longitude are absent when no location is known.
     */
    public static class TachographInfo {
        public String deviceSeriesNo;
        public String tag;
        // 当前插件版本号
        public String apkVersion;
        public String firmwareVersion;
        // 当前定位
        public String latitude;
        public String longitude;
        public String firmwareModel;
        public String imei;
        public String imsi;
        public String dealer;
        public String icChip;
        public String solutionProvider;
        public String manufacturer;
        public String osType;
    }

    private SignInManager(Context context, boolean enable4G, String appId) {
        this.mContext = context;
        this.ENABLE_4G = enable4G;
        this.APP_ID = appId;
    }

    /**
     * Removes any earlier instance from NetworkMgr before registering the new one, so repeated
     * init calls leave one registered observer.
     */
    public synchronized static void init(Context context, boolean enable4G, String appId) {
        if (signInManager != null) {
            NetworkMgr.getInstance().deleteObserver(signInManager);
            signInManager = null;
        }
        signInManager = new SignInManager(context, enable4G,appId);
        NetworkMgr.getInstance().addObserver(signInManager);
    }

    public synchronized static void unInit() {
        if (signInManager != null) {
            NetworkMgr.getInstance().deleteObserver(signInManager);
        }
        signInManager = null;
    }

    /**
     * Stops observing only when both sign-ins are done. The singleton reference is kept, so unInit
     * still runs its removal.
     */
    private void lazyRelease() {
        if (isSignIn4Plugin && isSignIn4Tachograph) NetworkMgr.getInstance().deleteObserver(SignInManager.this);
    }

    /**
     * Only actions 0 and 1 start an attempt; every other action is ignored.
     */
    @Override
    public void update(int action) {
        switch (action) {
            case 0:
            case 1:
                trySigin4All();
                break;
            default:
                break;
        }
    }

    /**
     * Decrements before trying, so the count tracks triggers, not requests: one trigger that sends
     * both requests costs one retry.
     */
    private void trySigin4All() {
        retryCount--;
        signIn4Plugin();
        signIn4Tachograph();
    }

    private void doSignIn4Plugin(PluginList info) {
        // prepare json request body
        String json = mGson.toJson(info, PluginList.class);

        RequestBody reqBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        Request request = new Request.Builder()
                .url(URL_FOR_PLUGIN)
                .post(reqBody)
                .build();

        OKHttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException ex) {
                ex.printStackTrace();
                // A failure with retries left changes no state, so the next qualifying network
                // event sends the request again.
                if (retryCount <= 0) {
                    isSignIn4Plugin = true;
                    lazyRelease();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d("SignInManager", "doSignIn4Plugin:" + response);
                // Any response ends plugin sign-in, whatever its HTTP status.
                isSignIn4Plugin = true;
                lazyRelease();
            }
        });
    }

    private void doSignIn4Tachograph(TachographInfo info) {
        Request request;
        // prepare json request body
        String json = mGson.toJson(info, TachographInfo.class);

        RequestBody reqBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        request = new Request.Builder()
                .url(URL_FOR_TACHOGRAPH)
                .post(reqBody)
                .build();

        OKHttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException ex) {
                ex.printStackTrace();
                if (retryCount <= 0) {
                    isSignIn4Tachograph = true;
                    lazyRelease();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d("SignInManager", "doSignIn4Tachograph:" + response);
                isSignIn4Tachograph = true;
                lazyRelease();
            }
        });
    }

    private void signIn4Plugin() {
        if (isSignIn4Plugin) {
            return;
        }

        final PluginInfo dto = new PluginInfo();
        dto.deviceSeriesNo = MobileInfoUtil.getDeviceSeriesNo(mContext);
        dto.pluginType = "TACHOGRAPH";
        dto.pluginVersion = TimaUtil.getVersion(ContextForever.get());
        dto.icChip = DRApplication.icChip();
        dto.solutionProvider = DRApplication.solution();
        dto.manufacturer = DRApplication.manufacturer();
        final PluginList data = new PluginList();
        data.plugDtoList = new ArrayList<>();
        data.plugDtoList.add(dto);
        doSignIn4Plugin(data);
    }

    private void signIn4Tachograph() {

        if (isSignIn4Tachograph) {
            return;
        }

        // Skipped without setting the done flag when 4G is enabled, or when the SP_CONNECTED_DR
        // preference holds no true value for APP_ID. Each later trigger checks again.
        if (ENABLE_4G || !SPUtils.getInstance("SP_CONNECTED_DR").getBoolean(APP_ID, false)) {
            return;
        }

        final TachographInfo dto = new TachographInfo();
        dto.apkVersion = TimaUtil.getVersion(ContextForever.get());
        dto.dealer = "";
        dto.deviceSeriesNo = TimaUtils.getDeviceSeriesNo(mContext);
        dto.firmwareModel = "";
        dto.firmwareVersion = "";
        dto.imei = "";
        dto.imsi = "";
        // The location is optional; without one, the coordinates stay null.
        Location location = MobileInfoUtil.getLastKnownLocation(mContext, true);
        if (location != null) {
            dto.latitude = String.valueOf(location.getLatitude());
            dto.longitude = String.valueOf(location.getLongitude());
        }
        dto.icChip = DRApplication.icChip();
        dto.solutionProvider = DRApplication.solution();
        dto.manufacturer = DRApplication.manufacturer();
        dto.osType = "LINUX";
        dto.tag = "";
        doSignIn4Tachograph(dto);
    }
}
