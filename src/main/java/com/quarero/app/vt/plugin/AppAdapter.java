/*
 * Builds adapter rows for a list of resolved app entries, with an optional "add app" tile as the
 * last row. getView inflates or reuses an item view and caches its child views in a ViewHolder
 * tag. bindView then fills in the icon and label through AppManager and shows a delete icon only
 * in edit mode. Tapping delete removes that entry from AppManager's shared added-apps list, saves
 * the list and sends a local refresh broadcast.
 */
package com.quarero.app.vt.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.quarero.app.vt.plugin.actions.AppManager;

public class AppAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ResolveInfo> resolveInfos;
    /**
     * When true, one extra slot for the add tile is appended after the app entries.
     */
    private boolean showAddButton;
    private Context context;
    private boolean editMode = false;

    public AppAdapter(Context context, List<ResolveInfo> resolveInfos,
                      boolean showAddButton) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.showAddButton = showAddButton;
    }

    /**
     * Only stores the flag; delete icons change when rows are next bound, so the caller must
     * trigger a redraw such as notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // For example, three apps with the add button give 4, where positions 0 to 2 are apps and
        // 3 is the tile; a null list with the button gives 1.
        return (showAddButton ? 1 : 0) + (resolveInfos != null ? resolveInfos.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, null);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivAppImage);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.ivAppDelete);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rlItemAll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(viewHolder, position);
        return convertView;
    }

    private void bindView(final ViewHolder holder, final int position) {
        // The add tile always takes the final position, so each earlier position indexes directly
        // into the list.
        if (showAddButton && position == getCount() - 1) {
            holder.icon.setImageResource(R.drawable.add_app_selector);
            holder.name.setText(R.string.add_app);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            ResolveInfo resolveInfo = resolveInfos.get(position);
            AppManager.loadAppIcon(context, resolveInfo, holder.icon);
            holder.name.setText(AppManager.getAppLabel(context, resolveInfo));

            Log.d("AppAdapter", "initView label name: " +
                    resolveInfo.loadLabel(context.getApplicationContext().getPackageManager())
                    + " getAppLabel: " + AppManager.getAppLabel(context, resolveInfo));

            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

        }

        // Each bind replaces the previous listener, so a recycled view deletes the entry at the
        // position it currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.addedApps.remove(resolveInfos.get(position));
                AppManager.saveAddedApps(AppManager.addedApps);

                // The adapter's own rows are not changed here; any component registered for this
                // local action can reload the list.
                Intent localIntent = new Intent("action_local_app_refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        });
    }

    class ViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView deleteButton;
        TextView name;
    }
}
