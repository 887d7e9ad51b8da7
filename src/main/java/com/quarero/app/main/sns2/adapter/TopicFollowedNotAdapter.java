/*
 * Shows TopicCategoryBean categories as a single-choice text list, where the selected category
 * gets a white background and the rest a light gray one. Taps only report the tapped bean to the
 * listener. The highlight moves when the caller calls selected with a position, which rewrites
 * every bean's selected flag and rebinds all rows.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.response.TopicCategoryBean;
import com.quarero.carnet.m.main.R;

import java.util.List;

import skin.support.widget.SkinCompatSupportable;

public class TopicFollowedNotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SkinCompatSupportable {
    private Context context;
    private Fragment fragment;
    /**
     * Held by reference, so the selected flags written by selected() land in the caller's beans.
     */
    private List<TopicCategoryBean> categories;
    private TopicFollowedNotAdapter.OnItemClickListener itemClickListener;

    public TopicFollowedNotAdapter(Context context, List<TopicCategoryBean> datas) {
        this.context = context;
        this.categories = datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_fragment_topic_followed_not_item, parent, false);
        return new TopicFollowedNotAdapter.TopicFollowedNotViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TopicFollowedNotViewHolder)) {
            return;
        }
        TopicFollowedNotViewHolder viewHolder = (TopicFollowedNotViewHolder) holder;
        TopicCategoryBean bean = categories.get(position);
        viewHolder.text.setText(bean.categoryName);
        // The background is set on both branches so a recycled row never keeps the previous item's
        // highlight.
        if (bean.selected) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#F7F8FA"));
        }
        viewHolder.itemView.setTag(bean);
    }

    @Override
    public void applySkin() {
        // Rebinds all rows when the skin changes.
        notifyDataSetChanged();
    }

    public class TopicFollowedNotViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView text;

        public TopicFollowedNotViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing, and the tap itself never changes the
                    // selection.
                    if (itemClickListener != null) {
                        TopicCategoryBean tag = (TopicCategoryBean) itemView.getTag();
                        itemClickListener.onItemClick(tag);
                    }
                }
            });
        }
    }

    /**
     * Sets selected to true only on the bean at position and to false on all others, so with four
     * categories and position 2 only index 2 is highlighted. A position outside the list, such as
     * -1, clears every highlight. It then rebinds all rows to redraw the backgrounds.
     */
    public void selected(int position) {
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(TopicCategoryBean bean);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(TopicFollowedNotAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
