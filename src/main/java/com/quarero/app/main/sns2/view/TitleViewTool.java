/*
 * Fills and wires the header and text block of a forum post: avatar, name, VIP badge, time, follow
 * button, title, location and rich content, either inside a list item or on a detail screen. The
 * constructor finds the views and installs click handlers, and most of those handlers read the
 * post from itemView's tag. bindTitle stores the post in forumData and fills the views, and the
 * more-menu reads forumData, so the tag and forumData should name the same post. updateRichText
 * turns the comment into clickable topic and goods spans. Follow changes go out on EventBus, and
 * instances registered through eventOn keep their follow buttons in step with each other.
 */
package com.quarero.app.main.sns2.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lsjwzh.widget.text.FastTextView;
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.ForumDetailArticleActivity;
import com.quarero.app.main.sns2.ForumDetailImageActivity;
import com.quarero.app.main.sns2.ForumVideoFlowActivity2;
import com.quarero.app.main.sns2.InteractViewListener;
import com.quarero.app.main.sns2.OtherManPersonalCenterActivity;
import com.quarero.app.main.sns2.ReportActivity;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.event.FollowUserEvent;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2LableBean;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.utils.ScreenUtil;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance belongs to one item view and is rebound through bindTitle. The static helpers are
 * also used without an instance to build spans, open goods and show the more-menu.
 */
public class TitleViewTool {
    private static final String TAG = "TitleViewTool";

    //标题
    public ImageView avatar;
    public TextView userName;
    public View vipBadge;
    public TextView publishTime;
    public TextView followButton;
    public View moreButton;
    public TextView title;
    public TextView address;

    /**
     * In list mode the content is capped at two lines, and showMore appears only when that cap
     * actually cuts text off.
     */
    public FastTextView content;
    public TextView showMore;

    public Context context;
    /**
     * Set only by bindTitle. While it is null, the more button does nothing and follow events are
     * ignored.
     */
    public Forum1DataBean forumData;
    public InteractViewListener listener;

    public boolean fromList;

