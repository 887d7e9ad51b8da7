/*
 * Drives the like, share, collect and comment controls of one forum item view. The constructor
 * finds the controls and attaches all click handlers once. bindData stores the current
 * Forum1DataBean as the item view's tag and fills the counts, selection states and a first-comment
 * preview. Every handler reads the bean back from that tag at click time, so a reused view acts on
 * whatever bean was bound last, and bindData must run before any click. Like and collect need a
 * logged-in user and show the listener's loading state during the request. On success they update
 * the bean, the text and the selection, then post an EventBus event so other screens can sync.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.app.main.sns2.AllCommentsActivity;
import com.quarero.app.main.sns2.InteractViewListener;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.CollectUpdateEvent;
import com.quarero.app.main.sns2.event.ForumPriseAndShareCountUpdateEvent;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.timashare.Sharekit;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class InteractViewTool {
    private final String          tag = "InteractViewTool";


    public InteractViewListener listener;
    public View               view;

    public TextView priseText;
    public TextView shareText;
    public TextView collectText;

    public ViewGroup commentsGroup;
    public TextView  commentText;
    public Context context;




    public InteractViewTool(Context mContext,InteractViewListener interactViewListener,View itemView) {
        view = itemView;
        listener = interactViewListener;
        context = mContext;

        priseText = view.findViewById(R.id.priseTimes);
        shareText = view.findViewById(R.id.shareTimes);
        collectText = view.findViewById(R.id.collectTimes);
        commentText = view.findViewById(R.id.comments);
        commentsGroup = view.findViewById(R.id.commentsGroup);

        // The comment counter and the preview group both open the full comment list for the bound
        // post and its author.
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Forum1DataBean mForum1DataBean  = (Forum1DataBean)itemView.getTag();
                AllCommentsActivity.startActivity(mContext,mForum1DataBean.getId(),mForum1DataBean.getUserId());
            }
        });
        commentsGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Forum1DataBean mForum1DataBean  = (Forum1DataBean)itemView.getTag();
                AllCommentsActivity.startActivity(mContext,mForum1DataBean.getId(),mForum1DataBean.getUserId());
            }
        });

        //点击   赞
        priseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When isLoginCheckAndJump returns false, the click ends with no request and no
                // loading state.
                if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) {
                    return;
                }

                interactViewListener.interactShowLoading();

                final Forum1DataBean  mForum1DataBean  = (Forum1DataBean)itemView.getTag();
                // Requests the opposite of the current selection: an unselected button asks to
                // like, a selected one asks to unlike.
                ApiManager.getInstance().agree(mForum1DataBean.getId(), !priseText.isSelected(), new ApiCallback<Response>(mContext) {
                    @Override
                    public void onStop() {
                        super.onStop();
                        interactViewListener.interactHideLoading();
                    }

                    @Override
                    public void onSuccess(Response rs) {
                        // The selection flips only after the server accepts. For example, with a
                        // total of 5 and the button unselected, the request sends true and success
                        // makes it selected with a total of 6. A failed request leaves the count
                        // and state as they were.
                        priseText.setSelected(!priseText.isSelected());
                        if (priseText.isSelected()){
                            //点赞

                            mForum1DataBean.setTotalCount(mForum1DataBean.getTotalCount()+1);
                            mForum1DataBean.setAgreeFlag(true);

                        } else {
                            //取消点赞
                            mForum1DataBean.setTotalCount(mForum1DataBean.getTotalCount()-1);
                            mForum1DataBean.setAgreeFlag(false);
                        }
                        priseText.setText(mForum1DataBean.getTotalCount()+"");
                        // Re-applied from the bean so the button ends up matching the stored flag.
                        priseText.setSelected(mForum1DataBean.isAgreeFlag());

                        EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(mForum1DataBean));
                    }
                });

            }
        });

        // 分享
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  Forum1DataBean  mForum1DataBean  = (Forum1DataBean)itemView.getTag();

                // The share image is the first media item's large thumbnail, or null when the post
                // has no media.
                String image = null;
                List<Forum2MediaBean> mediaList = mForum1DataBean.getMediaList();
                if (mediaList != null&&mediaList.size()>0){
                    image = mediaList.get(0).getLargeThumbnailUrl();
                }

                // The share link is the configured prefix formatted with the post id under
                // Locale.US, so the digits are not localised.
                Sharekit.shareForumPage("示例应用",
                        mForum1DataBean.getTitle(),
                        String.format(Locale.US, TimaConfig.getInstance().getSharePagePrefix(), mForum1DataBean.getId()),
                        com.quarero.app.dr.ark.R.drawable.ic_launcher_share,
                        image);


                // The share is reported right after the share call, without waiting for its
                // outcome; the local count rises only when this request succeeds.
                ApiManager.getInstance().share(mForum1DataBean.getId(), new ApiCallback<Response>(mContext) {
                    @Override
                    public void onSuccess(Response rs) {

                        mForum1DataBean.setShareCount(mForum1DataBean.getShareCount()+1);
                        shareText.setText(mForum1DataBean.getShareCount()+"");

                        EventBus.getDefault().post(new ForumPriseAndShareCountUpdateEvent(mForum1DataBean));
                    }
                });

            }
        });

        //收藏
        collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) {
                    return;
                }
                interactViewListener.interactShowLoading();

                final Forum1DataBean  mForum1DataBean  = (Forum1DataBean)itemView.getTag();

                ApiManager.getInstance().collect(mForum1DataBean.getId(), !collectText.isSelected(), new ApiCallback<Response>(mContext) {
                    @Override
                    public void onStop() {
                        super.onStop();
                        interactViewListener.interactHideLoading();
                    }

                    @Override
                    public void onSuccess(Response rs) {
                        collectText.setSelected(!collectText.isSelected());

                        if (collectText.isSelected()){
                            ToastUtils.showToast(mContext, "收藏成功");
                            mForum1DataBean.collectionCount  = mForum1DataBean.collectionCount +1;
                            mForum1DataBean.collectionFlag = true;
                        }
                        else {
                            mForum1DataBean.collectionCount  = mForum1DataBean.collectionCount -1;
                            // Clamped so that a count already at 0 stays at 0 on uncollect.
                            if (mForum1DataBean.collectionCount<0){
                                mForum1DataBean.collectionCount = 0;
                            }
                            mForum1DataBean.collectionFlag = false;
                        }
                        collectText.setText(String.valueOf(mForum1DataBean.collectionCount));
                        collectText.setSelected(mForum1DataBean.collectionFlag );

                        // Collect changes post their own event type, separate from the one used
                        // for like and share.
                        EventBus.getDefault().post(new CollectUpdateEvent(mForum1DataBean));

                    }
                });

            }
        });

    }


    public void bindData(Forum1DataBean mForum1DataBean) {

        // This tag is what every click handler reads.
        view.setTag(mForum1DataBean);

        priseText.setText(mForum1DataBean.getTotalCount() + "");
        shareText.setText(mForum1DataBean.getShareCount()+"");
        priseText.setSelected(mForum1DataBean.isAgreeFlag());

        collectText.setText(String.valueOf(mForum1DataBean.collectionCount));
        collectText.setSelected(mForum1DataBean.collectionFlag);


        commentText.setText(mForum1DataBean.getCommentCount()+"");

        List<Forum2CommentBean> commentsList = mForum1DataBean.getCommentsList();
        // commentsList must be non-null. Only the first comment is previewed, and an empty list
        // hides the group.
        if (commentsList.size()>0){
            Forum2CommentBean forum2CommentBean = mForum1DataBean.getCommentsList().get(0);
            commentsGroup.setVisibility(View.VISIBLE);
            // Relies on the group's first two children being the nickname and content TextViews,
            // in that order.
            TextView forum1NickName = (TextView)commentsGroup.getChildAt(0);
            TextView commentContent = (TextView)commentsGroup.getChildAt(1);
            forum1NickName.setText(forum2CommentBean.getCommentNickname()+"：");
            commentContent.setText(forum2CommentBean.getContent());
        }
        else {
            commentsGroup.setVisibility(View.GONE);
        }
    }

}
