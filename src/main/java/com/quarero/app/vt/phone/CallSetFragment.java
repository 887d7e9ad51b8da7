/*
 * Lists call-set slots loaded from CallSetStorage. A tap opens ContactSelectActivity for that
 * slot, and a long press on a filled slot offers to delete it. The 1-based order field is shared:
 * the click handlers set it, and onActivityResult reads it to reload that one slot from storage.
 * onSaveInstanceState and onCreate carry order together with the dialog's visibility, so
 * onViewCreated can reopen the delete prompt after the fragment is recreated. Slot n always sits
 * at list index n-1.
 */
package com.quarero.app.vt.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarero.app.vt.phone.bean.CallSetInfo;
import com.quarero.app.vt.phone.data.CallSetStorage;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

import java.util.ArrayList;
import java.util.List;

public class CallSetFragment extends Fragment {

    private Context context;
    private ListView listView;
    private CallSetAdapter adapter;

    /**
     * Replaced in onViewCreated by the stored list, which the adapter shares, so set() here
     * followed by notifyDataSetChanged refreshes the rows.
     */
    private List<CallSetInfo> callSetList = new ArrayList<>();

    private TimaMsgDialog dialog;
    /**
     * Set only in onCreate from the saved "isShow" flag; when true, onViewCreated reopens the
     * prompt.
     */
    private boolean dialogShowing = false;
    /**
     * A 1-based slot number, e.g. the row at position 2 is order 3; it is saved because
     * onActivityResult needs it to know which slot to reload.
     */
    private int order;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The delete prompt is restored only if it was visible at save time; order is always
        // saved.
        if (savedInstanceState != null) {
            order = savedInstanceState.getInt("order");
        }
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isShow")) {
            dialogShowing = true;
        } else {
            dialogShowing = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_set, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callSetList = CallSetStorage.loadCallSets();
        adapter = new CallSetAdapter(context, callSetList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before launching so the result handler knows which slot changed.
                order = position + 1;

                Intent intent = new Intent(context, ContactSelectActivity.class);
                intent.putExtra("order", order);

                CallSetInfo info = callSetList.get(position);
                intent.putExtra("call_set_name", info.personName);
                intent.putExtra("call_set_number", info.number);

                startActivityForResult(intent, 1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CallSetInfo info = callSetList.get(position);
                // Empty slots have nothing to delete, so they get no prompt; returning true
                // consumes the long press.
                if (!info.isEmpty) {
                    order = position + 1;
                    showDeleteDialog(position + 1);
                }
                return true;
            }
        });

        // This runs after the adapter is set because the prompt's delete action updates
        // callSetList and adapter.
        if (dialogShowing) {
            showDeleteDialog(order);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The result intent's data is not read; the slot is reloaded from storage under the saved
        // order.
        CallSetInfo info = CallSetStorage.getCallSet(order);
        Log.d("CallSetFragment", "onActivityResult personName: " + info.personName +
                " number: " + info.number);

        // Order n maps to index n-1.
        callSetList.set(order - 1, info);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only while the dialog is showing; a missing key reads as false in
        // onCreate.
        if (dialog != null && dialog.isShowing()) {
            outState.putBoolean("isShow", true);
        }
        outState.putInt("order", order);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the prompt as the fragment goes away; its visibility was already recorded by
        // onSaveInstanceState.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The parameter shadows the field, so each listener uses the order captured for this dialog,
     * and the dialog field is replaced on every call.
     */
    private void showDeleteDialog(final int order) {
        dialog = new TimaMsgDialog.Builder(context)
                .setMsg(String.format(getString(R.string.delete_call_set_item),
                        order))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Saving a null name and number clears the slot; re-reading it gives the
                        // entry the list now holds, which the adapter shows blank when isEmpty is
                        // set.
                        CallSetStorage.saveCallSet(order, null, null);
                        CallSetInfo info = CallSetStorage.getCallSet(order);
                        callSetList.set(order - 1, info);
                        adapter.notifyDataSetChanged();
                    }
                })
                .create();

        dialog.getMsgView().setTextSize(17);
        dialog.getNegativeView().setTextSize(17);
        dialog.getPositiveView().setTextSize(17);
        dialog.show();
    }
}
