/*
 * Binds comment rows in a ListView from a caller-supplied list of CommentItem, reusing each row's
 * inflated views through a holder stored in the view tag. getView creates or recycles the row and
 * hands it to bindView. bindView fills the author name, VIP styling, time and avatar, then passes
 * the body and the more button to bindContent. Tapping the avatar opens OtherShareActivity for the
 * comment's author. Tapping the more button posts the comment to the Handler given through
 * setHandler.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.activity.OtherShareActivity;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.entity.CommentItem;
import com.quarero.app.main.sns.keys.ExtraKey;

import java.util.ArrayList;

/**
 * Class Name: CommentAdapter
 * Description: 帖子评论适配器
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve colors and strings, and start the profile activity from the
     * avatar click.
     */
    private Context context;
    /**
     * Kept by reference, not copied; its size drives getCount, so callers that change it must
     * notify the adapter.
     */
    private ArrayList<CommentItem> comments;
    /**
     * Optional; while it is null, taps on the more button do nothing.
     */
    private Handler handler;

    public CommentAdapter(Context context, ArrayList<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // Only a new row is inflated and has its children looked up; a recycled row gets its
        // holder back from the tag, so each binding step below must reset any state an earlier
        // item may have left on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sns_item_comments,
                    parent, false);
            holder = new CommentViewHolder();
            holder.photo = convertView.findViewById(R.id.ivCommentPhoto);
            holder.moreButton = convertView.findViewById(R.id.ivCommentMore);
            holder.userName = convertView.findViewById(R.id.tvCommentUserName);
            holder.timeText = convertView.findViewById(R.id.tvCommentTime);
            holder.contentText = convertView.findViewById(R.id.tvComment);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        bindView(holder, position);
        return convertView;
    }

    private void bindView(CommentViewHolder holder, int position) {
        final CommentItem item = comments.get(position);

        holder.userName.setText(item.getCommentNickname());
        // Both branches set the badge and the color because a recycled row may still carry the
        // other state: a level of 1 or more adds the VIP drawable at the end of the name and the
        // on color, and 0 or below clears the drawable and uses the off color.
        if (item.commentUserVipLevel > 0) {
            holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.vip, 0);
            holder.userName.setTextColor(ContextCompat.getColor(context, R.color.vip_on_color));
        } else {
            holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
            holder.userName.setTextColor(ContextCompat.getColor(context, R.color.vip_off_color));
        }
        holder.timeText.setText(item.getCreatedTime());

        // The avatar loads through the shared cache manager, with default_user shown as the
        // placeholder.
        TopicCacheManager2.getInstance().displayImageWithPlaceholder(context, holder.photo,
                item.getCommentLogoUrl(), R.drawable.default_user);

        bindContent(holder.contentText, holder.moreButton, item);

        // Listeners are replaced on each bind so that the captured item matches what a recycled
        // row now shows.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherShareActivity.class);
                intent.putExtra(ExtraKey.USER_ID.toString(), item.getCommentUserId());
                context.startActivity(intent);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    // 4: "more" clicked on a comment
                    message.what = 4;
                    message.obj = item;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Valid comments show their text in the normal color with the more button visible; invalid
     * ones show the deleted-comment string in gray and hide the button, so no menu can be opened
     * for them.
     */
    private void bindContent(TextView contentText, ImageView moreButton, CommentItem item) {
        if (item.isValid()) {
            // A reply is built as "回复 " + receiver nickname + space + content; for example,
            // receiver "Ann" and content "hi" give "回复 Ann hi", with only "Ann" styled by the
            // span.
            if ("replies".equals(item.getCommentType())) {
                String name = item.getReceiveNickname();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);
                // The span paints the receiver name orange with no underline; tapping it only
                // writes a debug log line.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Log.d("CommentsAdapter", " SpannableStringBuilder click");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#ff7123"));
                        ds.setUnderlineText(false);
                    }
                };
                stringBuilder.setSpan(clickableSpan, 0, name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                contentText.setText("回复 ");
                contentText.append(stringBuilder);
                contentText.append(" ");
                contentText.append(item.getContent());
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentText.setText(item.getContent());
            }
            contentText.setTextColor(ContextCompat.getColor(context, R.color.sns_topic_text));
            moreButton.setVisibility(View.VISIBLE);
        } else {
            contentText.setText(context.getString(R.string.sns_comment_has_delete));
            contentText.setTextColor(ContextCompat.getColor(context, R.color.sns_topic_gray_text));
            moreButton.setVisibility(View.GONE);
        }
    }

    class CommentViewHolder {
        ImageView photo;
        ImageView moreButton;
        TextView userName;
        TextView timeText;
        TextView contentText;
    }
}
