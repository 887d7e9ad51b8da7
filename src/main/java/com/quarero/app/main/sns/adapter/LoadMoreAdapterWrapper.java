/*
 * Wraps another RecyclerView adapter and adds one footer row after its items, which shows a load
 * more button, a loading state or a no-more notice. Counts, view types, holder creation and
 * binding all go to the inner adapter except at the last position, which becomes the footer.
 * Callers switch the footer with setLoadState and receive button taps through the listener from
 * setOnClickLoadMore. That listener must be set before footer holders are created, because each
 * holder reads it in its constructor.
 */
package com.quarero.app.main.sns.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.carnet.m.main.R;

public class LoadMoreAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view type. The inner adapter must never return 444 itself, or its rows would be
     * created as footers.
     */
    private final int footerViewType = 444;

    // 显示加载更多按钮
    public static final int LOAD_MORE = 0;
    // 正在加载状态
    public static final int LOADING = 1;
    // 加载完成没有更多状态
    public static final int LOAD_END = 2;
    //隐藏底部
    public static final int LOAD_GONE = 3;

    /**
     * Starts in LOAD_MORE, so the first footer shows the button.
     */
    private int loadState = LOAD_MORE;

    private RecyclerView.Adapter innerAdapter;

    private View.OnClickListener clickListener;

    public LoadMoreAdapterWrapper(RecyclerView.Adapter adapter) {

        this.innerAdapter = adapter;

    }

    @Override
    public int getItemCount() {

        int count = innerAdapter.getItemCount();

        // The footer is added only when there are inner items: 5 items give 6 rows with the footer
        // at position 5, while 0 items give 0 rows and no footer.
        count = count != 0 ? ++count : count;

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Whenever the count is not zero, the last position is the footer and all earlier
        // positions map one to one onto inner items.
        if ((position + 1) == getItemCount()) {
            return footerViewType;
        } else {
            return innerAdapter.getItemViewType(position);
        }
    }

    public int getLoadState() {
        return loadState;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once at attach time, so it must be set on the RecyclerView
        // before this adapter is attached for the span rules to apply.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full span count, so it fills a whole row below the grid
                    // instead of one cell.
                    if (getItemViewType(position) == footerViewType) {
                        return gridLayoutManager.getSpanCount();
                    } else if (innerAdapter instanceof TopicsNewAdapter) {
                        return ((TopicsNewAdapter) innerAdapter).getSpanSize(position, gridLayoutManager);
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The footer is detected by holder class. Every other holder is bound by the inner adapter
        // with the same position, which matches because the footer comes after all inner rows.
        if (holder instanceof LoadMoreViewHolder) {

            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;

            // Made visible first because LOAD_GONE hides the root view, and any later state must
            // undo that.
            loadMoreViewHolder.rootView.setVisibility(View.VISIBLE);

            switch (loadState) {
                case LOAD_MORE:
                    // 隐藏加载
                    loadMoreViewHolder.loadingLayout.setVisibility(View.GONE);

                    loadMoreViewHolder.loadMoreButton.setVisibility(View.VISIBLE);

                    loadMoreViewHolder.noMoreText.setVisibility(View.GONE);

                    break;
                case LOADING:
                    // 显示加载
                    loadMoreViewHolder.loadingLayout.setVisibility(View.VISIBLE);

                    loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);

                    loadMoreViewHolder.noMoreText.setVisibility(View.GONE);

                    break;
                case LOAD_END:
                    // 只显示没有更多
                    loadMoreViewHolder.loadingLayout.setVisibility(View.GONE);

                    loadMoreViewHolder.loadMoreButton.setVisibility(View.GONE);

                    loadMoreViewHolder.noMoreText.setVisibility(View.VISIBLE);

                    break;
                // Hides the whole footer while it keeps its row slot, then falls into default,
                // which only breaks.
                case LOAD_GONE:
                    loadMoreViewHolder.rootView.setVisibility(View.GONE);
                default:
                    break;
            }

        } else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == footerViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sns_load_more_footer, parent, false);
            return new LoadMoreViewHolder(view);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public void setLoadState(int state) {

        this.loadState = state;

        // The whole list is notified, so every visible row rebinds, not only the footer.
        notifyDataSetChanged();
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout loadingLayout;

        public View rootView;

        public Button loadMoreButton;

        public TextView noMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            loadingLayout = itemView.findViewById(com.quarero.app.dr.ark.R.id.loading_rl);

            loadMoreButton = itemView.findViewById(com.quarero.app.dr.ark.R.id.load_more_btn);

            noMoreText = itemView.findViewById(com.quarero.app.dr.ark.R.id.no_more_tv);

            // Uses the listener current at construction; setting a new one later does not reach
            // footers that already exist.
            loadMoreButton.setOnClickListener(clickListener);
        }
    }

    public void setOnClickLoadMore(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
