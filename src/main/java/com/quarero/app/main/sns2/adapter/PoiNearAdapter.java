/*
 * Shows a list of LocationEntity objects as one text row each, labelled with the entity's
 * addr_city_district. Each bound row carries its entity as the view tag. A tap on the row reads
 * that tag back and hands the entity to the registered PoiClickListener; with no listener set,
 * taps do nothing.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.carnet.m.main.R;
import com.quarero.location.model.LocationEntity;

import java.util.List;

public class PoiNearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = "CommentsAdapter";
    private Context context;
    private Fragment fragment;
    /**
     * Kept by reference, not copied, so the caller's later edits to the list show only after a
     * notify call. A null list gives zero rows.
     */
    private List<LocationEntity> entities;
    /**
     * Public, and also set through setOnPoiClickListener. It is read on every tap, so swapping it
     * takes effect without rebinding any row.
     */
    public PoiClickListener poiClickListener;

    public PoiNearAdapter(Context context, List<LocationEntity> datas) {
        this.context = context;
        this.entities = datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sns2_forum_poi_item, parent, false);
        return new PoiNearViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.entities != null ? this.entities.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PoiNearViewHolder)) {
            return;
        }
        PoiNearViewHolder poiNearViewHolder = (PoiNearViewHolder) holder;
        LocationEntity entity = entities.get(position);
        poiNearViewHolder.text.setText(entity.addr_city_district);
        // The click handler in the holder depends on this tag, so it must be set on every bind or
        // a recycled row would report the entity it showed before.
        poiNearViewHolder.itemView.setTag(entity);
    }

    public class PoiNearViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView text;

        public PoiNearViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            text = itemView.findViewById(R.id.lable);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (poiClickListener != null) {
                        LocationEntity tag = (LocationEntity) v.getTag();
                        poiClickListener.onPoiClick(tag);
                    }
                }
            });
        }
    }

    public interface PoiClickListener {
        void onPoiClick(LocationEntity bean);
    }

    public void setOnPoiClickListener(PoiClickListener listener) {
        poiClickListener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

}
