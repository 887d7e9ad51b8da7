/*
 * Fills a user profile header (name, round avatar, VIP marker, intro, age, vehicle, follow button)
 * from either a ManInfoResponse or a User with its UserVipInfo. Both bindTitle variants store
 * userId, which the detail link, follow requests and follow events all use; only the
 * ManInfoResponse variant sets the follow button. A follow click sends the opposite of the
 * button's selection to the server and, on success, updates the button and posts a
 * FollowUserEvent. While registered through eventOn, the instance also receives such events, its
 * own included; eventOff must pair with eventOn.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.main.sns2.InteractViewListener;
import com.quarero.app.main.sns2.PersonalDetailActivity;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.FollowUserEvent;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.ManInfoResponse;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.user.UserVipInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonTitleViewTool {
    public InteractViewListener  listener;
    public    Context             context;

    private TextView                 nameView;
    private ImageView                headView;
    private ImageView                vipHeadView;
    private TextView                 introView;
    private TextView                 followView;

    private TextView                 ageView;
    private View                     ageDivideView;
    private TextView                 vehicleView;

    private View                     infoDetailView;

    /**
     * Zero until a bindTitle call; clicks made before binding act on that value.
     */
    private long                     userId;

    public PersonTitleViewTool(Context mContext,View view,InteractViewListener interactViewListener) {
        context = mContext;
        listener = interactViewListener;
        nameView =  view.findViewById(R.id.name);
        headView =  view.findViewById(R.id.head);
        vipHeadView = view.findViewById(R.id.headVip2);
        introView =  view.findViewById(R.id.intro);

        followView =  view.findViewById(R.id.follow_user);
        infoDetailView =  view.findViewById(R.id.infoDetail);
        ageView =  view.findViewById(R.id.age);
        ageDivideView =  view.findViewById(R.id.ageDivide);
        vehicleView =  view.findViewById(R.id.vehicle);


        // The detail link, follow button, age and divider views are null-checked, so a layout may
        // omit them; the name, avatar, intro and vehicle views are used directly.
        if (infoDetailView!=null){
            infoDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads userId at click time, so it follows the latest bindTitle.
                    PersonalDetailActivity.startActivity(mContext,userId);
                }
            });
        }

        setupFollowClick();
    }


    private void updateFollowButton(long userId, boolean followFlag) {
        if (followView == null)
            return;

        // The signed-in user's own profile gets no follow button.
        if (userId == UserManage.getInstance().getUserId()) {
            followView.setVisibility(View.GONE);
            return;
        }
        followView.setVisibility(View.VISIBLE);
        if (followFlag) {
            followView.setText("已关注");
        } else {
            followView.setText("+ 关注");
        }

        // onFollowClick reads this selected state to choose between follow and unfollow.
        followView.setSelected(followFlag);
    }

    private void setupFollowClick() {
        if (followView == null)
            return;
        followView.setOnClickListener(view -> onFollowClick(view));
    }

    private void onFollowClick(View v) {
        if (listener != null) {
            listener.interactShowLoading();
        }

        //follow or cancel follow
        ApiManager.getInstance().followUser(userId, !followView.isSelected(), new ApiCallback<Response>(context) {
            @Override
            public void onStop() {
                if (listener != null) {
                    listener.interactHideLoading();
                }
            }

            @Override
            public void onSuccess(Response rs) {
                // Computed from the selection before updateFollowButton changes it. For example,
                // an unselected button gives followed true, and the button then shows the followed
                // text and becomes selected.
                boolean followed = !followView.isSelected();
                updateFollowButton(userId, followed);

                // Only the user id and the follow flag are filled in, which is what subscribers
                // match and apply.
                Forum1DataBean bean = new Forum1DataBean();
                bean.setUserId(userId);
                bean.followFlag = followed;

                EventBus.getDefault().post(new FollowUserEvent(bean));
            }
        });

    }


    public void bindTitle(ManInfoResponse responseBean) {

        userId = responseBean.getUserId();

        nameView.setText(responseBean.getNickName());
        // CircleCrop makes the avatar round; a failed load shows the default head drawable.
        Glide.with(context).load(responseBean.getLogoUrl()).error(R.drawable.sns2_forum_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headView);
        // A vip value greater than zero counts as VIP.
        UserManage.getInstance().setVipTextColorAndIconShow(responseBean.getVip()>0,nameView,vipHeadView);

        introView.setText(responseBean.getUserIntroduce());

        // 关注 or  新增关注
        updateFollowButton(userId, responseBean.followFlag);

        if (ageView!=null){
            ageView.setText(responseBean.getAge());
        }

        String vehicleBrandName = "";
        if (responseBean.getVehicle()!=null){
            vehicleBrandName = responseBean.getVehicle().getVehicleBrandName();
        }

        // An empty brand gives an empty label rather than the suffix on its own.
        vehicleView.setText(!TextUtils.isEmpty(vehicleBrandName)?vehicleBrandName+"车主":"");

        if (ageDivideView!=null){
            // The divider shows only when both the age and the vehicle brand are non-empty.
            if (!TextUtils.isEmpty(responseBean.getAge())&&!TextUtils.isEmpty(vehicleBrandName)){
                ageDivideView.setVisibility(View.VISIBLE);
            }
            else {
                ageDivideView.setVisibility(View.GONE);
            }
        }

    }

    public void eventOff(){
        EventBus.getDefault().unregister(this);
    }

    public void eventOn(){
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FollowUserEvent event) {
        Forum1DataBean forum1DataBean = event.getForum1DataBean();
        // Matches by user id, so every registered header showing that user updates, including the
        // one that posted the event.
        if (forum1DataBean.getUserId()==userId){
            updateFollowButton(userId,forum1DataBean.followFlag);
        }
    }

    /**
     * Updates userId but leaves the follow button as it was.
     */
    public void bindTitle(User user, UserVipInfo vipInfo) {

        userId = user.userId;

        nameView.setText(user.nickName);
        Glide.with(context).load(user.logoUrl).error(R.drawable.sns2_forum_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headView);

        // A null vipInfo counts as non-VIP.
        UserManage.getInstance().setVipTextColorAndIconShow(vipInfo !=null&&vipInfo.isVIP(),nameView,vipHeadView);

        introView.setText(user.getIntroduction());

        if (ageView!=null){
            ageView.setText(user.age);
        }

        String vehicleBrandName = user.vehicleBrandName;
        vehicleView.setText(!TextUtils.isEmpty(vehicleBrandName)?vehicleBrandName+"车主":"");

        if (ageDivideView!=null){
            if (!TextUtils.isEmpty(user.age)&&!TextUtils.isEmpty(vehicleBrandName)){
                ageDivideView.setVisibility(View.VISIBLE);
            }
            else {
                ageDivideView.setVisibility(View.GONE);
            }
        }
    }
}
