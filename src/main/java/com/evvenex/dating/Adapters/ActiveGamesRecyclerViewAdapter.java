/*
 * Shows a list of active games as rows with name, town, online state and a rounded profile
 * picture, and forwards each row's taps to an OnActiveGameSelectedListInteraction. The rows come
 * from mValues, the caller's own list, which getItemCount and onBindViewHolder read. TurnFilter
 * keeps a full copy in allGames. On each filter pass it empties mValues, refills it with the games
 * whose smstate parity matches the constraint, then redraws. getFilter should first be called
 * while mValues still holds the full list, because that first call takes the copy.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.Models.ActiveGame;
import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ActiveGame} and makes a call to the
 * specified {@link OnActiveGameSelectedListInteraction}.
 */
public class ActiveGamesRecyclerViewAdapter extends RecyclerView.Adapter<ActiveGamesRecyclerViewAdapter.ViewHolder> implements Filterable {

    /**
     * Held by reference, not copied, so publishResults also changes the list the caller passed in.
     */
    private final List<ActiveGame> mValues;
    private final OnActiveGameSelectedListInteraction mListener;
    private final SharedPreferences prefs;
    private final Context context;
    /**
     * The full set the filter picks from. Only TurnFilter's constructor and setOriginalList fill
     * it, and it is kept apart from mValues so an empty constraint can bring back rows an earlier
     * filter removed.
     */
    private final List<ActiveGame> allGames = new ArrayList<>();
    private TurnFilter turnFilter;
    @Override
    public TurnFilter getFilter() {
        // The filter is built once and cached. Its constructor copies mValues into allGames at
        // this moment, so later changes to the full list reach the filter only through
        // setOriginalList.
        if (turnFilter == null) {
            turnFilter = new TurnFilter(mValues);
        }
        return turnFilter;
    }







