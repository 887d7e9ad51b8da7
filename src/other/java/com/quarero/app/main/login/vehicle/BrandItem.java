package com.quarero.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.login.R;
import com.quarero.app.main.login.net.entity.Brand;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Row for one brand in the picker list. Each row holds the HeaderItem of its section, so the
 * adapter can group rows and keep headers sticky.
 */
public class BrandItem extends AbstractFlexibleItem<BrandItem.MediaItemViewHolder>
        implements ISectionable<BrandItem.MediaItemViewHolder, HeaderItem> {

    private HeaderItem headerItem;

    public Brand brand;

    /**
     * The header goes through setHeader, so getHeader returns the same object that was passed
     * here.
     */
    public BrandItem(Brand brand, HeaderItem header) {
        this.brand = brand;
        this.setHeader(header);
    }

    /**
     * When an item is equals to another?
     * <p>We need to override the equals method to filter the items during a search operation.</p>
     * <p>Of course it makes sense to compare the id field, but in this case I want a deeper check.</p>
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BrandItem) {
            BrandItem inItem = (BrandItem) o;
            // Two rows match when id and name, joined as text, are the same. For example, id 12
            // and name "Audi" both give "12Audi".
            return (brand.id + brand.name).equals(inItem.brand.id + inItem.brand.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the name, so brand and brand.name must be non-null here, as in
        // equals.
        return brand.name.hashCode();
    }

    /**
     * The layout that will inflate this item.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_list_layout;
    }

    /**
     * Returns a new {@link MediaItemViewHolder} that can hold the view for this
     * object. Uses the default {@link FlexibleViewHolder} constructor.
     */
    @Override
    public MediaItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        MediaItemViewHolder holder = new MediaItemViewHolder(view, adapter);
        // The holder's one view is looked up once here, so binding only has to set the text.
        holder.name = (TextView) view.findViewById(R.id.item_name);
        return holder;
    }

    /**
     * Binds the data from this object to the given holder, which fills the view with
     * the data.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               MediaItemViewHolder holder, int position, List<Object> payloads) {
        // The row is read back from the adapter by position. If that gives null, a recycled view
        // keeps its old text.
        BrandItem item = (BrandItem) adapter.getItem(position);
        if (item != null) {
            holder.name.setText(item.brand.name);
        }
    }

    @Override
    public HeaderItem getHeader() {
        return headerItem;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.headerItem = header;
    }

    /**
     * Provide a reference to the views for each data item.
     * <p>Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.</p>
     */
    public class MediaItemViewHolder extends FlexibleViewHolder {

        public TextView name;

        public MediaItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

}
