/*
 * Keeps a list of thumbnail paths; addCache appends one and reports only the new position, so
 * existing items are not rebound. Each item is a bare ImageView in an anonymous ViewHolder, and
 * Glide loads the path into it at bind time.
 */
package com.quarero.lib.ijkplayer;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame strip under the frame player: the thumbnails extracted from the video, in the order
 * they arrive.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Paths in arrival order; index equals adapter position.
     */
    private final List<String> frames = new ArrayList<>();

    public FrameAdapter(Context context) {
        this.context = context;
    }

    /** Adds a thumbnail file to the end of the strip. */
    public void addCache(String path) {
        frames.add(path);
        notifyItemInserted(frames.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed 55 × 44 dp thumbnail, converted to pixels for this screen.
        image.setLayoutParams(new RecyclerView.LayoutParams(dp(55), dp(44)));
        // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Glide replaces whatever a recycled view showed before with the image at this position.
        Glide.with(context).load(frames.get(position)).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    private int dp(float dp) {
        // The cast truncates; 55 dp at density 2.75 is 151.25, giving 151 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