    /**
     * showDelete is passed through to the more-menu. fromList turns on the two-line cap, the
     * show-more check and tap-to-detail navigation.
     */
    public TitleViewTool(Context context, View itemView, InteractViewListener listener, boolean showDelete, boolean fromList) {
        this.context = context;
        this.listener = listener;
        this.fromList = fromList;

        avatar = itemView.findViewById(R.id.head);
        userName = itemView.findViewById(R.id.user_name);
        title = itemView.findViewById(R.id.title);
        vipBadge = itemView.findViewById(R.id.nameVip);
        showMore = itemView.findViewById(R.id.show_more);
        // INVISIBLE keeps the view's space until updateShowMore has measured the text. Outside
        // list mode nothing changes it afterwards.
        showMore.setVisibility(View.INVISIBLE);
        content = itemView.findViewById(R.id.content);
        if (fromList) {
            content.setMaxLines(2);
            content.setEllipsize(3);
        }
        address = itemView.findViewById(R.id.address);
        publishTime = itemView.findViewById(R.id.publishTime);
        followButton = itemView.findViewById(R.id.follow_user);
        // The follow button stays hidden until updateFollowButton has compared the author with the
        // logged-in user.
        followButton.setVisibility(View.INVISIBLE);
        moreButton = itemView.findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // forumData is read at click time, so the menu always shows the post that was
                // bound last.
                showMorePopWindow(context, forumData, listener, showDelete);
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post comes from itemView's tag, which the binding code sets, not from
                // forumData.
                Forum1DataBean data = (Forum1DataBean) itemView.getTag();
                OtherManPersonalCenterActivity.startActivity(context, data.getUserId());
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Forum1DataBean data = (Forum1DataBean) itemView.getTag();
                if (data == null)
                    return;

                listener.interactShowLoading();
                // The selected state means "already following", so a click asks for the opposite
                // state: a selected button unfollows.
                ApiManager.getInstance().followUser(data.getUserId(), !followButton.isSelected(), new ApiCallback<Response>(context) {
                    @Override
                    public void onStop() {
                        super.onStop();
                        listener.interactHideLoading();
                    }

                    @Override
                    public void onSuccess(Response rs) {
                        // The button is still unchanged at this point, so negating its selected
                        // state again gives the same value that was requested.
                        data.followFlag = !followButton.isSelected();
                        setFollowState(TitleViewTool.this, data.getUserId(), data.followFlag);
                        // Every registered TitleViewTool receives this event, including this one,
                        // and it reapplies the same state.
                        EventBus.getDefault().post(new FollowUserEvent(data));
                    }
                });
            }
        });

        if (fromList) {
            // Opens the detail screen that matches the post type. Any type other than image, video
            // or article does nothing.
            View.OnClickListener detailListener = view -> {
                Forum1DataBean tag = (Forum1DataBean) itemView.getTag();
                if (tag == null) return;
                switch (tag.getForumAdType()) {
                    case image:
                        ForumDetailImageActivity.startActivity(context, tag.getId());
                        break;
                    case video:
                        ForumVideoFlowActivity2.startActivity(context, tag.getId());
                        break;
                    case article:
                        ForumDetailArticleActivity.startActivity(context, tag.getId());
                        break;
                }
            };

            title.setOnClickListener(detailListener);
            content.setOnClickListener(detailListener);
            showMore.setOnClickListener(detailListener);
        }
    }

    public static void setFollowState(TitleViewTool tool, long userId, boolean state) {
        tool.updateFollowButton(userId, state);
    }


    private static String appendMobileParam(@NonNull String url) {
        String mobile = UserManage.getInstance().getUserName();
        if (TextUtils.isEmpty(mobile)) {
            return url;
        } else {
            String link = "?";
            if (url.contains(link)) {
                link = "&";
            }
            return url + link + "mobile" + "=" + mobile;
        }
    }

    private void updateFollowButton(long userId, boolean followFlag) {
        // The current user's own posts never show a follow button.
        if (userId == UserManage.getInstance().getUserId()) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            // The selected state drives both the button's look and the request sent on the next
            // click, so it must match followFlag.
            followButton.setSelected(followFlag);
            if (followFlag) {
                followButton.setText("已关注");
            } else {
                followButton.setText("+ 关注");
            }
        }
    }

    /**
     * Makes the whole string a single clickable span that opens the goods item through
     * handleGoodsClick.
     */
    public static SpannableStringBuilder createGoodsLabel(Context context, String content, GoodsBean goodsBean) {
        SpannableStringBuilder goodsLabel = new SpannableStringBuilder(content);
        goodsLabel.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(@NonNull View widget) {
                                   handleGoodsClick(context, goodsBean);
                               }

                               @Override
                               public void updateDrawState(@NonNull TextPaint ds) {
                                   // Overriding without calling super sets only the colour, so
                                   // ClickableSpan's default underline and link colour are not
                                   // applied.
                                   ds.setColor(Color.parseColor("#5670A7"));
                               }
                           }
                , 0, goodsLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return goodsLabel;
    }

    /**
     * Same as createGoodsLabel, but a click opens the topic screen for the label's topic number.
     */
    public static SpannableStringBuilder createTopicLabel(Context context, String content, Forum2LableBean labelBean) {
        SpannableStringBuilder topicLabel = new SpannableStringBuilder(content);
        topicLabel.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(@NonNull View widget) {
                                   TopicDetailActivity.startActivity(context, labelBean.getTopicForumNo());
                               }

                               @Override
                               public void updateDrawState(@NonNull TextPaint ds) {
                                   ds.setColor(Color.parseColor("#5670A7"));
                               }
                           }
                , 0, topicLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return topicLabel;
    }

    /**
     * The check is posted so that it runs after the new text has been laid out; before that,
     * getTextLayout would still reflect the old state.
     */
    private void bindRichText(Forum1DataBean forum1DataBean) {
        SpannableStringBuilder text = updateRichText(context, forum1DataBean);
        content.setText(text);
        if (fromList) {
            content.post(() -> updateShowMore());
        }
    }

    /**
     * Returns true only when the layout exists, has at least two lines and its last line has been
     * ellipsized. When the text has not been laid out yet, it returns false.
     */
    private boolean isContentEllipsized() {
        boolean isEllipsized = false;
        Layout layout = content.getTextLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines >= 2) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    isEllipsized = true;
                }
            }
        }
        return isEllipsized;
    }

    private void updateShowMore() {
        showMore.setVisibility(isContentEllipsized() ? View.VISIBLE : View.GONE);
    }

    public static void handleGoodsClick(Context mContext, GoodsBean goodsBean) {
        if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) {
            return;
        }
        try {
            LogUtils.d("视频同款商品对象:", goodsBean);
            String goodURL = goodsBean.getGoodUrl();
            if (TextUtils.isEmpty(goodURL)) {
                ToastUtil.showToast(mContext, "商品连接无效！");
            } else {
                Intent intent;
                if (goodURL.startsWith("tima://")) {
                    if (TextUtils.equals(goodURL, "tima://vip/intro")) {
                        //跳转会员权益页
                        Small.openUri("main/vip", mContext);
                    }
                } else {
                    if (!goodURL.startsWith("http://") && !goodURL.startsWith("https://")) {
                        goodURL = "http://" + goodURL;
                    }
                    goodURL = appendMobileParam(goodURL);// 给url后面拼接上mobile参数
                    if (goodsBean.isCategory()) {
                        Small.openUri("h5/main?url=" + URLEncoder.encode(goodURL, "utf-8"), mContext);
                    } else {
                        Uri uri = Uri.parse(goodURL);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static int toMeasureSpec(int layoutParam) {
        int mode = layoutParam == ViewGroup.LayoutParams.WRAP_CONTENT ?
                View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        int size = View.MeasureSpec.getSize(layoutParam);
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Matches are searched in the plain source, but the offsets are applied to result. That stays
     * correct only while each replacement is as long as the match, which updateRichText ensures by
     * passing newValue equal to oldValue. indexOf treats the starting -1 as 0. For example, source
     * "hi ◈Cap ◈Cap" with "◈Cap" replaces the ranges at 3 and 8 and returns true.
     */
    public static boolean replaceAllGoods(Context context, String source, String oldValue, String newValue, GoodsBean goodsBean, SpannableStringBuilder result) {
        boolean find = false;
        int lastPos = -1;
        int length = oldValue.length();
        while ((lastPos = source.indexOf(oldValue, lastPos)) != -1) {
            int endPos = lastPos + length;
            SpannableStringBuilder goods = createGoodsLabel(context, newValue, goodsBean);
            result.replace(lastPos, endPos, goods);
            lastPos = endPos;
            find = true;
        }
        return find;
    }

    /**
     * Same offset rule as replaceAllGoods: the source and result must keep equal lengths for the
     * positions to line up.
     */
    public static boolean replaceAllTopics(Context context, String source, String oldValue, String newValue, Forum2LableBean labelBean, SpannableStringBuilder result) {
        boolean find = false;
        int lastPos = -1;
        int length = oldValue.length();
        while ((lastPos = source.indexOf(oldValue, lastPos)) != -1) {
            int endPos = lastPos + length;
            SpannableStringBuilder topic = createTopicLabel(context, newValue, labelBean);
            result.replace(lastPos, endPos, topic);
            lastPos = endPos;
            find = true;
        }
        return find;
    }

    /**
     * Shows a full-width dialog at the bottom of the screen. On the user's own post, when
     * showDelete is set, only delete is offered. Otherwise "not interested" and report are
     * offered. Close always just dismisses.
     */
    public static void showMorePopWindow(Context context, Forum1DataBean dataBean, InteractViewListener listener, boolean showDelete) {
        if (dataBean == null) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.sns2_bottom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_forum_more_popwindow, null);
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The width is set to the screen width so the bottom dialog spans edge to edge.
        layoutParams.width = ScreenUtil.getScreenWidth();
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(dataBean.getTitle());

        if (dataBean.getUserId() == UserManage.getInstance().getUserId() && showDelete) {
            View noInterestView = view.findViewById(R.id.noInterest);
            noInterestView.setVisibility(View.GONE);
            View reportView = view.findViewById(R.id.report);
            reportView.setVisibility(View.GONE);
            View noInterestLine = view.findViewById(R.id.noInterestLine);
            noInterestLine.setVisibility(View.GONE);
            View reportLine = view.findViewById(R.id.reportLine);
            reportLine.setVisibility(View.GONE);
            View deleteView = view.findViewById(R.id.delete);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            View noInterestView = view.findViewById(R.id.noInterest);
            noInterestView.setVisibility(View.VISIBLE);
            View reportView = view.findViewById(R.id.report);
            reportView.setVisibility(View.VISIBLE);
            View noInterestLine = view.findViewById(R.id.noInterestLine);
            noInterestLine.setVisibility(View.VISIBLE);
            View reportLine = view.findViewById(R.id.reportLine);
            reportLine.setVisibility(View.GONE);
            View deleteView = view.findViewById(R.id.delete);
            deleteView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.noInterest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, and the loading indicator is
                // hidden in onStop instead of in the success or failure handlers.
                dialog.dismiss();
                listener.interactShowLoading();
                ApiManager.getInstance().unInterested(dataBean.getId(), new ApiCallback<Response>(context) {
                    @Override
                    public void onFailed(Response rs) {
                        super.onFailed(rs);
                        ToastUtil.showToast(context, "设置失败");
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        listener.interactHideLoading();
                    }

                    @Override
                    public void onSuccess(Response rs) {
                        ToastUtil.showToast(context, "设置成功");
                    }
                });
            }
        });
        view.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dataBean != null) {
                    Intent intent = new Intent(context, ReportActivity.class);
                    // The report screen receives the target type "COMMENT" together with this
                    // post's id.
                    intent.putExtra("targetType", "COMMENT");
                    intent.putExtra("targetId", dataBean.getId());
                    context.startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dataBean != null) {
                    listener.interactShowLoading();
                    ApiManager.getInstance().delete(dataBean.getId(), new ApiCallback<Response>(context) {
                        @Override
                        public void onFailed(Response rs) {
                            super.onFailed(rs);
                            ToastUtil.showToast(context, "删除失败");
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            listener.interactHideLoading();
                        }

                        @Override
                        public void onSuccess(Response rs) {
                            ToastUtil.showToast(context, "删除成功");
                            // Subscribers to ForumDeletedEvent get the deleted post so that they
                            // can drop it from their views.
                            EventBus.getDefault().post(new ForumDeletedEvent(dataBean));
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A null or empty comment becomes "". Each topic "#name" found in the comment is turned into a
     * span in place, and the same happens for each goods "◈name". Labels not found inline are
     * appended at the end, each wrapped in spaces, topics before goods. Because in-place
     * replacements keep their length, goods offsets taken from the original comment still match
     * after the topic spans. For example, "go #Run" with topics Run and Swim makes "#Run"
     * clickable and appends " #Swim ".
     */
    public static SpannableStringBuilder updateRichText(Context context, Forum1DataBean forum1DataBean) {
        String comment = forum1DataBean.getComment();
        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }
        SpannableStringBuilder text = new SpannableStringBuilder(comment);

        List<Forum2LableBean> lableArrs = forum1DataBean.getLabelList();
        List<SpannableStringBuilder> topics = new ArrayList<>();
        for (int i = 0; i < lableArrs.size(); i++) {
            Forum2LableBean lableArr = lableArrs.get(i);
            String oldValue = "#" + lableArr.getTopicForumName();
            String newValue = oldValue;
            // The label goes to the end only when it has no inline occurrence; otherwise the
            // replacement has already made it clickable.
            if (!replaceAllTopics(context, comment, oldValue, newValue, lableArr, text)) {
                SpannableStringBuilder topic = createTopicLabel(context, newValue, lableArr);
                topics.add(topic);
            }
        }
        List<SpannableStringBuilder> goods = new ArrayList<>();
        List<GoodsBean> goodsArrs = forum1DataBean.getGoodList();
        for (int i = 0; i < goodsArrs.size(); i++) {
            GoodsBean goodsArr = goodsArrs.get(i);
            String oldValue = "◈" + goodsArr.getGoodName();
            String newValue = oldValue;
            if (!replaceAllGoods(context, comment, oldValue, newValue, goodsArr, text)) {
                SpannableStringBuilder goodSpan = createGoodsLabel(context, newValue, goodsArr);
                goods.add(goodSpan);
            }
        }

        // 手动添加未指定#话题的主题标签
        if (!topics.isEmpty()) {
            for (SpannableStringBuilder span : topics) {
                text.append(" ");
                text.append(span);
                text.append(" ");
            }
        }

        // 手动添加未指定◈话题的同款商品
        if (!goods.isEmpty()) {
            for (SpannableStringBuilder span : goods) {
                text.append(" ");
                text.append(span);
                text.append(" ");
            }
        }

        return text;
    }


    /**
     * This must run for each post before the more-menu can act, because it sets forumData. The
     * avatar is circle-cropped, with a default head image when loading fails.
     */
    public void bindTitle(Forum1DataBean forum1DataBean) {
        this.forumData = forum1DataBean;
        Glide.with(context).load(forum1DataBean.getLogoUrl())
                .error(R.drawable.sns2_forum_head).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatar);

        userName.setText(forum1DataBean.getNickName());
        title.setText(forum1DataBean.getTitle());
        // Any vip value above 0 marks the name and shows the badge.
        UserManage.getInstance().setVipTextColorAndIconShow(forum1DataBean.getVip() > 0, userName, vipBadge);
        bindRichText(forum1DataBean);

        publishTime.setText(forum1DataBean.getPublishDate());
        // Uses the stored followFlag, so a rebound view shows the state last written by a follow
        // click or event.
        updateFollowButton(forum1DataBean.getUserId(), forum1DataBean.followFlag);

        address.setText(forum1DataBean.getLocation());
        // The location row is hidden when there is no location.
        address.setVisibility(TextUtils.isEmpty(forum1DataBean.getLocation()) ? View.GONE : View.VISIBLE);
    }



    /**
     * Pairs with eventOn. EventBus throws when asked to register a subscriber that is already
     * registered, so the calls should alternate.
     */
    public void eventOff() {
        EventBus.getDefault().unregister(this);
    }

    public void eventOn() {
        EventBus.getDefault().register(this);
    }

    /**
     * Events are delivered on the main thread. Matching is by user id, so every header showing the
     * same author updates, not just the one for the post that was clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FollowUserEvent event) {
        if (forumData == null) {
            return;
        }
        Forum1DataBean forum1DataBean = event.getForum1DataBean();
        if (forum1DataBean.getUserId() == forumData.getUserId()) {
            forumData.followFlag = forum1DataBean.followFlag;
            updateFollowButton(forumData.getUserId(), forumData.followFlag);
        }
    }
}
