/*
 * Lists contacts by name and, in edit mode, shows a checkbox per row with at most one row checked.
 * The checked state lives in a map from position to flag. updateSelection rebuilds it from a
 * preselected name and number, setItemChecked rebuilds it when the user picks a row, and bindView
 * reads it. getPositionForLetter maps an index letter to the first contact whose sort key begins
 * with it, so the list can jump there.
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

import com.quarero.app.vt.phone.bean.ContactsInfo;

import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private boolean editMode = false; // 是否为编辑模式
    private String selectedName;
    private String selectedNumber;
    /**
     * Keyed by list position; resetChecked puts false for every position before any row is marked,
     * so each position has an entry after an update.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>(); // 选中状态

    private Context context;
    private LayoutInflater inflater;
    private List<ContactsInfo> contacts;

    public ContactsAdapter(Context context, List<ContactsInfo> contacts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    public void updateSelection(boolean editMode, String name, String number) {
        this.editMode = editMode;
        this.selectedName = name;
        this.selectedNumber = number;
        markSelected();
    }

    private void markSelected() {
        resetChecked();
        // Marks nothing unless both the name and the number are non-empty, yet matches on the name
        // alone; only the first contact with that name is checked.
        if (contacts != null && !TextUtils.isEmpty(selectedName) && !TextUtils.isEmpty(selectedNumber)) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactsInfo contact = contacts.get(i);
                if (contact.personName.equals(selectedName)) {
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

    /**
     * Clears every row first, so checking one row unchecks the previous one; for example, with row
     * 3 checked, setItemChecked(5, true) leaves only row 5 checked.
     */
    public void setItemChecked(int index, boolean checked) {
        resetChecked();
        checkedMap.put(index, checked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts, null);
            holder = new ContactViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(ContactViewHolder holder, int position) {
        // Outside edit mode the checkbox is left as the layout inflates it; a null map entry
        // leaves the box unchanged.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            Boolean checked = checkedMap.get(position);
            if (checked != null) {
                holder.checkBox.setChecked(checked);
            }
        }
        ContactsInfo contact = contacts.get(position);
        holder.nameText.setText(contact.personName);
    }

    /* 获取索引值为 letter 的位置 */
    public int getPositionForLetter(String letter) {
        // A first character that is not a letter, such as '#', gives 0, the top of the list; a
        // letter with no matching contact gives -1. For example, "b" finds the first contact whose
        // sort key starts with "B".
        int index = 0;
        if (Character.isLetter(letter.charAt(0))) {
            for (index = 0; index < contacts.size(); index++) {
                ContactsInfo contact = contacts.get(index);
                String sortKey = contact.sortKey.substring(0, 1);
                if (sortKey.equalsIgnoreCase(letter)) {
                    return index;
                }
            }
            return -1;
        }
        return index;
    }

    class ContactViewHolder {
        TextView nameText;
        CheckBox checkBox;
    }
}
