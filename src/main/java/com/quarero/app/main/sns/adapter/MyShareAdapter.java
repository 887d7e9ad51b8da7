/*
 * Shows a user's shared topics as RecyclerView cards with a thumbnail, a video length or picture
 * count, and comment, view and like counts. Each card binds from a list item and that item's topic
 * data. Counts over 999 show as 999+, and the like count is raised by one when the topic cache
 * reports a like update for the topic. Tapping a card opens the topic detail screen for a result
 * through the fragment given by setFragment. Glide image loads use the same fragment, so
 * setFragment must be called before rows are bound.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns.activity.MyShareFragment;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager;
import com.quarero.app.main.sns.entity.MyShareTopicItem;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.carnet.m.main.R;

import java.util.List;
import java.util.Locale;

/**
 * 我的分享适配器
 */

public class MyShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 上下文
    private Context context;

    // 父容器
    private Fragment fragment;

    // 话题列表
    private List<MyShareTopicItem> topics;

    /**
     * Keeps the given list reference; a null list gives zero rows.
     */
    public MyShareAdapter(Context context, List<MyShareTopicItem> myShareTopicList) {

        this.context = context;

        topics = myShareTopicList;
    }

    /**
     * 格式化视频时间
     *
     * @return String 38:25
     */
    private String formatDuration(long duration) {
        // The value is a length in milliseconds shown as total minutes and seconds. For
        // example, 2,305,000 ms gives "38:25".
        return String.format(Locale.getDefault(), "%02d:%02d", duration / 60000, (duration / 1000) % 60);
    }

    @Override
    public int getItemCount() {

        return topics != null ? topics.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders of any other type are left untouched.
        if (!(holder instanceof MyShareViewHolder)) {
            return;
        }

        MyShareViewHolder myShareViewHolder = (MyShareViewHolder) holder;

        final MyShareTopicItem item = topics.get(position);

        final Response.Topic topic = item.getUserTopicData();

        // Videos show their length and hide the picture count; every other media type shows the
        // picture count instead.
        if (item.type == MyShareTopicItem.MediaType.VIDEO) {
            myShareViewHolder.videoTimeText.setVisibility(View.VISIBLE);

            myShareViewHolder.imageNumText.setVisibility(View.GONE);

            myShareViewHolder.videoTimeText.setText(formatDuration(item.videoDuration));

        } else {
            myShareViewHolder.videoTimeText.setVisibility(View.GONE);

            myShareViewHolder.imageNumText.setVisibility(View.VISIBLE);

            myShareViewHolder.imageNumText.setText(String.valueOf(item.picCount));
        }

        // With no topic data, the deleted cover, counts, thumbnail and click listener are not set
        // for this row.
        if (topic != null) {

            // 是否删除
            myShareViewHolder.coverImage.setVisibility(!topic.isValid ? View.VISIBLE : View.GONE);

            // 评论数
            long commentCount = topic.commentCount;

            // Display cap: 999 shows as 999, and 1000 or more shows 999+.
            if (commentCount > 999) {
                myShareViewHolder.commentCountText.setText("999+");
            } else {
                myShareViewHolder.commentCountText.setText(String.valueOf(commentCount));
            }

            // 浏览数
            long accessCount = topic.accessCount;

            if (accessCount > 999) {
                myShareViewHolder.browseCountText.setText("999+");
            } else {
                myShareViewHolder.browseCountText.setText(String.valueOf(accessCount));
            }

            // 点赞数
            long praiseCount = topic.praiseCount;

            // 点赞状态更新
            if (TopicCacheManager.getInstance().getTopicPraiseUpdate(topic.id)) {

                // 赞 +1
                praiseCount += 1;
            }

            // The extra like is added before the cap, so a stored 999 plus one shows 999+.
            if (praiseCount > 999) {
                myShareViewHolder.praiseCountText.setText("999+");
            } else {
                myShareViewHolder.praiseCountText.setText(String.valueOf(praiseCount));
            }

            // Only the first media entry supplies the thumbnail, and only when its middle
            // thumbnail URL is neither null nor empty.
            if (topic.mediaInfos != null && topic.mediaInfos.size() > 0) {

                Response.MediaInfo cur = topic.mediaInfos.get(0);

                if (cur.middleThumbnailUrl != null && !cur.middleThumbnailUrl.equals("")) {

                    // Glide ties the load to the fragment's lifecycle and caches the fetched
                    // source data on disk. The gray shape covers both the loading and the failure
                    // state.
                    Glide.with(fragment)
                            .load(SnsUtils.buildGlideUrl(cur.middleThumbnailUrl))
                            .placeholder(R.drawable.gray_rectangle_shape)
                            .error(R.drawable.gray_rectangle_shape)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(myShareViewHolder.image);
                }
            }

            myShareViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, TopicInfoActivity.class);

                    Bundle bundle = new Bundle();

                    // The response topic is converted by the cache manager into a parcelable form
                    // before it goes to the detail screen.
                    bundle.putParcelable("topic", TopicCacheManager.getInstance().transformTopic(topic));

                    intent.putExtras(bundle);

                    // Started from the fragment, so the result comes back to that fragment under
                    // the request code it defines.
                    fragment.startActivityForResult(intent, MyShareFragment.REQUEST_TOPIC_INFO);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the viewType.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_share, parent, false);
        return new MyShareViewHolder(view);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * ViewHolder
     */
    public class MyShareViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ImageView image;

        public TextView videoTimeText;

        public TextView imageNumText;

        public TextView commentCountText;

        public TextView praiseCountText;

        public TextView browseCountText;

        public ImageView coverImage;

        public MyShareViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            image = itemView.findViewById(R.id.ivImage);

            videoTimeText = itemView.findViewById(R.id.tvVideoTime);

            imageNumText = itemView.findViewById(R.id.tvImageNum);

            commentCountText = itemView.findViewById(R.id.tvComment);

            praiseCountText = itemView.findViewById(R.id.tvPraise);

            browseCountText = itemView.findViewById(R.id.tvBrowse);

            coverImage = itemView.findViewById(R.id.ivImageCover);
        }
    }
}
