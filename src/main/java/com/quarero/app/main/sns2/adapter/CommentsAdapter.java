/*
 * Shows top-level comments in a RecyclerView, with each comment's replies nested inside the row's
 * secondaryGroup. bindCommentView fills the avatar, name, VIP look, time, text and author badge,
 * then calls itself for each reply and passes the top comment as parent. A collapsed comment
 * builds only its first reply and shows an "expand N replies" link on that reply. The link's
 * handler rebuilds the group with every reply, marks the bean expanded and records its gid in
 * expanded. Row clicks and avatar or name clicks go to OnItemClickListener with the bean stored in
 * the row's tag.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.main.sns2.response.Forum2CommentBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.user.UserManage;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "CommentsAdapter";
    private List<Forum2CommentBean> comments;
    private Fragment fragment;
    private long writerId;

    /**
     * Gids of comments the user expanded; the adapter only adds to it, while binding itself
     * decides from the bean's isExpanded flag.
     */
    public HashSet<Long> expanded = new HashSet<>();

    public interface OnItemClickListener {
        void onItemComment(Forum2CommentBean bean);

        void onClickUer(Forum2CommentBean bean);
    }

    private OnItemClickListener itemClickListener;

    private Context context;

    public CommentsAdapter(Context context, List<Forum2CommentBean> datas, long writerId) {
        this.context = context;
        // The caller's list is kept as given, so changes made to it later show up here after a
        // notify call.
        this.comments = datas;
        this.writerId = writerId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return this.comments != null ? this.comments.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position, @NonNull @NotNull List<Object> payloads) {
        // RecyclerView's default payload overload falls through to the two-argument
        // onBindViewHolder, so payloads trigger a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_activity_all_comments_item, parent, false);
        return new CommentViewHolder(view);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CommentViewHolder) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            Forum2CommentBean data = comments.get(position);
            // Top-level rows pass a null parent, so setCommentText never hides their reply target
            // and no expand link is shown on them.
            this.bindCommentView(holder, data, null);
        }
    }

    private void bindCommentView(CommentViewHolder holder, Forum2CommentBean data, Forum2CommentBean parent) {
        Glide.with(this.context)
                .load(data.getCommentLogoUrl())
                .error(R.drawable.sns2_forum_head)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.headImage);
        holder.nameView.setText(data.getCommentNickname());
        // Any VIP level above 0 switches the name to the VIP colour and shows the VIP icon.
        UserManage.getInstance().setVipTextColorAndIconShow(data.getCommentUserVipLevel()>0,holder.nameView,holder.vipView);
        holder.timeView.setText(data.getCreatedTime());
        setCommentText(holder.contentView, data, parent);
        if (data.getCommentUserId() == writerId) {
            holder.writerBadge.setVisibility(View.VISIBLE);
        } else {
            holder.writerBadge.setVisibility(View.GONE);
        }
        // The bean stored here is what both the row click and the avatar or name click hand to the
        // listener.
        holder.itemView.setTag(data);
        // getSecondaryComment() must not be null, since size() is called on it directly.
        if (data.getSecondaryComment().size() > 0) {
            holder.secondaryGroup.setVisibility(View.VISIBLE);
            // Holders are recycled, so old reply views are cleared first; otherwise replies from
            // earlier binds would pile up.
            holder.secondaryGroup.removeAllViews();
            for (int i = 0; i < data.getSecondaryComment().size(); i++) {
                CommentViewHolder inner = new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.sns2_activity_all_comments_secendary_item, null, false));
                holder.secondaryGroup.addView(inner.itemView);
                bindCommentView(inner, data.getSecondaryComment().get(i), data);
                // When collapsed, the loop stops after the first reply: with 3 replies, 1 row is
                // built; once expanded, all 3 are built.
                if (!data.isExpanded()) {
                    break;
                }
            }
        } else {
            // findViewById returns null when a layout lacks the id, so this check covers item
            // layouts without a reply group.
            if (holder.secondaryGroup != null) {
                holder.secondaryGroup.setVisibility(View.GONE);
            }
        }
        // Only reply rows (non-null parent) can carry the link. For 4 replies under a collapsed
        // comment, the first reply shows "展开4条回复"; with one reply, or once expanded, it stays
        // hidden.
        if (holder.expandView != null && parent != null) {
            boolean needExpand = parent.getSecondaryComment().size() > 1 && !parent.isExpanded();
            if (needExpand) {
                holder.expandView.setText("展开" + parent.getSecondaryComment().size() + "条回复");
                holder.expandView.setVisibility(View.VISIBLE);
                // The tag tells the expand handler which top comment to open.
                holder.expandView.setTag(parent);
            } else {
                holder.expandView.setVisibility(View.GONE);
            }
        }

    }


    private void setCommentText(TextView tvComment, Forum2CommentBean data, Forum2CommentBean parentData) {
        // A reply aimed straight at the top comment it sits under is shown as plain text; other
        // replies get the "回复 " prefix plus the coloured receiver name.
        boolean isToCommentParent = parentData != null && parentData.getGid() == data.getToCommentId();
        if ("replies".equals(data.getCommentType()) && !isToCommentParent) {
            String toUserNickName = data.getReceiveNickname();
            SpannableStringBuilder builder = new SpannableStringBuilder(toUserNickName);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    LogUtils.d(CommentsAdapter.this.logTag, " SpannableStringBuilder click");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#5670A7"));
                    ds.setUnderlineText(false);
                }
            }, 0, toUserNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvComment.setText("回复 ");
            tvComment.append(builder);
            tvComment.append(" ");
            tvComment.append(data.getContent());
            // Without LinkMovementMethod the ClickableSpan would never receive taps.
            tvComment.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvComment.setText(data.getContent());
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView headImage;
        public TextView contentView;
        public TextView nameView;
        public TextView timeView;
        public LinearLayout secondaryGroup;
        public TextView expandView;
        public View writerBadge;
        public View vipView;

        public CommentViewHolder(View v) {
            super(v);
            this.itemView = v;
            headImage = v.findViewById(R.id.head);
            nameView = (TextView) v.findViewById(R.id.name);
            // Both item layouts must hold the content and time ids.
            contentView = v.findViewById(R.id.content);
            timeView = (TextView) v.findViewById(R.id.time);
            secondaryGroup = (LinearLayout) v.findViewById(R.id.secondaryGroup);
            expandView = v.findViewById(R.id.expand);
            writerBadge = v.findViewById(R.id.writer);
            vipView=v.findViewById(R.id.nameVip);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bean bindCommentView stored in the tag, so it depends on the row
                    // having been bound.
                    Forum2CommentBean bean = (Forum2CommentBean) itemView.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemComment(bean);
                    }
                }
            });
            // The lambda captures the row view, so both avatar and name resolve the row's bean
            // rather than the clicked child's tag.
            View.OnClickListener clickListener = clicked -> onUserClicked(v, clicked);
            headImage.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            if (expandView != null) {
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks up two levels from the reply row, through the reply group it sits
                        // in and that group's parent, and looks up secondaryGroup again there;
                        // this depends on that nesting in the item layouts.
                        LinearLayout group = ((View) itemView.getParent().getParent()).findViewById(R.id.secondaryGroup);
                        // Drops the single collapsed reply before every reply is added back.
                        group.removeAllViews();
                        Forum2CommentBean parent = (Forum2CommentBean) expandView.getTag();
                        // Marking the bean expanded makes later rebinds build every reply and hide
                        // the link, so the expansion survives recycling.
                        parent.setExpanded(true);
                        for (Forum2CommentBean inner : parent.getSecondaryComment()) {
                            CommentViewHolder child = new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.sns2_activity_all_comments_secendary_item, null, false));
                            group.addView(child.itemView);
                            bindCommentView(child, inner, parent);
                        }
                        expanded.add(parent.getGid());
                    }
                });
            }
        }

        private void onUserClicked(View rowView, View clicked) {
            // The tag read here is the one set in bindCommentView for this row.
            Forum2CommentBean bean = (Forum2CommentBean) rowView.getTag();
            if (itemClickListener != null) {
                itemClickListener.onClickUer(bean);
            }
        }
    }
}
