package com.evvenex.dating.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.evvenex.dating.Models.ChallengeAnswer;
import com.evvenex.dating.R;

import java.util.List;

/**
 * Custom adapter for the challenge answer tiles
 */
public class OthersAnswersPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    private List<ChallengeAnswer> dataObjectList;
    private OnItemClickListener listener;

    /**
     * Listener interface to handle clicks on an answer tile
     */
    public interface OnItemClickListener {
        void onItemClicked(ChallengeAnswer answer);
    }

    /**
     * Public setter for registering the itemClicked callback
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // May be set or replaced at any time, since clicks read it then. While it is null, clicks
        // are ignored.
        this.listener = listener;
    }



    /**
     * Creates the adapter for the given answers
     * @param context
     * @param dataObjectList
     */
    public OthersAnswersPagerAdapter(Context context, List<ChallengeAnswer> dataObjectList) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataObjectList = dataObjectList;
    }

    // returns the number of answers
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
        final ChallengeAnswer answer =  dataObjectList.get(position);

        ImageView ivAnswerPhoto = view.findViewById(R.id.ivMatchPic);
        ImageView ivPlayButton = view.findViewById(R.id.ivPlayButton);
        FrameLayout imageContainer = view.findViewById(R.id.imageContainer);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // Shown while Glide loads, and kept when there is no path.
        ivAnswerPhoto.setImageResource(R.drawable.user_tile_placeholder);


        // A null path is treated as still pending: the spinner shows and the play overlay stays
        // hidden.
        if (answer.getChallengePhotoPath() != null) {

            progressBar.setVisibility(View.GONE);

            // Non-picture answers get a play button overlay
            if(!answer.getPict()){
                ivPlayButton.setVisibility(View.VISIBLE);

            } else{
                ivPlayButton.setVisibility(View.GONE);

            }

            // Glide is tied to the context's lifecycle. centerCrop fills the tile and crossFade
            // fades the image in over the placeholder.
            Glide.with(context)
                    .load(answer.getChallengePhotoPath())
                    .centerCrop()
                    .crossFade()
                    .into(ivAnswerPhoto);
        }
            else{
            progressBar.setVisibility(View.VISIBLE);
            ivPlayButton.setVisibility(View.GONE);

        }

        // The whole container takes the click, not just the image. It fires even while the answer
        // is still pending.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(answer);
                }
            }
        });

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
        View view = layoutInflater.inflate(R.layout.pager_item_others_answers, container, false);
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
