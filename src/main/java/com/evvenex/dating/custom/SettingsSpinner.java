package com.evvenex.dating.custom;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvenex.dating.R;

// ---------------------------------------------------------------------------------------------
// spinner adapter showing disabled items in a disabled text color
public class SettingsSpinner extends ArrayAdapter<String> {

    private final Activity activity;
    String[] data = null;
    boolean[] enabled = null;
    int layoutResourceId;

    /**
     * objects and enabled are parallel by position. enabled must be at least as long as the
     * counted items.
     */
    public SettingsSpinner(final Activity activity, final int layoutResource, final String[] objects, final boolean[] enabled) {

        super(activity, layoutResource, objects);

        this.activity = activity;
        this.layoutResourceId = layoutResource;
        data = objects;
        this.enabled = enabled;
    }

    private static class ViewHolder {
        public TextView textItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;
        // A recycled row keeps its holder. Its text color is set again, since the row may have
        // been built for an item of the other kind.
        if (rowView != null && rowView.getTag() != null) {
            viewHolder = (ViewHolder)rowView.getTag();
            viewHolder.textItem.setTextColor(ContextCompat.getColor(activity, enabled[position] ? R.color.text : R.color.text_disabled));
        } else {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textItem = rowView.findViewById(R.id.settingsitem);
            // A new row has the layout's normal color, so only a disabled item needs its color.
            if (!enabled[position]) {
                viewHolder.textItem.setTextColor(ContextCompat.getColor(activity, R.color.text_disabled));
            }
            rowView.setTag(viewHolder);
        }
        viewHolder.textItem.setText(data[position]);
        return rowView;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Counting stops at the first null, so later entries are hidden. For example,
        // {"a","b",null,"c"} gives 2.
        while (count < data.length && data[count] != null)
            count ++;
        return count;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
        // Dropdown rows use the same layout and coloring as the closed spinner.
        return getView(position, convertView, parent);
    }

}
