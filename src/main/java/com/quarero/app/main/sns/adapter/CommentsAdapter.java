/*
 * Supplies rows for a list of comments, inflating one layout per row and reusing it through a
 * holder kept in the view's tag. getView creates or recovers the holder, then bindView fills the
 * nickname, VIP styling, time and avatar and hands the text and more icon to bindContent, which
 * formats replies, plain comments and deleted comments differently. Tapping the avatar opens
 * another user's share page with that user's id. Tapping the more icon sends the row's item to a
 * handler from setHandler, so that handler must be set first for the tap to do anything.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.entity.CommentItem;
import com.quarero.app.main.sns.keys.ExtraKey;
import com.quarero.carnet.m.main.R;

import java.util.ArrayList;

/**
 * 评论列表
 */

public class CommentsAdapter extends BaseAdapter {

    private static final String TAG = "CommentsAdapter";

    // 上下文
    private Context context;

    // 评论列表
    private ArrayList<CommentItem> commentList;


    /**
     * Receives more-icon taps as messages; it stays null until setHandler is called, and while it
     * is null those taps are ignored.
     */
    private Handler handler;

    /**
     * 构造函数
     *
     * @param context  Context
     * @param commentList ArrayList<CommentItem> 回复列表
     */
    public CommentsAdapter(Context context, ArrayList<CommentItem> commentList) {

        this.context = context;

        // The list is kept by reference, so getCount and getItem read the caller's current
        // contents, and caller changes show up once the list is redrawn.
        this.commentList = commentList;
    }

    /**
     * 绑定内容
     *
     * @param contentText TextView
     * @param moreIcon ImageView
     * @param item CommentItem
     */
    private void bindContent(TextView contentText, ImageView moreIcon, CommentItem item) {
        // Invalid items show a deleted notice in gray and hide the more icon. Every branch sets
        // text, color and icon visibility, so a recycled row never keeps a previous comment's
        // state.
        if (item.isValid()) {
            // A reply reads as the fixed prefix, then the target nickname in orange, then the
            // content; for example, nickname A and content hi give prefix, A, space, hi, with only
            // A styled.
            if ("replies".equals(item.getCommentType())) {

                String receiveNickname = item.getReceiveNickname();

                SpannableStringBuilder ssb = new SpannableStringBuilder(receiveNickname);

                // Tapping the nickname only writes a debug log; the span's visible effect is the
                // orange color and the removed link underline.
                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                        LogUtils.d(TAG, " SpannableStringBuilder click");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#ff7123"));
                        ds.setUnderlineText(false);
                    }
                };

                // The span covers the whole nickname, from index 0 to its length.
                ssb.setSpan(clickSpan, 0, receiveNickname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                contentText.setText("回复 ");

                contentText.append(ssb);

                contentText.append(" ");

                contentText.append(item.getContent());

                // Without LinkMovementMethod the TextView would not pass touches to the clickable
                // span, so the nickname tap would never fire.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                contentText.setText(item.getContent());
            }

            contentText.setTextColor(ContextCompat.getColor(context, R.color.sns_topic_text));

            moreIcon.setVisibility(View.VISIBLE);
        } else {
            contentText.setText(context.getString(R.string.sns_comment_has_delete));

            contentText.setTextColor(ContextCompat.getColor(context, R.color.sns_topic_gray_text));

            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定评论视图
     */
    private void bindView(CommentViewHolder viewHolder, int position) {

        final CommentItem item = commentList.get(position);

        viewHolder.nicknameText.setText(item.getCommentNickname());

        // A VIP level above zero adds an icon at the end of the nickname. The else branch clears
        // it because the row view may be reused from a VIP comment.
        if (item.commentUserVipLevel> 0){
            viewHolder.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0,0,com.quarero.app.dr.ark.R.drawable.vip_head_icon, 0);

            viewHolder.nicknameText.setTextColor(ContextCompat.getColor(context, R.color.vip_on_color));

        }else {

            viewHolder.nicknameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);

            viewHolder.nicknameText.setTextColor(ContextCompat.getColor(context, R.color.vip_off_color));

        }

        viewHolder.timeText.setText(item.getCreatedTime());

        TopicCacheManager.getInstance().displayImageView(context, viewHolder.photoView, item.getCommentLogoUrl(), R.drawable.sns2_forum_head);

        bindContent(viewHolder.contentText, viewHolder.moreIcon, item);

        // Listeners are replaced on every bind, so each one captures the item at the current
        // position rather than one from an earlier use of the row.
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(context, OtherShareActivity.class);

                intent.putExtra(ExtraKey.USER_ID.toString(),item.getCommentUserId());

                context.startActivity(intent);
            }
        });

        viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message carries what 4 and the comment item as obj; the handler's owner
                // decides what to do with it.
                if (handler != null) {
                    Message msg = handler.obtainMessage();

                    msg.what = 4;

                    msg.obj = item;

                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder viewHolder;

        // A new row is inflated only when there is no view to recycle. Recycled views bring their
        // holder back through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sns_item_comments, parent, false);

            viewHolder = new CommentViewHolder();

            viewHolder.photoView =  convertView.findViewById(R.id.ivCommentPhoto);

            viewHolder.moreIcon =  convertView.findViewById(R.id.ivCommentMore);

            viewHolder.nicknameText =  convertView.findViewById(R.id.tvCommentUserName);

            viewHolder.timeText =  convertView.findViewById(R.id.tvCommentTime);

            viewHolder.contentText =  convertView.findViewById(R.id.tvComment);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        bindView(viewHolder, position);

        return convertView;
    }

    /**
     * 评论 View Holder
     */
    public class CommentViewHolder {
        public ImageView photoView;
        public ImageView moreIcon;
        public TextView nicknameText;
        public TextView timeText;
        public TextView contentText;
    }

    public void setHandler(Handler handler){

        this.handler = handler;
    }
}
