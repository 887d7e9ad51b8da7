/*
 * A dialog that cannot be cancelled lists media items with checkboxes and lets the user pick which
 * to download or skip them all. Check state lives in each MediaItem's checked field. Row taps and
 * the select-all button flip that field, then refreshCheckState recounts, relabels select-all,
 * redraws the rows and enables download only when something is checked. Skip dismisses and calls
 * onSkip; download dismisses and hands over the checked items, but only if at least one is
 * checked. The inner adapter renders each row from the same MediaItem objects, loading thumbnails
 * with Glide.
 */
package com.quarero.app.common.dr.connect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.quarero.app.common.dr.R;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventVideoDialog extends Dialog implements AdapterView.OnItemClickListener {
    public interface Callback {
        void onSkip();

        void onDownload(List<MediaItem> checkedItems);
    }

    private ListView listView;
    private Button selectAllButton;
    private Button downloadButton;
    /**
     * Both the formatter and the Date are shared by every row: getView resets the Date's time to
     * each item's timestamp before formatting it with this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Date date = new Date();
    private EventAdapter adapter;

    public EventVideoDialog(@NonNull Context context, List<MediaItem> items, final Callback listener) {
        // dialog theme
        super(context, R.style.DialogTheme);
        this.setContentView(R.layout.event_video_dialog);

        listView = (ListView) findViewById(R.id.video_list);
        adapter = new EventAdapter(context);
        listView.setAdapter(adapter);
        // Items are added after the adapter is attached, so the list view is notified of the new
        // rows.
        adapter.addAll(items);
        listView.setOnItemClickListener(this);

        Button button = (Button) findViewById(R.id.event_skip);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener runs with the
                // dialog already closing.
                dismiss();
                listener.onSkip();
            }
        });
        downloadButton = (Button) findViewById(R.id.event_download);
        // Download starts disabled; only refreshCheckState, run after a row tap or select-all,
        // re-enables it.
        updateDownloadButton(false);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MediaItem> selectedItems = getCheckedItems();
                // An empty selection is ignored and the dialog stays open.
                if (selectedItems.size() > 0) {
                    dismiss();
                    listener.onDownload(selectedItems);
                }
            }
        });
        selectAllButton = (Button) findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all and none: if every row is checked it unchecks all, otherwise
                // it checks all. With zero rows, 0 == 0, so it takes the uncheck branch.
                if (getCheckedItems().size() == adapter.getCount()) {
                    setAllChecked(false);
                } else {
                    setAllChecked(true);
                }
                refreshCheckState();
            }
        });

        // The back key and taps outside cannot close the dialog, so it only closes through skip or
        // a non-empty download.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void refreshCheckState() {
        int foundChecked = getCheckedItems().size();
        // For example, with 3 rows and 3 checked the button offers to clear the selection; with 2
        // of 3 it offers select-all.
        if (foundChecked == adapter.getCount()) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }
        // The checkboxes are drawn from the model in getView, so the rows must be redrawn after
        // any checked flag changes.
        adapter.notifyDataSetChanged();
        updateDownloadButton(foundChecked > 0);
    }

    private void updateDownloadButton(boolean enabled) {
        downloadButton.setEnabled(enabled);
        // Orange when enabled, grey when disabled.
        downloadButton.setTextColor(Color.parseColor(enabled ? "#FF9539" : "#9E9E9E"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = adapter.getItem(position);
        // Tapping anywhere on the row toggles the model flag; the checkbox only reflects it after
        // refreshCheckState redraws.
        item.checked = !item.checked;
        refreshCheckState();
    }

    private void setAllChecked(boolean checked) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            adapter.getItem(i).checked = checked;
        }
    }

    /**
     * Scans every adapter row and builds a new list each call, keeping adapter order.
     */
    private List<MediaItem> getCheckedItems() {
        List<MediaItem> result = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            MediaItem item = adapter.getItem(i);
            if (item.checked) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates its own row layout.
     */
    class EventAdapter extends ArrayAdapter<MediaItem> {
        Context context;
        LayoutInflater inflater;

        public EventAdapter(@NonNull Context context) {
            super(context, 0);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled view already has its ViewHolder tag; only new views are inflated and have
            // their child views looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_item, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.preview = (ImageView) convertView.findViewById(R.id.event_preview);
                vh.name = (TextView) convertView.findViewById(R.id.event_name);
                vh.size = (TextView) convertView.findViewById(R.id.event_size);
                vh.time = (TextView) convertView.findViewById(R.id.event_time);
                vh.checkBox = (CheckBox) convertView.findViewById(R.id.event_checkbox);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();

            MediaItem item = getItem(position);
            vh.name.setText(item.name);
            vh.size.setText(item.sizeStr);
            date.setTime(item.time);
            vh.time.setText(dateFormat.format(date));
            // Set from the model on every bind, so a recycled row never keeps the previous item's
            // check state.
            vh.checkBox.setChecked(item.checked);

            // placeholder drawable
            Glide.with(context).load(item.thumbnail).placeholder(R.drawable.default_pic).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(vh.preview);
            return convertView;
        }

        class ViewHolder {
            ImageView preview;
            TextView name;
            TextView size;
            TextView time;
            CheckBox checkBox;
        }
    }
}
