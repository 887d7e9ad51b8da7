/*
 * Fetches home banners, marks them, and reports banner views through two separate API clients.
 * getBannerList builds a BannerRequest tagged with the device spec, with the manufacturer,
 * solution and chip of each mapping from PluginUtils.getPlugin(false), and with the signed-in
 * user's name and VIP level. It then passes the server list, or an error, to a
 * BannerResponseListener. bannerPv and markBanner send statistics and show/hide marks, and their
 * results are only logged. The lazily created singleton keeps no state of its own.
 */
package com.quarero.carnet.m.main.app.main.utils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.app.main.api.request.BannerRequest;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.kit.SpecKit;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;

import java.util.List;

/**
 * banner 管理
 */
public class BannerManager {
    private static final String TAG = "BannerManager";

    private static BannerManager instance;

    /**
     * Created on the first call. Because the class has no instance fields, any instance behaves
     * the same as any other.
     */
    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }


    /**
     * pv(page view)/uv(用户访问) 统计
     *
     * @param fid                 banner id
     * @param operaCategory 统计类别
     */
    public void bannerPv(final int[] fid, final int operaCategory) {

        // Sends the user token, a fixed 1, the banner ids and the category through the sns2
        // ApiManager. The outcome is only logged, so the caller gets no feedback on success or
        // failure.
        ApiManager.getInstance().pv(UserManage.getInstance().getUserToken(),1, fid, operaCategory, new ApiCallback<Response>(null) {
            @Override
            public void onSuccess(Response rs) {
                LogUtils.d(TAG, "PV/UV onSuccess: " + rs.isSuccessful());
            }

            @Override
            public void onFailed(Response rs) {
                LogUtils.d(TAG, "PV/UV onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
            }
        });
    }

    public void getBannerList(final BannerResponseListener responseListener) {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/banner/list";
        DevicetokenManage.getInstance().getDeviceToken();
        BannerRequest request = new BannerRequest();
        List<MappingInfo> plugins = PluginUtils.getPlugin(false);

        // Each tag is a prefix plus a value. For example, spec X gives "spec:X", and a plugin with
        // manufacturer M, solution S and chip C adds "m:M", "sp:S" and "ic:C".
        request.addTag("spec:"+ SpecKit.getSpec());

        for(MappingInfo i:plugins){
            // Only the manufacturer is checked for null. A plugin without one adds no tags, but a
            // null solution or chip is still concatenated, for example as "sp:null".
            if(i.manufacturer != null){
                request.addTag("m:"+i.manufacturer);
                request.addTag("sp:"+i.solution);
                request.addTag("ic:"+i.icChip);
            }
        }

        // Anonymous users send only the spec and plugin tags. A signed-in user adds "u:<name>",
        // and if VIP info exists, both a plain "vip" tag and a level tag; for example, level 2
        // adds "vip" and "vip2".
        User user = UserManage.getInstance().getUser();
        if(user != null) {
            request.addTag("u:" + user.userName);

            UserVipInfo.VipInfo vip = UserManage.getInstance().getVipInfo();
            if(vip != null) {
                request.addTag("vip");
                request.addTag("vip"+vip.level);
            }
        }
        LogUtils.d(TAG, "getBannerList request:" + request);
        // This call goes through the main-app ApiManager, not the imported sns2 one, which is why
        // its callback and Response types are fully qualified.
        com.quarero.carnet.m.main.app.main.api.ApiManager.getInstance().getBannerList(url,request,
                new com.quarero.carnet.m.main.app.main.api.ApiCallback<GetBannerList>() {
            @Override
            public void onSuccess(GetBannerList rs, boolean isForceCallback) {
                LogUtils.d(TAG, "getBannerList onSuccess: " + rs.list);
                // A successful reply with a null list still counts as a failure and is reported
                // with code "-1". The listener is optional, so passing null simply drops the
                // result.
                if (rs.isSuccessful() && rs.list != null) {
                    if (responseListener != null) {
                        responseListener.onSuccess(rs.list);
                    }
                    return;
                }
                if (responseListener != null) {
                    responseListener.onFailure("-1", "return error");
                }
            }

            @Override
            public void onFailed(com.quarero.carnet.m.main.app.main.api.response.Response rs) {
                LogUtils.d(TAG, "getBannerList onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                if (responseListener != null) {
                    // On a request failure the listener receives the server's own error code and
                    // message, not "-1".
                    responseListener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                }
            }

        });
    }

    /**
     * Tells the server whether banner iid was shown or hidden, according to isShow. The outcome is
     * only logged.
     */
    public void markBanner(boolean isShow,long iid) {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/banner/mark";
        com.quarero.carnet.m.main.app.main.api.ApiManager.getInstance().markBanner(url,isShow,iid,
                new com.quarero.carnet.m.main.app.main.api.ApiCallback<com.quarero.carnet.m.main.app.main.api.response.Response>() {
            @Override
            public void onSuccess(com.quarero.carnet.m.main.app.main.api.response.Response rs, boolean isForceCallback) {
                LogUtils.d(TAG, "markBanner onSuccess: " + rs.isSuccessful());
            }

            @Override
            public void onFailed(com.quarero.carnet.m.main.app.main.api.response.Response rs) {
                LogUtils.d(TAG, "markBanner onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
            }
        });
    }

    /**
     * Receives either the banner list, or an error type and message: the server's code when the
     * request fails, or "-1" when a successful reply has no list.
     */
    public interface BannerResponseListener {

        void onSuccess(List<GetBannerList.Banner> data);

        void onFailure(String errType, String errMsg);
    }
}
