/*
 * Shows a list of TopicInfoBean items in a RecyclerView with a single row layout. Each row gets
 * the topic portrait with rounded corners and the topic name, and stores its bean as the view tag.
 * Tapping a row passes that tag to the optional OnItemClickListener. The list is kept by reference
 * from the constructor, and a null list yields no rows.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.web.DensityUtil;

import java.util.List;

public class GridTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TopicInfoBean> datas;
    private OnItemClickListener itemClickListener;

    private Context context;
    private Fragment fragment;

    public GridTopicsAdapter(Context context, List<TopicInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder){
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            TopicInfoBean bean = datas.get(position);

            // The portrait is center-cropped first and then its corners are rounded by 6dp,
            // converted to pixels for the screen density. The order matters because the rounding
            // applies to the cropped bitmap.
            Glide.with(context).load(bean.getTopicPortrait())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, 6.0F))))
                    .into(topicViewHolder.headView);

            topicViewHolder.titleView.setText(bean.getTopicName());

            topicViewHolder.rootView.setTag(bean);

            // Only the last row shows its divider. With 3 items, positions 0 and 1 hide it and
            // position 2 shows it. Both branches set visibility because holders are recycled.
            if (position < datas.size() - 1) {
                topicViewHolder.divideView.setVisibility(View.GONE);
            } else {
                topicViewHolder.divideView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.sns2_topic_grid_item, parent, false);
        return new TopicViewHolder(view);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TopicInfoBean bean);
    }

    /**
     * Inner so its click handler can reach the adapter's itemClickListener.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ImageView headView;

        public TextView titleView;

        public View divideView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headView = (ImageView) itemView.findViewById(R.id.head);
            titleView = (TextView) itemView.findViewById(R.id.title);
            divideView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bean stored at bind time. The listener is checked at click time,
                    // so it may be set after rows are bound.
                    TopicInfoBean bean = (TopicInfoBean) itemView.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bean);
                    }
                }
            });
        }
    }
}
