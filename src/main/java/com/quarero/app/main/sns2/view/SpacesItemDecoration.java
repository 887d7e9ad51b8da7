/*
 * Adds spacing around RecyclerView items from a size given in dp. The size is converted to pixels
 * once and halved. A list gets the half-space below every item and above the first. A grid gets
 * the half-space on all four sides of each cell.
 */
package com.quarero.app.main.sns2.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.carnet.m.main.app.web.DensityUtil;
import com.quarero.carnet.m.main.kit.ContextForever;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int halfSpace;

    private boolean grid;


    public SpacesItemDecoration(int space, boolean grid) {
        // The dp value is converted to pixels before halving. For example, 10 dp at density 3
        // gives 30 px, so halfSpace is 15.
        this.halfSpace = DensityUtil.dip2px(ContextForever.get(), space) / 2;
        this.grid = grid;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //线性
        if (!grid) {
            // In a list, only the bottom offset separates neighbours, so the gap between two items
            // is halfSpace. Position 0 also gets a top offset so that it does not touch the list's
            // edge.
            outRect.bottom = halfSpace;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = halfSpace;
            }
        } else {
            //格子
            outRect.left = halfSpace;
            // Each grid cell pads every side by halfSpace, so two adjacent cells end up a full
            // space apart.
            outRect.right = halfSpace;
            outRect.bottom = halfSpace;
            outRect.top = halfSpace;
        }
    }
}
