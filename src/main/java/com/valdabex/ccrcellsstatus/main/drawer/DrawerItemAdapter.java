/*
 * Adapter that feeds a list of OxygenCell items to a list view as drawer_list_item rows. getView
 * reuses the recycled row it is given or inflates a new one, then fills the icon, title and
 * counter from the item at that position; getItemId returns the position itself.
 */
package com.valdabex.ccrcellsstatus.main.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.model.OxygenCell;

import java.util.List;

public final class DrawerItemAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference, so the count and rows follow whatever
     * that list holds.
     */
    private List<OxygenCell> items;
    private LayoutInflater inflater;

    /*
    *Constructor
    @param context : main context
    @param items : list of objects
     */
    public DrawerItemAdapter(Context context, List<OxygenCell> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not tied to an item and shift when items are inserted or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated with attachToRoot false because the list view attaches it; a
        // recycled row skips inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView counter = (TextView) convertView.findViewById(R.id.counter);

        // The item's iconResId is used as a drawable resource id.
        icon.setImageResource(items.get(position).iconResId);
        title.setText(items.get(position).name);

        // Items without showCounter hide the counter instead of showing its text.
        if (items.get(position).showCounter) {
            // Visibility is set explicitly because a recycled row may still be hidden from the
            // item it showed before.
            counter.setVisibility(View.VISIBLE);
            counter.setText(items.get(position).counterText);
        } else {
            counter.setVisibility(View.GONE);
        }

        return convertView;
    }
}
