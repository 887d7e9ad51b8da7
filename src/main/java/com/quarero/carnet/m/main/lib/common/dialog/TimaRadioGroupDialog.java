/*
 * Shows a titled dialog with one radio button per string in the list, and a touch outside cancels
 * it. Each button's id is its list index, so the checked-change listener receives the position
 * directly, e.g. picking the third item gives 2.
 */
package com.quarero.carnet.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

import java.util.List;

/**
 * Description: 有单选钮的dialog
 */

public class TimaRadioGroupDialog extends Dialog {

    private TextView titleView;
    private RadioGroup radioGroup;

    private TimaRadioGroupDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_radiogroup_dialog);
        titleView = findViewById(R.id.tvTitle);
        radioGroup = findViewById(R.id.radioGroup);
        setCanceledOnTouchOutside(true);
    }

    public TimaRadioGroupDialog(Context context, String title, List<String> list, int checkedIndex) {
        this(context);
        titleView.setText(title);
        for (int index = 0; index < list.size(); index++) {
            // The item layout wraps the radio button in a parent, so the button is detached before
            // it is added to the group, because a view that already has a parent cannot be added
            // elsewhere.
            ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
            RadioButton radioButton = group.findViewById(R.id.rb_item);
            group.removeView(radioButton);
            radioButton.setId(index);
            radioButton.setText(list.get(index));
            // A checkedIndex outside the list leaves no button checked.
            if (index == checkedIndex) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }

}
