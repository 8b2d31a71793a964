/*
 * Shows incoming game invites as rows with name, town, online state and a rounded profile picture,
 * and sends each row's taps to an OnGameInviteSelectedListInteraction. It inflates the active-game
 * row layout and uses that layout's view ids. On every bind it relabels the continue button as
 * PLAY and routes it to onPlayPressed. The rows come straight from the caller's list, held by
 * reference, and the adapter itself never changes that list.
 */
package com.evvenex.dating.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * {@link RecyclerView.Adapter} that can display a {@link ActiveGame} and makes a call to the
 * specified {@link OnGameInviteSelectedListInteraction}.
 */
public class NewRequestsRecyclerViewAdapter extends RecyclerView.Adapter<NewRequestsRecyclerViewAdapter.ViewHolder> {

    /**
     * Not copied, so when the caller changes this list, the adapter must be notified for the shown
     * rows to match.
     */
    private final List<ActiveGame> mValues;
    private final OnGameInviteSelectedListInteraction mListener;
    private SharedPreferences prefs;
    private final Context context;





    public NewRequestsRecyclerViewAdapter(Context con, SharedPreferences prefs, List<ActiveGame> items, OnGameInviteSelectedListInteraction listener) {
        mValues = items;
        mListener = listener;
        this.context = con;
        this.prefs = prefs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_active_game, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The invite is kept on the holder so each listener below reports the invite the row shows
        // at tap time, even after the holder is reused for another position.
        holder.mItem = mValues.get(position);
        holder.tvGameInviteUsername.setText(holder.mItem.getSname());
        if(holder.mItem.getTownName() != null){
            holder.tvGameInviteLocation.setText(holder.mItem.getTownName());
        }
            else{
            // Cleared because holders are reused; otherwise a row with no town would keep the
            // previous row's town.
            holder.tvGameInviteLocation.setText("");
        }

        // Set on every bind, so the button taken from the active-game layout reads PLAY in this
        // list.
        holder.btnGameInviteContinue.setText("PLAY");

        holder.btnGameInviteContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onPlayPressed(holder.mItem);
                }
            }
        });

        holder.btnGameInviteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onDeletePressed(holder.mItem);
                }
            }
        });

        holder.btnGameInviteBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBlockPressed(holder.mItem);
                }
            }
        });

        holder.ivGameInviteProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onProfilePicPressed(holder.mItem);
                }
            }
        });

        // Text and icon both come from getOnline, so the label and the icon always agree.
        holder.tvGameInviteOnline.setText(holder.mItem.getOnline() ? "Online" : "Offline");
        if (holder.mItem.getOnline()) {
                holder.ivGameInviteOnline.setImageResource(R.drawable.ic_icon_online);
            }
            else{
                holder.ivGameInviteOnline.setImageResource(R.drawable.ic_icon_offline);
            }

        // The placeholder goes first so a reused row with no image path does not show another
        // invite's picture; a decoded file replaces it when a path exists.
        holder.ivGameInviteProfilePic.setImageResource(holder.placeholderImage);
        if(holder.mItem.getImagePath() != null){
            holder.ivGameInviteProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(holder.mItem.getImagePath()), 0));

        }



        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListRowSelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivGameInviteProfilePic;
        TextView tvGameInviteUsername;
        TextView tvGameInviteLocation;
        TextView tvGameInviteOnline;
        ImageView ivGameInviteOnline;
        Button btnGameInviteContinue;
        Button btnGameInviteDelete;
        Button btnGameInviteBlock;

        int placeholderImage;
        ActiveGame mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            // These are the active-game ids because onCreateViewHolder inflates
            // list_row_active_game.
            ivGameInviteProfilePic = view.findViewById(R.id.ivActiveGameProfilePic);
            tvGameInviteUsername = view.findViewById(R.id.tvActiveGameUsername);
            tvGameInviteLocation = view.findViewById(R.id.tvActiveGameLocation);
            tvGameInviteOnline = view.findViewById(R.id.tvActiveGameOnline);
            ivGameInviteOnline = view.findViewById(R.id.ivActiveGameOnline);
            btnGameInviteContinue = view.findViewById(R.id.btnActiveGameContinue);
            btnGameInviteDelete = view.findViewById(R.id.btnActiveGameDelete);
            btnGameInviteBlock = view.findViewById(R.id.btnActiveGameBlock);

            // The "partner" preference, or 0 when prefs is null or the key is absent, picks the
            // placeholder once per holder. Holders created before a preference change keep the old
            // choice.
            int gender = (prefs != null) ? prefs.getInt("partner", 0) : 0;
            placeholderImage = Helpers.getPlaceholderImage(gender);


        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getSname() + "'";
        }
    }

    /**
     * Matches the active-game callbacks except for onPlayPressed, which the relabelled continue
     * button triggers; each callback gets the invite bound at tap time.
     */
    public interface OnGameInviteSelectedListInteraction {
        void onListRowSelected(ActiveGame item);
        void onPlayPressed(ActiveGame item);
        void onDeletePressed(ActiveGame item);
        void onBlockPressed(ActiveGame item);
        void onProfilePicPressed(ActiveGame item);
    }


}
