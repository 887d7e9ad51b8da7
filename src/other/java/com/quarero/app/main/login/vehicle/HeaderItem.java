package com.quarero.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.quarero.app.main.login.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Section header for brands that share an initial. Two headers with the same name count as equal.
 */
public class HeaderItem extends AbstractHeaderItem<HeaderItem.MediaHeaderViewHolder>
        implements IHeader<HeaderItem.MediaHeaderViewHolder> {

    public String name;

    /**
     * This constructor leaves name null.
     */
    public HeaderItem() {
    }

    public HeaderItem(String name) {
        this.name = name;
    }

    /**
     * When an item is equals to another?
     * <p>We need to override the equals method to filter the items during a search operation.</p>
     * <p>Of course it makes sense to compare the id field, but in this case I want a deeper check.</p>
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) o;
            // Only the name is compared. The other header's name must be non-null, or this throws.
            return inItem.name.equals(this.name);
        }
        return false;
    }

    /**
     * You should override also hashCode if you override equals.
     * If not uses the equals from its superclass which compares
     * references of the instances.
     */
    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    /**
     * The layout that will inflate this item.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_header_layout;
    }

    /**
     * Returns a new {@link MediaHeaderViewHolder} that can hold the view for this
     * object. Uses the default {@link FlexibleViewHolder} constructor.
     */
    @Override
    public MediaHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MediaHeaderViewHolder(view, adapter);
    }

    /**
     * Binds the data from this object to the given holder, which fills the view with
     * the data.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter,
                               MediaHeaderViewHolder holder, int position, List<Object> payloads) {
        // The text comes from the adapter's item at this position, not from this object.
        HeaderItem item = (HeaderItem) adapter.getItem(position);
        holder.name.setText(item.name);
    }

    /**
     * Provide a reference to the views for each data item.
     * <p>Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.</p>
     */
    public class MediaHeaderViewHolder extends FlexibleViewHolder {

        public TextView name;

        public MediaHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky-header holder.
            super(view, adapter, true);
            name = (TextView) view.findViewById(R.id.header_name);
            // In a staggered grid the header spans every column. A linear list is not affected.
            setFullSpan(true);
        }
    }
}
