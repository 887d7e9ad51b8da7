/*
 * Builds the "mine" screen: a row of entries with icons and titles, a login or profile header, a
 * cache-size label and a "new" badge on the About entry. Clicking a row records an action event
 * and opens the matching web page or screen. The violation entry first checks login and then loads
 * the vehicle list to choose where to go. onResume reloads the login state, nickname, avatar and
 * cache size every time, so changes made on other screens show up on return. The badge state lives
 * in NotifyStore for each user id. It is read when the view is built and again whenever an
 * AboutEvent arrives over EventBus, which is registered in initView and unregistered in onDestroy.
 */
package com.quarero.carnet.m.main.module.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.base.util.AccountUtils;
import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.base.util.ToastUtil;
import com.quarero.carnet.base.common.stats.AnalyticsManager;
import com.quarero.carnet.base.common.stats.StatisticsEvent;
import com.quarero.carnet.m.common.ui.base.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.common.url.UrlBuilder;
import com.quarero.carnet.m.main.library.api.ApiCallback;
import com.quarero.carnet.m.main.library.api.ApiMainManager;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.library.notify.NotifyStore;
import com.quarero.carnet.m.main.module.ActivityH5;
import com.quarero.carnet.m.main.module.guessgame.ActivityWeb;
import com.quarero.carnet.m.main.module.guessgame.constant.ExtraKeys;
import com.quarero.carnet.m.main.module.mine.about.ActivityAbout;
import com.quarero.carnet.m.main.module.mine.about.AboutEvent;
import com.quarero.carnet.m.main.module.mine.device.ActivityDevice;
import com.quarero.carnet.m.main.module.mine.violation.ActivityVehicleList;
import com.quarero.carnet.m.main.module.mine.violation.QueryActivity;
import com.quarero.carnet.m.main.sns.activity.LoginSnsActivity;
import com.quarero.carnet.m.main.sns.activity.MyInfoActivity;
import com.quarero.carnet.m.main.sns.pref.UserPrefKey;
import com.quarero.carnet.m.main.sns.dao.file.SnsConstants;
import com.quarero.carnet.m.main.sns.view.AvatarTransform;
import com.quarero.carnet.statistics.ActionEvent;
import com.quarero.carnet.statistics.ActionMonitor;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityMine extends BaseActivity implements
        View.OnClickListener {

    TextView loginButton;//登录按钮或者当前用户昵称
    TextView suggestText;//登录或者个人信息
    RelativeLayout loginLayout;
    ImageView avatar;//头像
    /**
     * Refreshed from preferences in each onResume; onClick uses it to choose between the profile
     * screen and the login screen.
     */
    String userToken;

    private TextView cacheSizeText;

    /**
     * 版本更新的标记
     */
    ImageView newBadge;

    /**
     * Each row layout must contain ivLeftLogo and tvContent. If the id is not in the layout, the
     * row is skipped and gets no click listener.
     */
    private void setupItem(int itemId, int logoId, int titleId) {
        View item = findViewById(itemId);
        if (item == null) {
            return;
        }
        item.setOnClickListener(this);
        ImageView logo = (ImageView) item.findViewById(R.id.ivLeftLogo);
        logo.setImageResource(logoId);
        TextView title = (TextView) item.findViewById(R.id.tvContent);
        title.setText(titleId);
        if (itemId == R.id.icAbout) {
            newBadge = (ImageView) item.findViewById(R.id.ivNew);
        }
    }

    private void bindViews() {
        setupItem(R.id.icViolate, R.drawable.me_illegal, R.string.mine_violate);
        setupItem(R.id.icMaintenance, R.drawable.ic_maintenance, R.string.mine_maintain);
        setupItem(R.id.icRescue, R.drawable.me_rescue, R.string.mine_rescue);
        setupItem(R.id.icInsurance, R.drawable.me_insurance, R.string.mine_insurance);
        setupItem(R.id.icTools, R.drawable.plug_in_manager, R.string.mine_tools);

        // The cache label is a plain view and is not set up through setupItem.
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        setupItem(R.id.icHelp, R.drawable.help, R.string.mine_help);
        setupItem(R.id.icAbout, R.drawable.taimaxing, R.string.mine_about);

        loginButton = (TextView) findViewById(R.id.login_btn);
        loginLayout = (RelativeLayout) findViewById(R.id.login_rl);
        suggestText = (TextView) findViewById(R.id.suggest_tx);
        avatar = (ImageView) findViewById(R.id.my_no_login_photo_img);

        // Row clicks are wired in setupItem; the login header is the only other view wired here.
        loginLayout.setOnClickListener(this);
    }

    /**
     * If the list is non-empty, opens the vehicle list screen and passes the vehicles under the
     * "vehicle" extra. If the list is null or empty, it opens the query screen. The loading
     * indicator starts in onStart and is hidden on both success and failure.
     */
    private void queryVehicle() {
        Request.GetVehicleList request = new Request.GetVehicleList();
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getApplicationContext());
        request.userToken = preferenceHelper.getString(UserPrefKey.USER_TOKEN.toString());
        ApiMainManager.getInstance().getVehicleList(request, new ApiCallback<Response.GetVehicleList>() {

            @Override
            public void onSuccess(Response.GetVehicleList result, boolean noTip) {
                if(result.vehicleList !=null && result.vehicleList.size() > 0){
                    Intent intent = new Intent(mContext, ActivityVehicleList.class);
                    intent.putParcelableArrayListExtra("vehicle",(ArrayList)result.vehicleList);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, QueryActivity.class);
                    startActivity(intent);
                }


                hideLoading();
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                hideLoading();
                // The code, message and success flag are copied into the SNS Response type that
                // ApiErrorHandler accepts. The callback shows the returned reason in a toast.
                com.quarero.carnet.m.main.sns.dao.api.bean.Response res = new com.quarero.carnet.m.main.sns.dao.api.bean.Response();
                res.returnErrCode = response.returnErrCode;
                res.returnErrMsg = response.returnErrMsg;
                res.returnSuccess = response.returnSuccess;

                ApiErrorHandler.handle(ActivityMine.this, res, null, new ApiErrorHandler.ErrorCallback() {
                    @Override
                    public void onError(String code, String reason) {
                        ToastUtil.show(ActivityMine.this,reason);
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }


    /**
     * Shows a placeholder, adds the sizes of the app cache directory and the SNS cache directory
     * off the main thread, then puts the formatted total in the label.
     */
    private void calculateCacheSize() {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected void onPreExecute() {
                cacheSizeText.setText("计算中...");
            }

            @Override
            protected Long doInBackground(Void... v) {
                String cachePath = getCacheDir().getAbsolutePath();
                Log.d("ActivityMine.java", "Clean Cache:" + cachePath + ", SNS:" + SnsConstants.SNS_CACHE_DIR);
                return FileUtils.getDirLength(cachePath) + FileUtils.getDirLength(SnsConstants.SNS_CACHE_DIR);
            }

            @Override
            protected void onPostExecute(Long cacheSize) {
                String show = LoginChecker.formatFileSize(cacheSize);
                cacheSizeText.setText(show);
            }
        }.execute();
    }

    public void setupViews() {
        bindViews();
    }

    /**
     * Badge state is stored per user id. INVISIBLE, not GONE, keeps the badge's space in the
     * layout when hidden.
     */
    public void refreshNotice() {
        String userid = AccountUtils.getUserId(mContext);
        NotifyStore.NotifyState state = NotifyStore.getState(mContext, userid);
        if (state.hasNew) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any exception while deleting is only printed. The "done" toast and the recalculation run
     * whether or not deletion succeeded.
     */
    public void clickClearCache(View view) {
        ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.CLEAR_CACHE);
        try {
            FileUtils.deleteDir(getCacheDir());
            FileUtils.deleteDir(SnsConstants.SNS_CACHE_DIR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show(ActivityMine.this, "清理完毕");
        calculateCacheSize();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine);
        initTitleBar();
        setTopbarTitle(R.string.mine);
        // The views are bound before refreshNotice, because refreshNotice uses newBadge, which
        // setupItem assigns.
        setupViews();
        refreshNotice();
        // Paired with the unregister in onDestroy so that AboutEvent reaches this instance only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.login_rl://登录或者个人信息
                // A non-null, non-empty token counts as logged in for the header, covering both
                // normal and third-party login.
                if(userToken!=null && !userToken.equals("")) {//普通登录或者第三方登录
                    intent = new Intent(ActivityMine.this, MyInfoActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(ActivityMine.this, LoginSnsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.icViolate://违章
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.PENALTY_RECORD);
                // This entry checks login through LoginChecker instead of the cached userToken,
                // and only then makes the vehicle request.
                if(LoginChecker.isLoggedIn(mContext)){
                    queryVehicle();
                }else{
                    startActivity(new Intent(mContext, LoginSnsActivity.class));
                }
                break;
            case R.id.icMaintenance://保养
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.THIRD_VEHICLE_MAINTAIN);
                intent = new Intent();
                intent.setClass(ActivityMine.this, ActivityWeb.class);
                intent.putExtra(ExtraKeys.KEY_URL, AppConfig.ParamsBuilder.getMaintainUrl());
                startActivity(intent);
                break;
            case R.id.icInsurance://保险
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.INSURANCE);
                intent = new Intent(ActivityMine.this, ActivityWeb.class);
                intent.putExtra("fromWitch", 3);
                intent.putExtra(ExtraKeys.KEY_URL, UrlBuilder.buildServiceUrl("/tcn-eg/page/index.html"));
                startActivity(intent);
                break;
            case R.id.icRescue://道路救援
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.ROAD_SIDE_SERVICE);
                intent = new Intent(ActivityMine.this, ActivityWeb.class);
                intent.putExtra("fromWitch",2);
                intent.putExtra("operationtype", 2);
                intent.putExtra(ExtraKeys.KEY_URL, ExtraKeys.RESCUE_URL);
                startActivity(intent);
                break;
            case R.id.icTools://工具
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.MANAGE_PLUGIN);
                startActivity(new Intent(mContext, ActivityDevice.class));
                break;
            case R.id.icHelp://帮助

                intent = new Intent(mContext, ActivityH5.class);
                intent.putExtra("title", getString(R.string.mine_help));
                intent.putExtra("url", UrlBuilder.buildUrl("/tcn-wap/page/faq/faqIndex.jsp"));
                startActivity(intent);

                AnalyticsManager.getInstance(getPackageName()).onEvent(StatisticsEvent.USINGHELP_IN);
                ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.HELP);
                break;
            case R.id.icAbout: {
                // The badge is hidden and hasNew=false is saved before About opens, so later
                // refreshNotice calls and AboutEvents keep it hidden until the stored state
                // changes again.
                newBadge.setVisibility(View.INVISIBLE);

                String userid = AccountUtils.getUserId(mContext);
                NotifyStore.NotifyState state = NotifyStore.getState(mContext, userid);
                state.hasNew = false;
                NotifyStore.saveState(mContext, userid, state);

                startActivity(new Intent(mContext, ActivityAbout.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(AboutEvent event) {
        String userid = AccountUtils.getUserId(mContext);
        NotifyStore.NotifyState state = NotifyStore.getState(mContext, userid);
        if (state.hasNew) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so logging in or out on another screen is reflected when the
        // user returns.
        userToken = PreferenceHelper.getInstance(ActivityMine.this).getString(UserPrefKey.USER_TOKEN.toString());

        if(userToken!=null && !userToken.equals("")){
            suggestText.setText(getString(R.string.user_info));
            loginButton.setText(PreferenceHelper.getInstance(ActivityMine.this).getString(UserPrefKey.USER_NICK_NAME.toString()));
        }else{
            suggestText.setText(getString(R.string.login_title));
            loginButton.setText(getString(R.string.at_once_login));
        }

        String headUrl = PreferenceHelper.getInstance(ActivityMine.this).getString(UserPrefKey.LOGO_URL.toString());
        // A null or empty logo URL falls back to the default avatar. Otherwise the stored value is
        // turned into a full URL and loaded through Glide with AvatarTransform.
        if(headUrl!=null && !headUrl.equals("")) {
            String httpUrl = LoginChecker.getFullUrl(headUrl);
            Glide.with(this).load(httpUrl).transform(new AvatarTransform(this))
                    .a(R.drawable.sns_login_avatar).b(R.drawable.sns_login_avatar).into(avatar);
        }else{
            avatar.setImageResource(R.drawable.sns_login_avatar);
        }

        // The size is recalculated on each resume, so the label also changes after cache is
        // written elsewhere.
        calculateCacheSize();
    }
}
