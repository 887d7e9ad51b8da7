/*
 * Lists ShopOrderBean orders with a rounded thumbnail, name, sku, date and a check box, and lets
 * the user toggle each order by tapping its row. The checked flag lives on the bean itself.
 * Binding copies it into the check box, and a tap flips it on the bean, updates the box in place
 * and posts a ShopOrderCheckedEvent on the default EventBus so subscribers can react. Skin changes
 * rebind every row.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.dr.ark.R;
import com.quarero.app.main.sns2.event.ShopOrderCheckedEvent;
import com.quarero.app.main.sns2.response.ShopOrderBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.app.web.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import skin.support.widget.SkinCompatSupportable;

public class ShopSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SkinCompatSupportable {
    private Context context;
    /**
     * Same list the caller passed in. The toggled checked flags are written into its beans, so the
     * caller can read the selection back from it.
     */
    private List<ShopOrderBean> shopOrders;

    public ShopSelectAdapter(Context context, List<ShopOrderBean> datas) {
        this.context = context;
        this.shopOrders = datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.quarero.carnet.m.main.R.layout.sns2_activity_publish_shopselect_item, parent, false);
        return new ShopSelectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shopOrders != null ? shopOrders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ShopSelectViewHolder)) {
            return;
        }
        ShopSelectViewHolder viewHolder = (ShopSelectViewHolder) holder;
        ShopOrderBean bean = shopOrders.get(position);
        // The thumbnail is center-cropped, then given corners of 8 dp passed through
        // DensityUtil.dip2px. If loading fails, the default_pic image is shown instead.
        Glide.with(context).load(bean.getGoodImg()).error(R.mipmap.default_pic)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, 8f)))).into(viewHolder.image);
        viewHolder.title.setText(bean.getGoodName());
        viewHolder.subtitle.setText(bean.getSku());
        viewHolder.date.setText(bean.getOrderDate());
        // Set from the bean on each bind, so a recycled holder does not keep the previous order's
        // check state.
        viewHolder.checkBox.setChecked(bean.isChecked());
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.itemView.setTag(bean);
    }

    @Override
    public void applySkin() {
        // Called by the skin library when the skin changes; rebinding all rows makes them pick up
        // the new skin's resources.
        notifyDataSetChanged();
    }

    public class ShopSelectViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public CheckBox checkBox;
        public TextView date;

        public ShopSelectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(com.quarero.carnet.m.main.R.id.head);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(com.quarero.carnet.m.main.R.id.title_sub);
            checkBox = itemView.findViewById(R.id.checkbox);
            date = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the bean set in onBindViewHolder, so the toggle changes the same
                    // object held in the list and survives later rebinds. The box is updated
                    // directly instead of through a notify call. The event carries the bean after
                    // the flip, so an order that was unchecked arrives with isChecked true.
                    ShopOrderBean tag = (ShopOrderBean) itemView.getTag();
                    tag.setChecked(!tag.isChecked());
                    checkBox.setChecked(tag.isChecked());
                    EventBus.getDefault().post(new ShopOrderCheckedEvent(tag));
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TopicInfoBean bean);
    }

}
