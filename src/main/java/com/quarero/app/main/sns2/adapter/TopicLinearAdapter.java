/*
 * Shows topics as a vertical RecyclerView list in which tapping a row toggles the checked flag on
 * that row's TopicInfoBean, subject to a selection cap. The adapter keeps the caller's list
 * itself, so the checked flags on the beans are the only selection state, and
 * getSelectedTopicBeans and getSelectedTopicForumNos rebuild the selection by scanning that list.
 * Binding stores each bean as the row's tag. The click handler in TopicViewHolder reads the tag
 * back, updates the bean, then notifies the optional OnItemClickListener.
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
import com.quarero.app.main.sns.utils.ToastUtil;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.app.web.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicLinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caps how many rows can be checked at once; zero or less turns the cap off, because the click
     * handler only tests it when it is above zero.
     */
    private int         maxSelectCount = 100;//最大可选数量
    private boolean     showCheckbox = false;
    private Context context;
    private List<TopicInfoBean>        datas;

    private OnItemClickListener onItemClickListener;
    private Fragment                        fragment;

    /**
     * Keeps the caller's list rather than a copy, so checked flags set by taps are visible to the
     * caller through its own list.
     */
    public TopicLinearAdapter(Context context, List<TopicInfoBean> datas, boolean showCheckbox) {
        this.context = context;
        this.datas = datas;
        this.showCheckbox = showCheckbox;
    }

    /**
     * Selection mode: the checkbox is always shown and the cap is set, e.g. passing 3 lets at most
     * three topics be checked.
     */
    public TopicLinearAdapter(Context context, List<TopicInfoBean> datas, int maxSelectCount) {
        this(context, datas, true);
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    //已选中的话题列表
    public ArrayList<TopicInfoBean> getSelectedTopicBeans() {
        // Walks the whole list in order on each call; the click handler calls this on taps that
        // would add a topic, to count the current selection.
        ArrayList<TopicInfoBean>selectBean = new ArrayList<>();
        for(int i=0;i<datas.size();i++){
            if(datas.get(i).isChecked()){
                selectBean.add(datas.get(i));
            }
        }
        return selectBean;
    }

    //已选中的话题列表forumNo
    public List<String> getSelectedTopicForumNos() {
        // Same scan as above, but collects each checked bean's getNo value in list order.
        List<String>topicNos = new ArrayList<>();
        for(int i=0;i<datas.size();i++){
            if(datas.get(i).isChecked()){
                topicNos.add(datas.get(i).getNo());
            }
        }
        return topicNos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder built by onCreateViewHolder is a TopicViewHolder, so this only guards the
        // cast below.
        if(!(viewHolder instanceof TopicViewHolder)){
            //不支持的类型
            return;
        }

        TopicViewHolder holder = (TopicViewHolder) viewHolder;
        TopicInfoBean bean = datas.get(i);

        // Crops the portrait to fill the view, then rounds its corners by 8dp converted to pixels;
        // the default picture shows while loading and when loading fails.
        Glide.with(context)
                .load(bean.getTopicPortrait())
                .placeholder(R.mipmap.default_pic)
                .error(R.mipmap.default_pic)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop(),new RoundedCorners(DensityUtil.dip2px(context, 8)))
                )
                .into(holder.head);

        // Set from the bean on every bind so a recycled row does not keep the previous topic's
        // checked state.
        holder.checkbox.setChecked(bean.isChecked());
        holder.title.setText(bean.getTopicName());
        holder.titleSub.setText(bean.getTopicIntroduce());
        // The last row hides its divider but keeps its space; with 5 topics, rows 0 to 3 show it
        // and row 4 does not.
        holder.divideLine.setVisibility(i<datas.size()-1?View.VISIBLE:View.INVISIBLE);
        // The click handler reads this tag to find the bean the row now shows, so a recycled
        // holder always acts on its current topic.
        holder.rootView.setTag(bean);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_activity_recommend_topic_item, viewGroup, false);
        return new TopicViewHolder(view);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(TopicInfoBean bean);
    }

    /**
     * Inner rather than static, so its click handler can read the adapter's cap, context and
     * listener and can count the current selection.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public  View rootView;
        public ImageView head;
        public TextView  title;
        public TextView  titleSub;
        public CheckBox checkbox;
        public View     divideLine;

        public TopicViewHolder(@NonNull View view) {
            super(view);

            rootView = view;
            head = (ImageView) view.findViewById(R.id.head);
            title = (TextView) view.findViewById(R.id.title);
            titleSub = (TextView) view.findViewById(R.id.title_sub);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            divideLine = view.findViewById(R.id.divideLine);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks only adding: with a cap of 3 and 3 topics checked, tapping an
                    // unchecked row shows a toast and stops, while tapping a checked row passes
                    // because its box is checked, and so unchecks it.
                    if(!checkbox.isChecked() && (maxSelectCount > 0) && (getSelectedTopicBeans().size() == maxSelectCount)){
                        //超出最大选择数量
                        ToastUtil.showToast(context, "最大可选数量为 " + maxSelectCount);
                        return;
                    }

                    // The box flips first and the bean then copies the box's new state, so view
                    // and data stay in step.
                    checkbox.setChecked(!checkbox.isChecked());
                    TopicInfoBean info = (TopicInfoBean) v.getTag();
                    info.setChecked(checkbox.isChecked());
                    if(onItemClickListener != null){
                        // The listener runs after the bean has changed, so it sees the new checked
                        // value.
                        onItemClickListener.onItemClick(info);
                    }
                }
            });

            // The box ignores taps, so every toggle goes through the row's handler and its cap
            // check; when the box is hidden, tapping the row still flips the bean's flag.
            checkbox.setClickable(false);
            checkbox.setVisibility(showCheckbox?View.VISIBLE:View.GONE);
        }
    }
}
