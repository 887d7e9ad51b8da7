/*
 * Renders labels in one of two modes that share one row layout. With a Forum2LableBean list from
 * the constructor, each row shows a topic name, is grayed out and disabled when its status is
 * false, and opens TopicDetailActivity on tap. When the constructor list is null and setDatas
 * supplies TopicInfoBean items, rows show topic names and a tap goes to the DeletedListener's
 * onLableAdded. The label list takes priority whenever it is non-null, in counting, binding and
 * click handling.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.response.Forum2LableBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.R;

import java.util.List;

public class LablesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "CommentsAdapter";
    private List<Forum2LableBean> lableDatas;
    /**
     * Used only while lableDatas is null; set through setDatas.
     */
    private List<TopicInfoBean> topicDatas;
    public DeletedListener deletedListener;

    private Context context;
    private Fragment fragment;

    public LablesAdapter(Context context, List<Forum2LableBean> datas) {
        this.context = context;
        this.lableDatas = datas;
    }

    @Override
    public int getItemCount() {
        // Label mode takes priority, so a topic list set via setDatas is ignored while the
        // constructor list is non-null.
        if (lableDatas != null){
            return lableDatas != null ? lableDatas.size() : 0;
        }else if (topicDatas != null){
            return topicDatas != null ? topicDatas.size() : 0;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LableViewHolder) {
            LableViewHolder lableView = (LableViewHolder) holder;
            if (lableDatas != null){
                Forum2LableBean lableBean = lableDatas.get(position);

                lableView.lableView.setText(lableBean.getTopicForumName());

                // A false status disables both the text and the row. A disabled row does not fire
                // its click listener, so only active labels open a topic.
                boolean flag = lableBean.isStatus();
                lableView.lableView.setEnabled(flag);
                lableView.rootView.setEnabled(flag);

                // Saturation 1 keeps the original colors and 0 renders grayscale. The paint is
                // applied to a hardware layer on the row, so the filter covers all its children.
                // Every bind sets it, because recycled rows may carry the other state.
                Paint mGrayPaint = new Paint();
                ColorMatrix mGrayColorMatrix = new ColorMatrix();
                mGrayColorMatrix.setSaturation(flag?1:0);
                mGrayPaint.setColorFilter(new ColorMatrixColorFilter(mGrayColorMatrix));
                lableView.rootView.setLayerType(View.LAYER_TYPE_HARDWARE, mGrayPaint);
                lableView.rootView.setTag(lableBean);
            }else{
                // Only reached when lableDatas is null, so topicDatas must have been set through
                // setDatas.
                TopicInfoBean topicBean = topicDatas.get(position);

                lableView.lableView.setText(topicBean.getTopicName());

                lableView.rootView.setTag(topicBean);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.sns2_forum_lable_item, parent, false);
        return new LableViewHolder(view);
    }

    /**
     * Only replaces the reference. The new rows appear after the caller notifies the adapter, and
     * only when no label list was given.
     */
    public void setDatas(List<TopicInfoBean> datas) {
        this.topicDatas = datas;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public class LableViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView lableView;

        public LableViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            lableView = (TextView) itemView.findViewById(R.id.lable);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is decided at click time from lableDatas, the same test used when
                    // the row was bound.
                    if (lableDatas != null){
                        Forum2LableBean lableBean = (Forum2LableBean) v.getTag();
                        // Opens the topic detail screen using this label's topicForumNo.
                        TopicDetailActivity.startActivity(context, lableBean.getTopicForumNo());
                    }else{
                        // In topic mode the tap reports the bound topic to the listener; with no
                        // listener set, the tap does nothing.
                        if (deletedListener != null) {
                            TopicInfoBean topicBean = (TopicInfoBean) v.getTag();
                            deletedListener.onLableAdded(topicBean);
                        }
                    }
                }
            });
        }
    }

    public void setDeletedListener(DeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    /**
     * Callback for topic-mode taps; onLableAdded receives the tapped row's TopicInfoBean.
     */
    public interface DeletedListener {

        void onLableAdded(TopicInfoBean bean);
    }
}