    public ActiveGamesRecyclerViewAdapter(Context con, SharedPreferences prefs, List<ActiveGame> items, OnActiveGameSelectedListInteraction listener) {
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
        // The game is stored on the holder so the click listeners below read whichever game the
        // holder shows when the tap happens, not the position bound when the listener was set.
        holder.mItem = mValues.get(position);
        holder.tvActiveGameUsername.setText(holder.mItem.getSname());
        if(holder.mItem.getTownName() != null){
            holder.tvActiveGameLocation.setText(holder.mItem.getTownName());
        }
            else{
            // Cleared explicitly because holders are reused; without it a row with no town would
            // keep the previous row's town.
            holder.tvActiveGameLocation.setText("");
        }



        holder.btnActiveGameContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onContinuePressed(holder.mItem);
                }
            }
        });

        holder.btnActiveGameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onDeletePressed(holder.mItem);
                }
            }
        });

        holder.btnActiveGameBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBlockPressed(holder.mItem);
                }
            }
        });

        holder.ivActiveGameProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onProfilePicPressed(holder.mItem);
                }
            }
        });

        holder.tvActiveGameOnline.setText(holder.mItem.getOnline() ? "Online" : "Offline");
        if (holder.mItem.getOnline()) {
                holder.ivActiveGameOnline.setImageResource(R.drawable.ic_icon_online);
            }
            else{
                holder.ivActiveGameOnline.setImageResource(R.drawable.ic_icon_offline);
            }

        // The placeholder is set first so a reused row with no image path does not keep another
        // game's picture; when a path exists, the decoded file replaces it.
        holder.ivActiveGameProfilePic.setImageResource(holder.placeholderImage);
        if(holder.mItem.getImagePath() != null){
            holder.ivActiveGameProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(holder.mItem.getImagePath()), 0));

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

    /**
     * Looks up the row's views once per holder, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivActiveGameProfilePic;
        TextView tvActiveGameUsername;
        TextView tvActiveGameLocation;
        TextView tvActiveGameOnline;
        ImageView ivActiveGameOnline;
        Button btnActiveGameContinue;
        Button btnActiveGameDelete;
        Button btnActiveGameBlock;

        int placeholderImage;
        ActiveGame mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            ivActiveGameProfilePic = view.findViewById(R.id.ivActiveGameProfilePic);
            tvActiveGameUsername = view.findViewById(R.id.tvActiveGameUsername);
            tvActiveGameLocation = view.findViewById(R.id.tvActiveGameLocation);
            tvActiveGameOnline = view.findViewById(R.id.tvActiveGameOnline);
            ivActiveGameOnline = view.findViewById(R.id.ivActiveGameOnline);
            btnActiveGameContinue = view.findViewById(R.id.btnActiveGameContinue);
            btnActiveGameDelete = view.findViewById(R.id.btnActiveGameDelete);
            btnActiveGameBlock = view.findViewById(R.id.btnActiveGameBlock);

            // Read once per holder: the "partner" preference, or 0 when prefs is null or the key
            // is absent, picks the placeholder. A later change to the preference reaches only
            // holders created afterwards.
            int gender = (prefs != null) ? prefs.getInt("partner", 0) : 0;
            placeholderImage = Helpers.getPlaceholderImage(gender);


        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getSname() + "'";
        }
    }

    /**
     * Each callback receives the game bound to the row at tap time, and is called only when a
     * listener was given.
     */
    public interface OnActiveGameSelectedListInteraction {
        void onListRowSelected(ActiveGame item);
        void onContinuePressed(ActiveGame item);
        void onDeletePressed(ActiveGame item);
        void onBlockPressed(ActiveGame item);
        void onProfilePicPressed(ActiveGame item);
    }

    /**
     * Filters on whose turn it is. Its constructor and setOriginalList both overwrite the
     * adapter's shared allGames.
     */
    public class TurnFilter extends Filter {


        public TurnFilter(List<ActiveGame> originalGames) {

            // Clears before adding so a new TurnFilter or a repeated setOriginalList replaces the
            // set instead of appending duplicates.
            allGames.clear();
            allGames.addAll(originalGames);
        }

        public void setOriginalList(List<ActiveGame> originalGames) {
            allGames.clear();
            allGames.addAll(originalGames);
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            final FilterResults result = new FilterResults();
            ArrayList<ActiveGame> filteredList;
            // A null or empty constraint shows every game in allGames, which undoes any earlier
            // turn filter.
            if (constraint == null || constraint.length() == 0) {
                // Passes allGames itself; publishResults copies its items into mValues, so the two
                // lists stay separate objects.
                result.values = allGames;
                result.count = allGames.size();
            } else {
                filteredList = new ArrayList<ActiveGame>();
                // Games with an odd smstate count as the user's turn
                for (final ActiveGame g : allGames) {

                    // A CharSequence equals this String only when the constraint is a String with
                    // exactly this text; any other non-empty constraint keeps the games that are
                    // not the user's turn. Example: smstate 3 gives 3 % 2 = 1 and counts as
                    // MY_TURN, smstate 4 gives 0 and goes to the other list, and a negative odd
                    // smstate such as -3 gives -1 and also goes to the other list.
                    boolean filterMyTurn = constraint.equals("MY_TURN");
                    if (filterMyTurn) {
                        if (g.getSmstate() % 2 == 1)
                            filteredList.add(g);
                    } else {
                        if (g.getSmstate() % 2 != 1)
                            filteredList.add(g);
                    }

                }

                result.values = filteredList;
                result.count = filteredList.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches clear mValues; an empty result leaves the list empty and redraws, and
            // the other branch refills it from results.values.
            if (results.count == 0) {

                mValues.clear();
                notifyDataSetChanged();
            } else {
                mValues.clear();
                // Both values performFiltering can set, allGames and filteredList, are ArrayList
                // instances of ActiveGame, so the cast holds.
                mValues.addAll((ArrayList<ActiveGame>) results.values);
                notifyDataSetChanged();
            }
        }

    }
}
