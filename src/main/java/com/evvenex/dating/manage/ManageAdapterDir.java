/*
 * Builds the rows of a list of managed profiles from ManageObjectDir items. Each row shows a
 * rounded photo or a gender avatar, the name and city, a description, chat and online markers, a
 * blocked state and a distance. getView reuses row views through a ViewHolder tag and resets each
 * state it changes, because a recycled row keeps whatever the previous item set. getCount stops at
 * the first null entry. Delete clicks are passed back by position through the DeleteClick listener
 * given to the constructor.
 */
package com.evvenex.dating.manage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

import java.util.ArrayList;
import java.util.Locale;

public class ManageAdapterDir extends ArrayAdapter<ManageObjectDir> {

    /**
     * Callback for a row's delete button; it receives the position of that row.
     */
    public interface DeleteClick {
        void onButtonClicked(int position);
    }

    private final Activity activity;
    int layoutResourceId;
    ArrayList<ManageObjectDir> data = null;
    public DeleteClick deleteListener;

    public ManageAdapterDir(Activity act, int layoutResourceId, ArrayList<ManageObjectDir> data, DeleteClick clicker) {
        super(act, layoutResourceId, data);
        this.activity       = act;
        this.layoutResourceId = layoutResourceId;
        this.data           = data;
        this.deleteListener = clicker;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        public ImageView picture;
        public TextView name;
        public TextView description;
        public TextView distance;
        public ImageView blocked;
        public ImageView chat;
        public ImageView online;
        public ImageView delete;
        public RelativeLayout panel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final int pos = position;
        ViewHolder holder;

        // A recycled view without a holder tag is inflated fresh, the same as a null one.
        if (rowView == null || rowView.getTag() == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.picture      =  rowView.findViewById(R.id.image);
            holder.name         =  rowView.findViewById(R.id.name);
            holder.description  =  rowView.findViewById(R.id.description);
            holder.distance     =  rowView.findViewById(R.id.distance);
            holder.blocked      =  rowView.findViewById(R.id.blocked);
            holder.chat         =  rowView.findViewById(R.id.chat);
            holder.online       =  rowView.findViewById(R.id.online);
            holder.delete       =  rowView.findViewById(R.id.delButton);
            holder.panel        =  rowView.findViewById(R.id.managepanel);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ManageObjectDir object = data.get(pos);

        // get the photo
        Bitmap bm = BitmapFactory.decodeFile(object.itemPicture);
        // The picture path is decoded from file on every bind. If decoding fails, the row falls
        // back to avatar_m for gender 0 and avatar_f otherwise. The decoded bitmap is recycled
        // once roundedBitmap's result has been set.
        if (bm != null) {
            holder.picture.setImageBitmap(MyBitmap.roundedBitmap(bm, 10));
            bm.recycle();
        } else {
            holder.picture.setImageResource(object.itemGender == 0 ? R.drawable.avatar_m : R.drawable.avatar_f);
        }

        // name and description
        String nameCity = object.itemName + ", " + object.itemCity;
        // Name and city are joined as "name, city" and passed to Helpers.ShortText with a limit of
        // 24.
        holder.name.setText(Helpers.ShortText(nameCity, 24));

        holder.description.setText(object.itemDescription);

        // check chat and online
        holder.chat.setVisibility(object.itemChat ? View.VISIBLE : View.INVISIBLE);
        holder.online.setVisibility(object.itemOnline ? View.VISIBLE : View.INVISIBLE);

        // check blocked
        switch (object.itemBlocked) {
            // Value 2 dims the photo and panel and hides the chat marker set above. Value 0 and
            // every other value restore full opacity, which a recycled row needs after showing a
            // blocked item.
            case 2:
                holder.blocked.setVisibility(View.VISIBLE);
                holder.chat.setVisibility(View.INVISIBLE);
                holder.picture.setAlpha(0.5f);
                holder.panel.setAlpha(0.5f);
                break;

            case 0:
                holder.blocked.setVisibility(View.GONE);
                holder.picture.setAlpha(1f);
                holder.panel.setAlpha(1f);
                break;
            default:
                holder.blocked.setVisibility(View.GONE);
                holder.picture.setAlpha(1f);
                holder.panel.setAlpha(1f);
                break;
        }

        // distance in km, or mi in the US
        if (object.itemDistance < 0) {
            // A negative distance clears the text instead of showing a value.
            holder.distance.setText("");
        } else {
            String distance_string;
            String unit = "km";
            // itemDistance is read as tenths of a kilometre, so 57 gives 5.7. For a US locale this
            // becomes 5.7 / 1.6 = 3.5625, which rounds to 3.6 and is shown as "3.6mi".
            float dist = object.itemDistance / 10.f;
            if (Locale.getDefault().getCountry().equals("US")) {
                dist /= 1.6f;
                unit = "mi";
            }
            dist = Math.round(dist * 10.0f) / 10.0f;
            // From 10 up the value is shown as a whole number: 123 gives 12.3, then "12km".
            if (dist >= 10.0f)
                distance_string = Integer.toString(Math.round(dist));
            else
                distance_string = Float.toString(dist);
            distance_string += unit;
            holder.distance.setText(distance_string);
        }

        // add on-clicker to the delete button
        if (object.showDelete) {
            holder.delete.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so a recycled row reports its current
            // position rather than the one it was created for.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onButtonClicked(pos);
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // Counts entries up to the first null, so the list ends there even if later entries exist.
        int i = 0;
        while ( i < data.size() && data.get(i) != null )
            i++;
        return i;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id changes when items shift.
        return position;
    }
}
