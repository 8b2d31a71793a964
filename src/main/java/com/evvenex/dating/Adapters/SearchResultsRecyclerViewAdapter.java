/*
 * Shows search results as a list of rows, each with a name, a round picture and a button that
 * opens the profile. onBindViewHolder fills a row from the SearchResult at its position and sends
 * both button and picture taps to the OnSearchResultInteraction listener. Pictures are loaded
 * asynchronously with Glide from the result's local image path. Each ViewHolder works out its
 * placeholder picture once, when it is created, from the "partner" value in the shared
 * preferences.
 */
package com.evvenex.dating.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvenex.dating.Models.SearchResult;
import com.evvenex.dating.R;
import com.evvenex.dating.help.Helpers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchResultsRecyclerViewAdapter extends RecyclerView.Adapter<SearchResultsRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; the adapter shows changes to it only after the caller
     * notifies it.
     */
    private final List<SearchResult> mValues;
    private final OnSearchResultInteraction mListener;
    private final Context context;
    /**
     * May be null, in which case every holder uses the placeholder for gender 0.
     */
    private SharedPreferences prefs;

    public SearchResultsRecyclerViewAdapter(Context con, SharedPreferences prefs, List<SearchResult> items, OnSearchResultInteraction listener) {
        mValues = items;
        mListener = listener;
        this.context = con;
        this.prefs = prefs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listeners below report the item bound at click time,
        // not the one bound when the row was first created.
        holder.mItem = mValues.get(position);
        // Rows are recycled, so the previous user's pending load is cleared and the placeholder is
        // set first. Otherwise a row with no image path, or one still loading, would get the
        // previous user's picture.
        Glide.clear(holder.ivUserPicture);
        holder.ivUserPicture.setImageResource(holder.placeholderImage);
        holder.tvName.setText(holder.mItem.getSname());
        //Load the image now in the background
        if (holder.mItem.getImagePath()!=null)
          Glide.with(context).load(holder.mItem.getImagePath()).into(holder.ivUserPicture);

        // A null listener turns both taps into no-ops, so the adapter can be used with no
        // callbacks.
        holder.btnViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    mListener.onViewProfilePressed(holder.mItem);
                }

            }
        });

        holder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onProfilePicPressed(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnSearchResultInteraction {
        void onViewProfilePressed(SearchResult item);
        void onProfilePicPressed(SearchResult item);
    }

    class  ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        TextView tvName;
        CircleImageView ivUserPicture;
        Button btnViewProfile;
        SearchResult mItem;
        /**
         * Computed in the constructor, so changing the "partner" preference later does not alter
         * holders that already exist.
         */
        int placeholderImage;

        ViewHolder(View view) {
            super(view);
            mView = view;
            tvName = view.findViewById(R.id.nameText);
            ivUserPicture = view.findViewById(R.id.user_picture);
            btnViewProfile = view.findViewById(R.id.btnViewProfile);
            int gender = 0;
            // With no preferences, or no stored "partner" key, gender falls back to 0.
            if (SearchResultsRecyclerViewAdapter.this.prefs!=null)
                gender = SearchResultsRecyclerViewAdapter.this.prefs.getInt("partner",0);
            placeholderImage = Helpers.getPlaceholderImage(gender);

        }

        @Override
        public String toString() {
            // Reads mItem, which is set only once the holder has been bound.
            return super.toString() + " '" + mItem.getSname() + "'";
        }
    }
}
