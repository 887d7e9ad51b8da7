/*
 * Backs the number chooser list, one row per phone number, with an optional single-choice checkbox
 * in edit mode. The checked state is a map from position to flag that is fully reset before each
 * change. It is set from a preselected number or a tapped row, and read by bindView and
 * getSelectedNumber.
 */
package com.quarero.app.vt.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class NumberSelectAdapter extends BaseAdapter {
    private boolean editMode = false;
    private String selectedNumber;
    /**
     * resetChecked fills it with false for every position before any mark, which bindView relies
     * on when it unboxes an entry to a primitive boolean.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    private LayoutInflater inflater;
    private List<String> numbers;

    public NumberSelectAdapter(Context context, List<String> numbers) {
        inflater = LayoutInflater.from(context);
        this.numbers = numbers;
    }

    public void setEditModeAndSelected(boolean editMode, String selectedNumber) {
        this.editMode = editMode;
        this.selectedNumber = selectedNumber;
        markSelectedPosition();
    }

    private void markSelectedPosition() {
        resetChecked();
        // An empty or null selected number leaves every row unchecked; otherwise only the first
        // row with an equal number is marked.
        if (!TextUtils.isEmpty(selectedNumber)) {
            for (int i = 0; i < numbers.size(); i++) {
                String number = numbers.get(i);
                if (number.equals(selectedNumber)) {
                    checkedMap.put(i, true);
                    return;
                }
            }
        }
    }

    private void resetChecked() {
        checkedMap.clear();
        for (int i = 0; i < getCount(); i++) {
            checkedMap.put(i, false);
        }
    }

    /* edit mode */
    public void setItemChecked(int index, boolean checked) {
        // Single choice: for example, with row 0 checked, setItemChecked(2, true) leaves only row
        // 2 checked, and notifyDataSetChanged redraws the boxes.
        resetChecked();
        checkedMap.put(index, checked);
        notifyDataSetChanged();
    }

    public String getSelectedNumber() {
        // Scans positions in order and returns the first checked number, or null when none is
        // checked.
        for (int i = 0; i < checkedMap.size(); i++) {
            if (checkedMap.get(i)) {
                return numbers.get(i);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return numbers != null ? numbers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NumberViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_item_number, null);
            holder = new NumberViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
            convertView.setTag(holder);
        } else {
            holder = (NumberViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(NumberViewHolder holder, int position) {
        // The map is read only in edit mode, which setEditModeAndSelected turns on after filling
        // it.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean checked = checkedMap.get(position);
            holder.checkBox.setChecked(checked);
        }
        String number = numbers.get(position);
        holder.numberText.setText(number);
    }

    class NumberViewHolder {
        TextView numberText;
        CheckBox checkBox;
    }
}
