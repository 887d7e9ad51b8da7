/*
 * Wraps another RecyclerView adapter and adds one footer row after its items. Depending on the
 * load state, the footer shows a retry button, a loading layout, a text, or nothing. Count, view
 * type, holder creation and binding pass through to the wrapped adapter, except for the last
 * position, which becomes the footer whenever the wrapped adapter has items. Callers drive the
 * footer through setLoadState and must set the retry listener before the footer holder is created.
 * Under a GridLayoutManager the footer spans a whole row.
 */
package com.quarero.app.main.sns.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.main.sns.R;

/**
 * Class Name: LoadMoreAdapter
 * Description: wraps another adapter and appends a load-more footer
 */

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;
    /**
     * View type reserved for the footer; the wrapped adapter must not use this value, or its rows
     * would be created and bound as footers.
     */
    private final int footerType = 0x1BC;
    /**
     * 0 shows the retry button, 1 the loading layout, 2 the text, and 3 hides the footer. Starting
     * at 0 means the footer first appears with retry.
     */
    private int loadState = 0;
    private View.OnClickListener footerClickListener;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 inner items the count is 6, so position 5 is the footer and positions 0 to 4 map
        // to the same inner positions.
        if (position + 1 == getItemCount()) {
            return footerType;
        } else {
            return innerAdapter.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        if (i == footerType) {
            View footerView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sns_load_more_footer, viewGroup, false);
            holder = new FooterViewHolder(footerView);
        } else {
            holder = innerAdapter.onCreateViewHolder(viewGroup, i);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            // Visibility is restored first because state 3 may have hidden this recycled footer on
            // an earlier bind; a state outside 0 to 3 leaves the children as they were.
            holder.footerView.setVisibility(View.VISIBLE);
            switch (loadState) {
                case 0:
                    holder.loadingLayout.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.loadingText.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.loadingLayout.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.loadingText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // hide the whole footer
                    holder.footerView.setVisibility(View.GONE);
                    break;
            }
        } else {
            innerAdapter.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty wrapped adapter gives 0 rather than 1, so an empty list shows no footer.
        return innerAdapter.getItemCount() == 0 ? 0 : innerAdapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once, at attach time, so it must be set on the RecyclerView
        // before this adapter is attached.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes all spans. Rows from a NewTopicsAdapter get their size from
                    // it, and every other row takes 1.
                    if (getItemViewType(position) == footerType) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if (innerAdapter instanceof NewTopicsAdapter) {
                            return ((NewTopicsAdapter) innerAdapter).getSpanSize(position, gridLayoutManager);
                        }
                        return 1;
                    }
                }
            });
        }
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinds every row, not only the footer.
        notifyDataSetChanged();
    }

    /**
     * Read only when a FooterViewHolder is constructed, so a listener set after the footer exists
     * does not reach that holder.
     */
    public void setFooterClickListener(View.OnClickListener clickListener) {
        this.footerClickListener = clickListener;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        View footerView;
        RelativeLayout loadingLayout;
        Button retryButton;
        TextView loadingText;

        FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
            loadingLayout = footerView.findViewById(R.id.rlLoading);
            retryButton = footerView.findViewById(R.id.btnRetry);
            loadingText = footerView.findViewById(R.id.tvLoading);
            retryButton.setOnClickListener(footerClickListener);
        }
    }

}
