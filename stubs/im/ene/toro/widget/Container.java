/*
 * A plain RecyclerView here, unlike Toro's Container, which also picks which players play as the
 * list scrolls.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the Toro list-autoplay library: the list that hosts ToroPlayer items.
 */
public class Container extends RecyclerView {

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
