/*
 * Backs the picker grid: each cell shows an app's icon and label with a check mark, and tapping a
 * cell toggles it. Selection is kept twice. A position-to-checked map drives the check marks, and
 * a list of ResolveInfo entries is handed back through getSelectedApps(). Every tap updates both,
 * redraws the grid and reports the new list size to the optional SelectionListener.
 */
package com.quarero.app.vt.plugin;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.vt.plugin.actions.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ResolveInfo> apps;
    /**
     * Keyed by position in apps; initSelection fills an entry for every position, which bindView
     * relies on when it unboxes the value.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private List<ResolveInfo> selectedApps;
    private AddAppDialog.SelectionListener listener;

    public AppAdapter2(Context context, List<ResolveInfo> apps, List<ResolveInfo> selectedApps) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.apps = apps;
        // Copies the incoming list so toggling never alters the caller's list until something
        // saves the result.
        ArrayList<ResolveInfo> tempList = new ArrayList<>();
        tempList.addAll(selectedApps);
        this.selectedApps = tempList;
        initSelection();
    }

    // The first selectedApps.size() entries start out checked
    private void initSelection() {
        // With 10 apps and 3 selected, positions 0 to 2 map to true and positions 3 to 9 map to
        // false.
        checkedMap.clear();
        for (int i = 0; i < apps.size(); i++) {
            if (i < selectedApps.size()) {
                checkedMap.put(i, true);
            } else {
                checkedMap.put(i, false);
            }
        }
    }

    public void setSelectionListener(AddAppDialog.SelectionListener listener) {
        this.listener = listener;
    }

    public List<ResolveInfo> getSelectedApps() {
        // Returns the adapter's own working list, not a copy, with the initial entries first and
        // later picks in tap order.
        return selectedApps;
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates only when the grid offers no recycled view; recycled views keep their holder in
        // the tag, so the view lookups are skipped.
        if (view == null) {
            view = inflater.inflate(R.layout.item_dialog_app, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.ivAppIcon);
            holder.checkIcon = (ImageView) view.findViewById(R.id.ivAppChoose);
            holder.nameText = (TextView) view.findViewById(R.id.tvAppName);
            holder.container = (RelativeLayout) view.findViewById(R.id.rlAll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, position);
        return view;
    }

    private void bindView(ViewHolder holder, final int position) {
        ResolveInfo info = apps.get(position);
        AppManager.loadAppIcon(context, info, holder.icon);
        holder.nameText.setText(AppManager.getAppLabel(context, info));
        if (checkedMap.get(position)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // The listener is reset on every bind so a recycled cell toggles the position it now
        // shows, not the one it was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkedMap.get(position)) {
                    checkedMap.put(position, false);
                    // Unchecking removes the entry with List.remove(Object); checking appends it,
                    // so new picks go to the end of the list.
                    selectedApps.remove(apps.get(position));
                } else {
                    checkedMap.put(position, true);
                    selectedApps.add(apps.get(position));
                }
                // The redraw refreshes the check marks, then the listener receives the new count;
                // with 3 selected, one more tap gives 4.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(selectedApps.size());
                }
            }
        });
    }

    class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        ImageView checkIcon;
        TextView nameText;
    }
}
