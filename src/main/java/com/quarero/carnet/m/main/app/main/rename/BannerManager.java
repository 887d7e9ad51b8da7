/*
 * Builds a tagged banner request, fetches the banner list from the configured host and reports it,
 * and sends banner open or other actions back to the server. loadBanners adds tags for the device
 * spec, each mapped plugin that has a manufacturer, and the logged-in user with any VIP level. It
 * then posts the request through ApiManager and passes the outcome to an optional BannerListener.
 * markBanner only logs its result. The shared instance holds no state, so calls need no particular
 * order.
 */
package com.quarero.carnet.m.main.app.main.rename;

import android.util.Log;

import com.quarero.carnet.m.main.app.main.utils.PluginUtils;
import com.quarero.carnet.m.main.app.main.api.ApiCallback;
import com.quarero.carnet.m.main.app.main.api.ApiManager;
import com.quarero.carnet.m.main.app.main.api.request.BannerRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.api.response.Response;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;

import java.util.List;

/**
 * @Description: Banner 相关的功能管理
 */
public class BannerManager {

    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static BannerManager instance = null;

    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }

        return instance;
    }

    /**
     * Implemented by callers of loadBanners; receives either the banner list or an error code and
     * message for that request.
     */
    public interface BannerListener {
        void onBannerLoaded(List<GetBannerList.Banner> banners);

        void onBannerError(String code, String msg);
    }

    // 从服务器获取Banner列表
    public void loadBanners(final BannerListener listener) {
        // The endpoint is the configured HOST_DOMAIN_MG2 host followed by the fixed banner list
        // path.
        String serverHost = TimaConfig.hosts().HOST_DOMAIN_MG2;
        StringBuilder sb = new StringBuilder();
        sb.append(serverHost).append("/carNet/sc/mg/banner/list");
        String requestUrl = sb.toString();

        DevicetokenManage.getInstance().getDeviceToken();
        BannerRequest bannerRequest = new BannerRequest();
        // 添加标签
        List<MappingInfo> mappingInfos = PluginUtils.getPlugin(false);
        // The spec tag always comes first. Each mapping with a non-null manufacturer then adds
        // three tags, so two such mappings give seven tags in all.
        bannerRequest.addTag("spec:" + SpecKit.getSpec());
        for (MappingInfo info : mappingInfos) {
            if (info.manufacturer != null) {
                bannerRequest.addTag("m:" + info.manufacturer);
                bannerRequest.addTag("sp:" + info.solution);
                bannerRequest.addTag("ic:" + info.icChip);
            }
        }
        // User tags are added only when a user is stored. VIP tags also need VIP info: for level 3
        // the tags are "vip" and "vip3".
        User user = UserManage.getInstance().getUser();
        if (user != null) {
            bannerRequest.addTag("u:" + user.userName);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            if (vipInfo != null) {
                bannerRequest.addTag("vip");
                bannerRequest.addTag("vip" + vipInfo.level);
            }
        }
        Log.d("BannerManager", "getBannerList request:" + bannerRequest);

        ApiManager.getInstance().getBannerList(requestUrl, bannerRequest, new ApiCallback() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                // The response is cast to GetBannerList because the callback is declared without a
                // type argument; the cache flag is passed on but not used.
                handleBanners((GetBannerList) response, isCache);
            }

            @Override
            public void onFailed(Response response) {
                Log.d("BannerManager", "getBannerList onFailed errCode:" + response.returnErrCode + " errMsg:" + response.returnErrMsg );
                // A null listener is allowed; the failure is then only logged.
                if (listener != null)
                    listener.onBannerError(response.returnErrCode, response.returnErrMsg);
            }

            // Only a successful response with a non-null list reaches onBannerLoaded. Any other
            // success response is reported as error "-1", "return error".
            public void handleBanners(GetBannerList response, boolean isCache) {
                Log.d("BannerManager", "getBannerList onSuccess: " + response.list);
                if (response.isSuccessful() && response.list != null) {
                    if (listener != null)
                        listener.onBannerLoaded(response.list);
                }
                else {
                    if (listener != null)
                        listener.onBannerError("-1", "return error");
                }
            }
        });
    }

    /**
     * Fire-and-forget: the caller gets no result, and both outcomes are only logged.
     */
    public void markBanner(boolean isOpenAction, long bannerId) {
        String serverHost = TimaConfig.hosts().HOST_DOMAIN_MG2;
        StringBuilder sb = new StringBuilder();
        sb.append(serverHost).append("/carNet/sc/mg/banner/mark");
        String requestUrl = sb.toString();

        ApiManager.getInstance().markBanner(requestUrl, isOpenAction, bannerId, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response, boolean isCache) {
                Log.d("BannerManager", "markBanner onSuccess: " + response.isSuccessful());
            }

            @Override
            public void onFailed(Response response) {
                Log.d("BannerManager", "markBanner onFailed errCode:" + response.returnErrCode + " errMsg:" + response.returnErrMsg);
            }
        });
    }

}
