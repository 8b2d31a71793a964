/*
 * Shows the requests the user has sent, one row per ActiveGame, with the user's name, town, online
 * state, a round profile picture and a delete button. onBindViewHolder fills each row and connects
 * three callbacks on OnSentRequestsSelectedListInteraction: a tap on the row, a tap on the picture
 * and a tap on delete. The picture is read from the game's local image path when it has one, and
 * the placeholder is used otherwise. The placeholder is chosen once per ViewHolder from the
 * "partner" preference.
 */
package com.evvenex.dating.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.Models.ActiveGame;
import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

import java.util.List;

public class SentRequestsRecyclerViewAdapter extends RecyclerView.Adapter<SentRequestsRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; item positions in it are the row positions.
     */
    private final List<ActiveGame> mValues;
    private final OnSentRequestsSelectedListInteraction mListener;
    private final Context context;
    private SharedPreferences prefs;

    public SentRequestsRecyclerViewAdapter(Context con, SharedPreferences prefs, List<ActiveGame> items, OnSentRequestsSelectedListInteraction listener) {
        mValues = items;
        mListener = listener;
        context = con;
        this.prefs = prefs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_sent_requests, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        //Now load all the data into the rows layout
        holder.tvSentRequestsUsername.setText(holder.mItem.getSname());
        // The empty text in the else branch is needed because rows are recycled; without it a game
        // with no town would show the previous row's town.
        if ( holder.mItem.getTownName()!=null)
            holder.tvSentRequestsLocation.setText(holder.mItem.getTownName());
        else
             holder.tvSentRequestsLocation.setText("");
        // The online flag sets the label and the matching icon, so both always agree for a row.
        holder.tvSentRequestsOnline.setText(holder.mItem.getOnline() ? "Online" : "Offline");
        if (holder.mItem.getOnline())
            holder.ivSentRequestsOnline.setImageResource(R.drawable.ic_icon_online);
        else
            holder.ivSentRequestsOnline.setImageResource(R.drawable.ic_icon_offline);
        //Picture
        holder.ivSentRequestsProfilePic.setImageResource(holder.placeholderImage);
        if (holder.mItem.getImagePath()!=null) {
            // Decoded synchronously on every bind, straight from the path a load job stored on the
            // game, then rounded before display.
            Bitmap bitmap = BitmapFactory.decodeFile(holder.mItem.getImagePath());
            Bitmap roundedBitmap = MyBitmap.roundedBitmap(bitmap, 0);
            holder.ivSentRequestsProfilePic.setImageBitmap(roundedBitmap);
        }

        // A tap anywhere on the row goes to onListRowSelected; the picture and the delete button
        // have listeners of their own below.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    mListener.onListRowSelected(holder.mItem);
                }

            }
        });


        holder.ivSentRequestsProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onProfilePicPressed(holder.mItem);
                }
            }
        });


        holder.btnSentRequestsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onDeletePressed(holder.mItem);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Callbacks for the three tap targets in a row; each gets the ActiveGame bound to that row.
     */
    public interface OnSentRequestsSelectedListInteraction {
          void onListRowSelected(ActiveGame item);
          void onProfilePicPressed(ActiveGame item);
        void onDeletePressed(ActiveGame item);
    }

    class  ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivSentRequestsProfilePic;
        TextView tvSentRequestsUsername;
        TextView tvSentRequestsLocation;
        TextView tvSentRequestsOnline;
        ImageView ivSentRequestsOnline;
        ActiveGame mItem;
        Button btnSentRequestsDelete;
        int placeholderImage;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivSentRequestsProfilePic = view.findViewById(R.id.ivActiveGameProfilePic);
            tvSentRequestsUsername = view.findViewById(R.id.tvActiveGameUsername);
            tvSentRequestsLocation = view.findViewById(R.id.tvActiveGameLocation);
            tvSentRequestsOnline = view.findViewById(R.id.tvActiveGameOnline);
            ivSentRequestsOnline = view.findViewById(R.id.ivActiveGameOnline);
            // The ids come from the active-game row layout, apart from the delete button, which
            // has an id of its own.
            btnSentRequestsDelete = view.findViewById(R.id.btnSentRequestDelete);
            // A missing preferences object or "partner" key gives gender 0.
            int gender = 0;
            if (SentRequestsRecyclerViewAdapter.this.prefs!=null)
                gender = SentRequestsRecyclerViewAdapter.this.prefs.getInt("partner",0);
            placeholderImage = Helpers.getPlaceholderImage(gender);
        }

        @Override
        public String toString() {
            // Reads mItem, which is set only once the holder has been bound.
            return super.toString() + " '" + mItem.getSname() + "'";
        }
    }
}
