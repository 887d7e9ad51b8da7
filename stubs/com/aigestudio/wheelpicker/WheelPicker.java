package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WheelPicker (a drawn scrolling wheel; served by no registry): it shows the selected
 * item's text, and each tap selects the next item (wrapping round when cyclic) and tells the
 * listener, as a turn of the wheel does.
 */
public class WheelPicker extends TextView {
    private List data = new ArrayList();
    private int position;
    private boolean cyclic;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isEmpty() || (!cyclic && position == data.size() - 1)) {
                    return;
                }
                setSelectedItemPosition((position + 1) % data.size(), true);
                if (listener != null) {
                    listener.onItemSelected(WheelPicker.this, data.get(position), position);
                }
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
        // Resets the selection to 0, while the real WheelPicker keeps the current position when it
        // still fits the new data.
        setSelectedItemPosition(0, false);
    }

    public int getCurrentItemPosition() {
        return position;
    }

    /**
     * A position outside the data is clamped into it.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        // The animated flag is ignored here; the real wheel scrolls to the item when it is true.
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        setText(data.isEmpty() ? "" : String.valueOf(data.get(this.position)));
    }
}
