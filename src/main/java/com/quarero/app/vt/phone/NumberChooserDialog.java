/*
 * Shows a centred, untitled dialog listing one contact's phone numbers. In dial mode a tap dials
 * the number when hasPermissions returns true for CALL_PHONE. In edit mode, passed in the
 * arguments along with the current number, rows carry checkboxes with that number pre-checked. A
 * tap then toggles the row and reports the resulting selection to the registered listener.
 */
package com.quarero.app.vt.phone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.vt.phone.data.ContactsManager;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;

public class NumberChooserDialog extends DialogFragment {

    private Context context;
    private String contactName;
    private List<String> numberList;
    private boolean editMode = false;
    private String selectedNumber;
    /**
     * Set by the caller before showing; without a listener an edit-mode tap only updates the
     * checkboxes.
     */
    private NumberSelectListener listener;

    /**
     * Receives the checked number, or null when the tapped row was unchecked and nothing remains
     * selected.
     */
    interface NumberSelectListener {
        void onNumberSelected(String number);
    }

    public void setOnNumberSelectedListener(NumberSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Missing arguments leave an empty title, no numbers and dial mode.
        Bundle args = getArguments();
        if (args != null) {
            contactName = args.getString("name");
            numberList = args.getStringArrayList("numbers");
            // edit mode
            editMode = args.getBoolean("editMode");
            selectedNumber = args.getString("selectedNumber");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dilaog_choose_number, null);

        setupList(contentView);
        setCancelable(true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        return contentView;
    }

    private void setupList(View contentView) {
        TextView nameView = (TextView) contentView.findViewById(R.id.tvName);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);

        nameView.setText(contactName);

        final NumberSelectAdapter adapter = new NumberSelectAdapter(context, numberList);
        // The pre-check is applied only in edit mode, so the dial list carries no selection state.
        if (editMode) {
            adapter.setEditModeAndSelected(true, selectedNumber);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // Dismissed first; the holder and adapter are still updated afterwards, and
                    // the listener then receives the number of the row left checked.
                    dismiss();
                    // edit mode
                    NumberSelectAdapter.NumberViewHolder holder = (NumberSelectAdapter.NumberViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    // setItemChecked unchecks the other rows, so toggling a checked row leaves
                    // none checked and the listener gets null.
                    adapter.setItemChecked(position, holder.checkBox.isChecked());

                    if (listener != null) {
                        listener.onNumberSelected(adapter.getSelectedNumber());
                    }
                } else {
                    // The dialog stays open when hasPermissions returns false, so the user can tap
                    // again.
                    if (LitePermissions.hasPermissions(NumberChooserDialog.this,
                            2,
                            "android.permission.CALL_PHONE")) {
                        dismiss();
                        ContactsManager.dial(context, numberList.get(position));
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to LitePermissions; the callback takes no action.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> permissions, boolean granted) {

            }
        });
    }
}
