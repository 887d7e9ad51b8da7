/*
 * Binds MyShareTopicItem entries to item_my_share rows. Each row shows either a video length or a
 * picture count, then comment, browse and praise counts with a 999+ cap. It also loads a thumbnail
 * through Glide and sets a tap that opens TopicInfoActivity for a result. Row views come from
 * MyShareViewHolder, and the fragment set through setFragment is used both for the image load and
 * for starting the activity.
 */
package com.quarero.app.main.sns.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.activity.TopicInfoActivity;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.cache.TopicCacheManager2;
import com.quarero.app.main.sns.entity.MyShareTopicItem;
import com.quarero.app.main.sns.util.SnsUtils;

import java.util.List;
import java.util.Locale;

/**
 * Class Name: MyShareAdapter
 */
public class MyShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference rather than copied, so rows follow later changes to the caller's list once
     * the adapter is notified.
     */
    private List<MyShareTopicItem> topics;
    /**
     * Stays null until setFragment is called.
     */
    private Fragment fragment;

    public MyShareAdapter(Context context, List<MyShareTopicItem> topicItems) {
        this.context = context;
        this.topics = topicItems;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every row gets the same holder because this adapter defines no view types, so the viewType
     * argument i is not used.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own params are kept.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_share,
                viewGroup, false);
        return new MyShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Holders built in onCreateViewHolder always pass this check.
        if (viewHolder instanceof MyShareViewHolder) {
            MyShareViewHolder holder = (MyShareViewHolder) viewHolder;
            // Position i indexes topics directly, so it must stay within the size that
            // getItemCount reported.
            MyShareTopicItem item = topics.get(i);
            // With a null topic, the block below is skipped, and only the media label of the
            // holder is updated.
            final Response.Topic topic = item.getUserTopicData();
            // Video items show their length; all other media types show their picture count.
            if (item.type == MyShareTopicItem.MediaType.VIDEO) {
                holder.videoTimeText.setVisibility(View.VISIBLE);
                holder.imageNumText.setVisibility(View.GONE);
                holder.videoTimeText.setText(formatDuration(item.videoDuration));
            } else {
                holder.videoTimeText.setVisibility(View.GONE);
                holder.imageNumText.setVisibility(View.VISIBLE);
                holder.imageNumText.setText(String.valueOf(item.picCount));
            }
            if (topic != null) {
                // The cover is shown only over topics that are not valid.
                holder.coverImage.setVisibility(topic.isValid ? View.GONE : View.VISIBLE);

                long commentCount = topic.commentCount;
                // Counts above 999 show as "999+". For example, 1000 becomes "999+" and 999 stays
                // "999".
                if (commentCount > 999) {
                    holder.commentText.setText("999+");
                } else {
                    holder.commentText.setText(String.valueOf(commentCount));
                }

                long browseCount = topic.accessCount;
                // Uses the same 999+ cap as the comment count, applied to the access count.
                if (browseCount > 999) {
                    holder.browseText.setText("999+");
                } else {
                    holder.browseText.setText(String.valueOf(browseCount));
                }

                long praiseCount = topic.praiseCount;
                // A locally recorded praise adds one to the server count, so 999 becomes 1000 and
                // then shows as "999+".
                if (TopicCacheManager2.getInstance().isPraiseUpdated(topic.id)) {
                    praiseCount += 1;
                }
                if (praiseCount > 999) {
                    holder.praiseText.setText("999+");
                } else {
                    holder.praiseText.setText(String.valueOf(praiseCount));
                }

                List<Response.MediaInfo> mediaInfos = topic.mediaInfos;
                // Only the first media item's middle thumbnail is used. With no media or an empty
                // URL, nothing is loaded into the image.
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    String url = mediaInfos.get(0).middleThumbnailUrl;
                    if (url != null && !url.equals("")) {
                        // setFragment must be called before binding. Both this load and the
                        // click's startActivityForResult use the fragment.
                        Glide.with(fragment)
                                .load(SnsUtils.buildRefererUrl(url))
                                .placeholder(R.drawable.gray_rectangle_shape)
                                .error(R.drawable.gray_rectangle_shape)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(holder.image);
                    }
                }
                // Binding a recycled holder replaces its previous listener, so a tap always opens
                // the topic bound last.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The topic is converted by the cache manager and passed as a Parcelable
                        // under the key "topic".
                        Intent intent = new Intent(context, TopicInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("topic", TopicCacheManager2.getInstance()
                                .toTopicItem(topic));
                        intent.putExtras(bundle);
                        // Request code 10 identifies the result when it comes back to the
                        // fragment.
                        fragment.startActivityForResult(intent, 10);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached.
        return topics != null ? topics.size() : 0;
    }

    /**
     * The duration is in milliseconds. For example, 65000 gives "01:05".
     */
    private String formatDuration(long duration) {
        // Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", duration / 60000,
                (duration / 1000) % 60);
    }

    /**
     * Looks up each child view once when the holder is created, so every later bind reuses the
     * same references.
     */
    class MyShareViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        TextView videoTimeText;
        TextView imageNumText;
        TextView commentText;
        TextView praiseText;
        TextView browseText;
        ImageView coverImage;

        public MyShareViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.ivImage);
            videoTimeText = itemView.findViewById(R.id.tvVideoTime);
            imageNumText = itemView.findViewById(R.id.tvImageNum);
            commentText = itemView.findViewById(R.id.tvComment);
            praiseText = itemView.findViewById(R.id.tvPraise);
            browseText = itemView.findViewById(R.id.tvBrowse);
            coverImage = itemView.findViewById(R.id.ivImageCover);
        }
    }
}
