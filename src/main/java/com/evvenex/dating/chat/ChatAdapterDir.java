/*
 * Binds each ChatObjectDir in the list to a row showing the contact's picture, shortened name,
 * city, online state and new-message count. getView inflates a row only when the recycled view is
 * missing or has no tag, keeps its child views in a ViewHolder stored as that tag, and then
 * refills the fields from the item at that position. Tapping the picture opens
 * UserProfileViewActivity for that contact. getCount counts only the items before the first null
 * in the backing list, so entries after a null are never shown.
 */
package com.evvenex.dating.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.R;
import com.evvenex.dating.UserProfileViewActivity;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

import java.util.ArrayList;

public class ChatAdapterDir extends ArrayAdapter<ChatObjectDir> {

    Activity activity;
    private int layoutResourceId;
    private ArrayList<ChatObjectDir> data = null;
    private String since;

    public ChatAdapterDir(Activity activity, int resource, ArrayList<ChatObjectDir> item, String since) {
        super(activity, resource, item);
        this.activity = activity;
        this.layoutResourceId = resource;
        this.data = item;
        this.since = since;
    }

    /**
     * Holds the child views looked up once per inflated row, so recycled rows skip findViewById;
     * it is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView picture;
        TextView name;
        TextView tvCity;
        TextView tvIsOnline;
        ImageView ivIsOnline;
        ImageView newvideo;
        TextView newmsg;
        ImageView newdate;
        TextView since;
        LinearLayout panel;
    }

    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder = null;
        // A row without a tag cannot supply a ViewHolder, so it is handled as if there were no row
        // and a fresh one is inflated.
        if (row == null || row.getTag() == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.picture = row.findViewById(R.id.image);
            holder.name = row.findViewById(R.id.name);
            holder.tvCity = row.findViewById(R.id.tvLocation);
            holder.tvIsOnline = row.findViewById(R.id.tvOffline);
            holder.newvideo = row.findViewById(R.id.newvideo);
            holder.ivIsOnline = row.findViewById(R.id.ivIsOnline);

            holder.newmsg = row.findViewById(R.id.newmsg);
            holder.newdate = row.findViewById(R.id.newdate);
            holder.since = row.findViewById(R.id.since);
            holder.panel = row.findViewById(R.id.chatpanel);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final ChatObjectDir object = data.get(position);

        // decodeFile yields null when the file cannot be decoded, and then a placeholder avatar is
        // chosen by gender: 0 gives the male avatar and any other value gives the female one.
        Bitmap bm = BitmapFactory.decodeFile(object.itemPicture);
        if (bm != null) {
            holder.picture.setImageBitmap(MyBitmap.roundedBitmap(bm, 60));
            bm.recycle();
        } else {
            if (object.itemGender == 0) {
                holder.picture.setImageResource(R.drawable.avatar_m);
            } else {
                holder.picture.setImageResource(R.drawable.avatar_f);
            }
        }


        holder.name.setText(Helpers.ShortText(object.itemName, 24));

        holder.tvCity.setText(object.itemCity);
        holder.tvIsOnline.setText(object.itemOnline==true?"Online":"Offline");

        if (object.itemOnline)
            holder.ivIsOnline.setImageResource(R.drawable.ic_icon_online);
        else
            holder.ivIsOnline.setImageResource(R.drawable.ic_icon_offline);


        // The video and date markers are hidden on every bind, because a recycled row still shows
        // whatever the previous item left there.
        holder.newvideo.setVisibility(View.INVISIBLE);

        // The count is written only when there are new messages; otherwise the view is hidden, so
        // a stale count left on a reused row never shows.
        if (object.itemNewmsg) {
            holder.newmsg.setText(String.valueOf(object.newChatMessages));
        }
        holder.newmsg.setVisibility(object.itemNewmsg?View.VISIBLE:View.INVISIBLE);

        holder.newdate.setVisibility(View.INVISIBLE);
        // A new listener is attached on every bind so that a recycled row opens the profile of its
        // current item, passed as itemId under the extra key contactID.
        holder.picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), UserProfileViewActivity.class);
                intent.putExtra("contactID",object.itemId);
                getContext().startActivity(intent);
            }
        });
        return row;
    }


    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public int getCount() {

        // Counting stops at the first null entry: for [A, B, null, C] the count is 2, and C is
        // never displayed.
        int s = 0;
        for (; s < data.size(); s++) {
            if (data.get(s) == null) {
                break;
            }

        }
        return s;
    }
}
