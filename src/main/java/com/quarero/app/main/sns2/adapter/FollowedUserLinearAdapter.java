/*
 * Shows followed users as rows with a circular avatar, name, introduction, VIP mark and divider,
 * and reports row clicks with that row's FollowedUserBean. onBindViewHolder stores the bean in the
 * row view's tag, and each holder's click handler reads it back, so a click delivers the bean last
 * bound to that row. The listener is looked up at click time through getItemClickListener, so one
 * set after the rows exist still takes effect.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.main.sns2.response.FollowedUserBean;
import com.quarero.carnet.m.main.R;

import java.util.List;

public class FollowedUserLinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FollowedUserBean> datas;
    private FollowedUserLinearAdapter.OnItemClickListener onItemClickListener;

    public FollowedUserLinearAdapter(Context context, List<FollowedUserBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return this.datas != null ? datas.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (!(holder instanceof FollowedUserLinearAdapter.FollowedUserViewHolder)) {
            return;
        }
        FollowedUserLinearAdapter.FollowedUserViewHolder userHolder = (FollowedUserLinearAdapter.FollowedUserViewHolder) holder;
        FollowedUserBean userBean = datas.get(position);

        Glide.with(context)
                .load(userBean.logoUrl)
                .placeholder(R.drawable.ksad_photo_default_author_icon)
                .error(R.drawable.ksad_photo_default_author_icon)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(userHolder.logoImage);
        // An empty or null name or introduction is shown as "-".
        userHolder.nameText.setText(TextUtils.isEmpty(userBean.nickName) ? "-" : userBean.nickName);
        userHolder.descText.setText(TextUtils.isEmpty(userBean.userIntroduce) ? "-" : userBean.userIntroduce);

        // VIP users get an orange name and a visible badge; others get dark grey text and an
        // INVISIBLE badge, which keeps its space.
        userHolder.nameText.setTextColor(Color.parseColor(userBean.isVIP() ? "#FC8402" : "#343434"));
        userHolder.vipIcon.setVisibility(userBean.isVIP() ? View.VISIBLE : View.INVISIBLE);
        // The divider is hidden only on the last row; with 3 items, rows 0 and 1 show it and row 2
        // does not.
        userHolder.divideLine.setVisibility(position < datas.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        userHolder.itemView.setTag(userBean);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, since RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_followed_user_item, parent, false);
        return new FollowedUserLinearAdapter.FollowedUserViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }


    /**
     * An inner (non-static) class, so its click handler can reach the adapter through
     * FollowedUserLinearAdapter.this.
     */
    public class FollowedUserViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoImage;
        public TextView nameText;
        public TextView descText;
        public View divideLine;
        public ImageView vipIcon;
        public View itemView;

        public FollowedUserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.logoImage = itemView.findViewById(R.id.head);
            this.nameText = itemView.findViewById(R.id.name);
            this.vipIcon = itemView.findViewById(R.id.nameVip);
            this.descText = itemView.findViewById(R.id.desc);
            this.divideLine = itemView.findViewById(R.id.divideLine);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowedUserBean userBean = (FollowedUserBean) itemView.getTag();
                    // Does nothing when no listener has been set.
                    if (FollowedUserLinearAdapter.getItemClickListener(FollowedUserLinearAdapter.this) != null) {
                        FollowedUserLinearAdapter.getItemClickListener(FollowedUserLinearAdapter.this).onItemClick(userBean);
                    }
                }
            });
        }
    }

    /**
     * Returns the adapter's current listener, which is null until setOnItemClickListener is
     * called.
     */
    public static OnItemClickListener getItemClickListener(FollowedUserLinearAdapter adapter) {
        return adapter.onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(FollowedUserBean userBean);
    }
}
