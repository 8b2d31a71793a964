package com.evvenex.dating.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.dating.Models.Matches.Match;
import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

import java.util.List;

/**
 * Custom adapter for the Match tiles
 */
public class BrowseMatchesPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    private List<Match> dataObjectList;
    private final SharedPreferences prefs;
    /**
     * Fixed at construction. Unlike the recycler adapters, prefs must not be null here.
     */
    private final int imagePlaceHolder;
    private OnItemClickListener listener;

    /**
     * Listener interface to handle clicks on a match tile
     */
    public interface OnItemClickListener {
        void onItemClicked(Match match);
    }

    /**
     * Public setter for registering the itemClicked callback
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    /**
     * Creates the adapter; the placeholder image depends on the stored partner preference
     * @param context
     * @param prefs
     * @param dataObjectList
     */
    public BrowseMatchesPagerAdapter(Context context, SharedPreferences prefs, List<Match> dataObjectList) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataObjectList = dataObjectList;
        this.prefs = prefs;
        // A missing "partner" key gives 0.
        int gender = prefs.getInt("partner", 0);
        imagePlaceHolder = Helpers.getPlaceholderImage(gender);
    }

    // returns the number of matches
    @Override
    public int getCount() {
        return dataObjectList.size();
    }

    /**
     * Method called from instantiateItem
     *   contains custom view actions
     * @param view
     * @param position
     */
    public void updateView(View view, int position) {

        // position must lie within dataObjectList. getCount reads the list live.
        final Match match = dataObjectList.get(position);

        ImageView ivProfilePic = view.findViewById(R.id.ivMatchPic);
        TextView tvUsername = view.findViewById(R.id.tvMatchUsername);
        TextView tvLocation = view.findViewById(R.id.tvMatchLocation);
        ImageView ivBrowseMatchesOnlineIcon = view.findViewById(R.id.ivBrowseMatchesOnlineIcon);
        TextView tvOnline = view.findViewById(R.id.tvIsOnline);

        tvUsername.setText(match.getUser().getSname());
        String location;
        if(match.getUser().getLocation() != null){
            // Only strings longer than two characters are capitalized, e.g. "oslo" becomes "Oslo"
            // while "ny" stays "ny".
            location = capitalize(match.getUser().getLocation());
        }
            else{
            location = "Unknown";
        }

        // Distance of the candidate, shown next to the location
        String distance;
            if(match.getUser().getDistance() != null){
                // For example a distance of 12 shows as "12km". With both values missing the text
                // reads "Unknown, Unknown".
                distance = match.getUser().getDistance() + "km";
            }
        else{
            distance = "Unknown";
        }
        tvLocation.setText(location + ", " +  distance);



        tvOnline.setText(match.getUser().getOnline() ? "Online" : "Offline");
        if (match.getUser().getOnline()) {
            ivBrowseMatchesOnlineIcon.setImageResource(R.drawable.ic_icon_online);
        }
        else{
            ivBrowseMatchesOnlineIcon.setImageResource(R.drawable.ic_icon_offline);
        }



        // The placeholder stays visible when the user has no image path.
        ivProfilePic.setImageResource(imagePlaceHolder);
        if(match.getUser().getImagePath() != null){
            ivProfilePic.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(match.getUser().getImagePath()), 0));
        }

        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // match is captured per page, so a click reports the match this page was built
                    // for. A listener set later is still used, because it is read at click time.
                    listener.onItemClicked(match);
                }
            }
        });

    }

    private String capitalize(String line){
        if(line != null && line.length() > 2){
            return Character.toUpperCase(line.charAt(0)) + line.substring(1);
        }
        return line;

    }

    // compares if the viewobject is associated with the pagerAdapter
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    /**
     * What to load into the view at this current position
     * Method is called when the screen slides over to this position
     *   or when one slide away from this position
     *   (Both sides are handled)
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so that addView below adds the page exactly once.
        View view = layoutInflater.inflate(R.layout.pager_item_browse_matches, container, false);
        updateView(view, position);
        container.addView(view);
        // Holds the position the page was built for. It is not updated if the list changes.
        view.setTag(Integer.valueOf(position));
        return view;
    }

    // removes the view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
