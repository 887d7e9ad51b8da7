/*
 * Section header for the brand list, showing one letter (or "#") above the brands that link to it.
 * The picker builds one per distinct first pinyin letter. The adapter then shows it as a sticky
 * header through item_header_layout. Equality and hashing use only the name, so two headers built
 * for the same letter count as the same section.
 */
package com.quarero.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Header
 */
public class HeaderItem extends AbstractHeaderItem<HeaderItem.MediaHeaderViewHolder>
        implements IHeader<HeaderItem.MediaHeaderViewHolder> {

    public String name;

    /**
     * Leaves name null; equals then throws when another header compares against this one.
     */
    public HeaderItem(){}

    /**
     * When an item is equals to another?
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) inObject;
            // Calls equals on the other header's name, so that name must be non-null.
            return inItem.name.equals(this.name);
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Null-safe, so a header without a name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    public HeaderItem(String name) {
        this.name = name;
    }

    /**
     * 这个方法是将数据写入header，并设置到view上进行显示
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MediaHeaderViewHolder holder, int position, List<Object> payloads) {
        // Takes the item from the adapter by position and does no null check, unlike BrandItem.
        HeaderItem mediaItem = (HeaderItem) adapter.getItem(position);
        holder.name.setText(mediaItem.name);
    }

    @Override
    public MediaHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MediaHeaderViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_header_layout;
    }


    /**
     * 每项视图持有者
     */
    public class MediaHeaderViewHolder extends FlexibleViewHolder {
        public TextView name;

        public MediaHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag marks this holder as a sticky header; setFullSpan makes it cover every
            // column in a multi-column layout.
            super(view, adapter, true);
            name = view.findViewById(R.id.header_name);
            setFullSpan(true);
        }
    }
}
