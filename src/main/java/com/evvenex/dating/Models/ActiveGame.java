package com.evvenex.dating.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "get_active_games" and "get_invites" replies: the other player of a game or
 * request. townName and imagePath are filled locally, by geocoding and by the picture download.
 * The ints and the online flag are primitives, so they go into intents as int and boolean extras.
 */
public class ActiveGame {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("sname")
    @Expose
    private String sname;
    @SerializedName("gender")
    @Expose
    private int gender;
    @SerializedName("truthordare")
    @Expose
    private int truthordare;
    @SerializedName("smstate")
    @Expose
    private int smstate;
    @SerializedName("online")
    @Expose
    private boolean online;
    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("lon")
    @Expose
    private Double lon;

    private String townName;

    private String imagePath;

    public String getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public int getGender() {
        return gender;
    }

    public int getTruthordare() {
        return truthordare;
    }

    public int getSmstate() {
        return smstate;
    }

    public boolean getOnline() {
        return online;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
