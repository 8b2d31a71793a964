/*
 * Bundles a match, its id and the ImageView that shows it into one mutable holder.
 */
package com.evvenex.dating.Models.Matches;

import android.widget.ImageView;

public class SpinTile {
    private String matchID;
    private Match match;
    private ImageView imageView;

    /**
     * Stores the three references as given; each setter later replaces one of them without
     * checking it against the other two.
     */
    public SpinTile(String matchID, Match match, ImageView imageView) {
        this.matchID = matchID;
        this.match = match;
        this.imageView = imageView;
    }

    public String getMatchID() {
        return matchID;
    }

    public void setMatchID(String matchID) {
        this.matchID = matchID;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
