package com.evvenex.dating.Models.Matches;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user object of a "get_players" entry. lat and lon arrive as strings. location is the
 * server's "city" when it sends one, or the town that geocoding finds. distance (km) and imagePath
 * are filled locally, and they travel in the parcel too.
 */
public class MatchedUser implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("sname")
    @Expose
    private String sname;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    @SerializedName("online")
    @Expose
    private boolean online;
    @SerializedName("city")
    @Expose
    private String location;

    private String distance;

    private String imagePath;

    protected MatchedUser(Parcel in) {
        id = in.readString();
        sname = in.readString();
        lat = in.readString();
        lon = in.readString();
        online = in.readByte() != 0;
        location = in.readString();
        distance = in.readString();
        imagePath = in.readString();
    }

    public static final Creator<MatchedUser> CREATOR = new Creator<MatchedUser>() {
        @Override
        public MatchedUser createFromParcel(Parcel in) {
            return new MatchedUser(in);
        }

        @Override
        public MatchedUser[] newArray(int size) {
            return new MatchedUser[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public boolean getOnline() {
        return online;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sname);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeString(location);
        dest.writeString(distance);
        dest.writeString(imagePath);
    }
}
