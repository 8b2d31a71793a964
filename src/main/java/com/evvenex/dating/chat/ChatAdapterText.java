/*
 * Shows chat messages as rows, using one layout for messages whose itemWho is 0 and the other
 * layout for every other value. getView inflates a new row on every call and does not use the
 * recycled view; it then fills in the message text and hides the date when it is empty. getCount
 * counts only the items before the first null.
 */
package com.evvenex.dating.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvenex.dating.R;

import java.util.ArrayList;

public class ChatAdapterText extends ArrayAdapter<ChatObjectText> {

    private final Activity activity;
    int layoutResourceId_me, layoutResourceId_you;
    ArrayList<ChatObjectText> data = null;

    public ChatAdapterText( Activity activity, int resourceMe, int resourceYou, ArrayList<ChatObjectText> item) {

        super(activity, resourceMe, resourceYou, item);
        this.activity = activity;
        this.layoutResourceId_me = resourceMe;
        this.layoutResourceId_you = resourceYou;
        data = item;
    }

    static class ViewHolder {
        public TextView message;
        public TextView date;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // The two kinds of message use different layouts, so a fresh row is inflated each time
        // instead of reusing rowView, which might hold the other layout.
        LayoutInflater inflater = activity.getLayoutInflater();
        final ChatObjectText object = data.get(position);

        if (object.itemWho == 0){
            rowView = inflater.inflate(layoutResourceId_me, parent, false);

        } else{
            rowView = inflater.inflate(layoutResourceId_you, parent, false);

        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.message = rowView.findViewById(R.id.message);
        viewHolder.date = rowView.findViewById(R.id.date);
        rowView.setTag(viewHolder);

        viewHolder.message.setText(object.itemText);

        // An empty date removes the date view with GONE; because every row is new, no branch has
        // to make it visible again.
        if (object.itemDate.equals("")) {
            viewHolder.date.setVisibility(View.GONE);
        } else {
            viewHolder.date.setText(object.itemDate);
        }

        return rowView;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The count is cut at the first null: [m1, null, m2] gives 1.
        int s = 0;
        for (; s<data.size(); s++){
            if (data.get(s) == null) break;
        }
        return s;
    }

}
