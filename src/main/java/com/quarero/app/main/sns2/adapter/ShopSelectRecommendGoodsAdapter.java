/*
 * Lists GoodsBean products with a picture, name, present price and original price, and opens a
 * product page when a row is tapped. The bound bean is stored as the row's tag. The tap handler
 * reads it back and builds a link from the bean's goods URL plus a fixed sid and the current user
 * name from UserManage. It then URL-encodes that link and passes it to Small.openUri as the url
 * parameter of an h5/main route. Skin changes rebind every row.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.dr.ark.R;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.user.UserManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import skin.support.widget.SkinCompatSupportable;

public class ShopSelectRecommendGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SkinCompatSupportable {
    private Context context;
    private List<GoodsBean> goods;

    public ShopSelectRecommendGoodsAdapter(Context context, List<GoodsBean> datas) {
        this.context = context;
        this.goods = datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.quarero.carnet.m.main.R.layout.sns2_activity_publish_shoprecommend_item, parent, false);
        return new ShopSelectRecommendGoodsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return goods != null ? goods.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ShopSelectRecommendGoodsViewHolder)) {
            return;
        }
        ShopSelectRecommendGoodsViewHolder viewHolder = (ShopSelectRecommendGoodsViewHolder) holder;
        GoodsBean bean = goods.get(position);
        // One corner radius, 8 dp passed through DensityUtil.dip2px, reused for both top corners
        // below.
        int dip2px = DensityUtil.dip2px(context, 8f);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new CenterCrop(), new GranularRoundedCorners(dip2px, dip2px, 0, 0));
        Glide.with(context).load(bean.getGoodImg())
                .apply(requestOptions)
                .error(R.mipmap.default_pic)
                .into(viewHolder.image);
        viewHolder.title.setText(bean.getGoodName());
        viewHolder.presentPrice.setText(bean.getPresentPrice());
        viewHolder.originalPrice.setText(bean.getOriginalPrice());
        // The click handler reads this tag, so it must be set on each bind to keep recycled rows
        // pointing at their current bean.
        viewHolder.itemView.setTag(bean);
    }

    @Override
    public void applySkin() {
        notifyDataSetChanged();
    }

    public class ShopSelectRecommendGoodsViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView image;
        public TextView title;
        public TextView presentPrice;
        public TextView originalPrice;

        public ShopSelectRecommendGoodsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(com.quarero.carnet.m.main.R.id.head);
            title = itemView.findViewById(R.id.title);
            presentPrice = itemView.findViewById(com.quarero.carnet.m.main.R.id.presentPrice);
            originalPrice = itemView.findViewById(com.quarero.carnet.m.main.R.id.originalPrice);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsBean tag = (GoodsBean) itemView.getTag();
                    String url = "";
                    // A row with no tag does nothing on tap.
                    if (tag != null) {
                        try {
                            // Example: goodUrl g/1 and user name u1 give
                            // g/1?sid=4032511&mobile=u1. That is then encoded so it fits as one
                            // query value: h5/main?url=g%2F1%3Fsid%3D4032511%26mobile%3Du1.
                            url = tag.getGoodUrl() + "?sid=4032511&mobile=" + UserManage.getInstance().getUserName();
                            url = "h5/main?url=" + URLEncoder.encode(url, "utf-8");
                            Small.openUri(url, context);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TopicInfoBean bean);
    }

}
