package com.evvenex.dating.Models.Matches;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "get_players" reply. It is Parcelable so that the list of matches can be
 * handed from one screen to the next in an intent.
 */
public class Match implements Parcelable {

    @SerializedName("user")
    @Expose
    private MatchedUser user;

    protected Match(Parcel in) {
        user = in.readParcelable(MatchedUser.class.getClassLoader());
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    public MatchedUser getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
    }
}
