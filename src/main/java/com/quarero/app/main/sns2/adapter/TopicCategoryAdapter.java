/*
 * Lists TopicInfoBean topics with a rounded portrait, a #-prefixed name and an introduction.
 * Depending on the checkedAble flag from the constructor, each row also shows either a check box
 * for picking topics or a follow button. In pick mode a row tap flips the bean's checked flag and
 * posts a TopicCheckedEvent on the default EventBus, and getSelectedTopicForumNos later collects
 * the numbers of the checked topics. Otherwise a row tap goes to the listener's onItemClick. A
 * follow tap sets the wanted follow state on the bean and calls onItemClickFollow, guarded by the
 * followRequesting flag, and every tap path runs only when a listener is set.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.dr.ark.R;
import com.quarero.app.main.sns2.event.TopicCheckedEvent;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.app.web.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import skin.support.widget.SkinCompatSupportable;

public class TopicCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SkinCompatSupportable {
    private Context context;
    private Fragment fragment;
    private List<TopicInfoBean> topics;
    private TopicCategoryAdapter.OnItemClickListener itemClickListener;
    /**
     * Set to true when a follow tap is passed on. This class never sets it back to false, so later
     * follow taps on any row are ignored until the flag is cleared through this public field.
     */
    public boolean followRequesting = false;
    /**
     * Fixed at construction. True shows check boxes and makes row taps toggle selection; false
     * shows follow buttons and forwards row taps.
     */
    private boolean checkedAble;

    public TopicCategoryAdapter(Context context, List<TopicInfoBean> datas, boolean checkedAble) {
        this.context = context;
        this.topics = datas;
        this.checkedAble = checkedAble;
    }

    /**
     * Walks the list in order and returns the getNo value of each checked bean. For example,
     * topics A, B and C with only A and C checked give A's no followed by C's no, and nothing
     * checked gives an empty list.
     */
    public List<String> getSelectedTopicForumNos() {
        List<String> selects = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).isChecked()) {
                selects.add(topics.get(i).getNo());
            }
        }
        return selects;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.quarero.carnet.m.main.R.layout.sns2_fragment_topic_category_item, parent, false);
        return new TopicCategoryAdapter.TopicCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TopicCategoryViewHolder)) {
            return;
        }
        TopicCategoryViewHolder viewHolder = (TopicCategoryViewHolder) holder;
        TopicInfoBean bean = topics.get(position);
        Glide.with(context).load(bean.getTopicPortrait()).error(R.mipmap.default_pic)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, 8f)))).into(viewHolder.image);
        viewHolder.title.setText("#" + bean.getTopicName());
        viewHolder.subtitle.setText(bean.getTopicIntroduce());
        // The button's selected state mirrors the bean and is read back by the follow tap handler
        // to decide the new status.
        viewHolder.followButton.setSelected(bean.isFollowStatus());
        if (bean.isFollowStatus()) {
            // The label reads "Followed" for followed topics and "+ Follow" otherwise.
            viewHolder.followButton.setText("已关注");
        } else {
            viewHolder.followButton.setText("+ 关注");
        }
        viewHolder.checkBox.setChecked(bean.isChecked());
        // Exactly one of the two controls is visible per row, chosen by checkedAble.
        if (checkedAble) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        viewHolder.itemView.setTag(bean);
    }

    @Override
    public void applySkin() {
        notifyDataSetChanged();
    }

    public class TopicCategoryViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView followButton;
        public CheckBox checkBox;

        public TopicCategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(com.quarero.carnet.m.main.R.id.head);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(com.quarero.carnet.m.main.R.id.title_sub);
            followButton = itemView.findViewById(com.quarero.carnet.m.main.R.id.follow);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        TopicInfoBean tag = (TopicInfoBean) itemView.getTag();
                        if (checkedAble) {
                            // Toggling happens on the bean kept in the list, so the check survives
                            // rebinds and is what getSelectedTopicForumNos reads.
                            tag.setChecked(!tag.isChecked());
                            checkBox.setChecked(tag.isChecked());
                            EventBus.getDefault().post(new TopicCheckedEvent(tag));
                        } else {
                            itemClickListener.onItemClick(tag);
                        }
                    }
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        if (!followRequesting) {
                            followRequesting = true;
                            TopicInfoBean tag = (TopicInfoBean) itemView.getTag();
                            // The new status is the opposite of what the button currently shows,
                            // so a selected (followed) button sets the bean to not followed. The
                            // button itself is not redrawn here; it changes only after the row is
                            // rebound.
                            tag.setFollowStatus(!followButton.isSelected());
                            itemClickListener.onItemClickFollow(tag);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TopicInfoBean bean);

        void onItemClickFollow(TopicInfoBean bean);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(TopicCategoryAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
