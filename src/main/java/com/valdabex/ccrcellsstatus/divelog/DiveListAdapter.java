/*
 * Binds Dive objects to list rows. getView inflates the row layout only when the list offers no
 * view to recycle, and caches that row's child views in a DiveItemViewHolder kept as the row's
 * tag. On every call it fills those views from the Dive at that position. When battery coloring is
 * enabled in the application, DiveDataHelper.getBatteryLevel rates the dive against
 * lowBatteryLevel, and getStatusColor turns that rating into a color.
 */
package com.valdabex.ccrcellsstatus.divelog;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;

import java.util.Date;

/**
 * Optimized adapter for a list of Dive.
 */
public final class DiveListAdapter extends ArrayAdapter<Dive> {
    /**
     * Threshold passed to DiveDataHelper.getBatteryLevel for the row color. It is read once here, so
     * a changed preference only shows in adapters created afterwards.
     */
    private final double lowBatteryLevel;
    private LayoutInflater inflater;

    public DiveListAdapter(Context context) {
        // The layout id passed to the superclass is not used by getView below, which inflates its
        // own row layout.
        super(context, android.R.layout.simple_list_item_1);
        this.inflater = LayoutInflater.from(context);
        // The preference is stored as a string; "3.3" applies when it is unset, and a non-numeric
        // value throws NumberFormatException here, so the adapter cannot be created.
        lowBatteryLevel = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_batteryLowLevel), "3.3"));
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {

        View rowView = convertView;

        // reuse views
        DiveItemViewHolder viewHolder;
        // Inflating with attachToRoot false lets the list add the row itself. The findViewById
        // lookups run once per new view, and a recycled view already carries its holder in its
        // tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.fragment_divelistitem_list, parent, false);

            viewHolder = new DiveItemViewHolder();
            viewHolder.divenumberView = (TextView) rowView.findViewById(R.id.divelistitem_divenumber);
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.divelistitem_date);
            viewHolder.timeView = (TextView) rowView.findViewById(R.id.divelistitem_time);
            viewHolder.depthView = (TextView) rowView.findViewById(R.id.divelistitem_depth);
            viewHolder.divetimeView = (TextView) rowView.findViewById(R.id.divelistitem_divetime);
            viewHolder.tempView = (TextView) rowView.findViewById(R.id.divelistitem_temp);
            viewHolder.batteryIconView = (ImageView) rowView.findViewById(R.id.divelistitem_batteryIcon);
            viewHolder.batteryView = (TextView) rowView.findViewById(R.id.divelistitem_battery);

            rowView.setTag(viewHolder);
        }

        // fill data
        viewHolder = (DiveItemViewHolder) rowView.getTag();
        Dive item = getItem(position);
        // Setting all values in listview
        viewHolder.divenumberView.setText(String.valueOf(item.number));

        Date diveDate = item.date;
        String formattedDate = DateFormatter.formatDate(diveDate);
        String formattedTime = DateFormatter.formatTime(diveDate);

        viewHolder.dateView.setText(formattedDate);
        viewHolder.timeView.setText(formattedTime);

        int depth = item.depth;
        String depthUnit = DiveDataHelper.getDepthUnit(item);
        viewHolder.depthView.setText(String.valueOf(depth) + " " + depthUnit);
        // Dive time is shown as a bare number, with no unit appended.
        int diveTime = item.diveTime;
        viewHolder.divetimeView.setText(String.valueOf(diveTime));
        int temp = item.temp;
        String temperatureUnit = DiveDataHelper.getTemperatureUnit(item);
        viewHolder.tempView.setText(String.valueOf(temp) + " " + temperatureUnit);

        // set display color
        if (O2CellsStatusApplication.isBatteryColorEnabled()) {
            // One level feeds both the icon tint and the text color, so the two always agree.
            int statusLevel = DiveDataHelper.getBatteryLevel(item, lowBatteryLevel);
            viewHolder.batteryIconView.setColorFilter(getStatusColor(statusLevel));
            viewHolder.batteryView.setTextColor(getStatusColor(statusLevel));
        }
        viewHolder.batteryView.setText(String.valueOf(item.lastIntBatt) + getContext().getString(R.string.voltage_unit));
        return rowView;
    }

    /**
     * Maps 0, 1 and 2 to the ok, warning and error accents; any other level, such as -1, falls
     * back to the primary text color.
     */
    private int getStatusColor(int statusLevel) {
        final int color;
        switch (statusLevel) {
            case 0:
                color = getContext().getResources().getColor(R.color.accent_ok);
                break;
            case 1:
                color = getContext().getResources().getColor(R.color.accent_warning);
                break;
            case 2:
                color = getContext().getResources().getColor(R.color.accent_error);
                break;
            default:
                color = getContext().getResources().getColor(R.color.text_primary_color);
                break;
        }
        return color;
    }

    /**
     * Holds the row's child views, looked up once at inflation and reused on each bind.
     */
    static final class DiveItemViewHolder {
        TextView divenumberView;
        TextView dateView;
        TextView timeView;
        TextView depthView;
        TextView divetimeView;
        TextView tempView;
        TextView batteryView;
        ImageView batteryIconView;
    }

}
