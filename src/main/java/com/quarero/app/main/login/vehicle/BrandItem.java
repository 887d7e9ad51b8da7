/*
 * Wraps one Brand as a row of the FlexibleAdapter brand list and ties it to a HeaderItem section.
 * The adapter inflates item_list_layout from getLayoutRes. createViewHolder finds the name
 * TextView once per holder, and bindViewHolder writes the brand name into it. The header set in
 * the constructor is what the adapter reads through getHeader to group rows under sticky letter
 * headers.
 */
package com.quarero.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.login.net.entity.Brand;
import com.quarero.carnet.m.main.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class BrandItem extends AbstractFlexibleItem<BrandItem.MediaItemViewHolder> implements ISectionable<BrandItem.MediaItemViewHolder, HeaderItem> {

    private HeaderItem headerItem;

    public Brand brand;


    /**
     * Goes through setHeader so the item is linked to its section from construction; the picker
     * passes the header for the brand's first pinyin letter.
     */
    public BrandItem(Brand item, HeaderItem header) {
        this.brand = item;
        setHeader(header);
    }

    /**
     * When an item is equal to another?
     * 品牌id和名称都相同时视为同一项
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof BrandItem) {
            BrandItem inItem = (BrandItem) inObject;
            // Id and name are joined into one string, so a brand with id 5 and name "Audi" gives
            // "5Audi"; two items match only when these strings match.
            String sign0 = brand.id + brand.name;
            String sign1 = inItem.brand.id + inItem.brand.name;
            return sign0.equals(sign1);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return brand.name.hashCode();
    }

    /**
     * 这个方法是将数据写入item，并设置到view上进行显示
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MediaItemViewHolder holder, int position, List<Object> payloads) {
        // Reads the item back from the adapter by position; if the position no longer resolves to
        // an item, the row keeps whatever text it already had.
        BrandItem mediaItem = (BrandItem) adapter.getItem(position);
        if (mediaItem == null) {
            return;
        }
        holder.name.setText(mediaItem.brand.name);
    }

    @Override
    public MediaItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        MediaItemViewHolder holder = new MediaItemViewHolder(view, adapter);
        // The holder's constructor does not look up the TextView, so bindViewHolder relies on this
        // assignment having run first.
        holder.name = view.findViewById(R.id.item_name);
        return holder;
    }

    @Override
    public HeaderItem getHeader() {
        return headerItem;
    }

    @Override
    public void setHeader(HeaderItem header) {
        headerItem = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_list_layout;
    }


    /**
     * 每项视图持有者
     */
    public class MediaItemViewHolder extends FlexibleViewHolder {
        public TextView name;

        public MediaItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
