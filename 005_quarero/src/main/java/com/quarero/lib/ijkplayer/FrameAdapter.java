package com.quarero.lib.ijkplayer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame strip of the frame-step player: one thumbnail a slice of the video, from the image
 * files the player extracts (addCache), in the order they arrive.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    private final Context context;
    private final List<String> paths = new ArrayList<>();

    public FrameAdapter(Context context) {
        this.context = context;
    }

    public void addCache(String path) {
        paths.add(path);
        notifyItemInserted(paths.size() - 1);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54.7f, context.getResources().getDisplayMetrics());
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        FrameHolder(ImageView view) {
            super(view);
        }
    }
}
