/*
 * Makes one adapter also the page listener, as VideoPlayRecyclerView.setAdapter needs.
 */
package com.quarero.app.main.sns2.flow;

import androidx.recyclerview.widget.RecyclerView;

public abstract class VideoPlayAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements OnPageChangeListener {
}
