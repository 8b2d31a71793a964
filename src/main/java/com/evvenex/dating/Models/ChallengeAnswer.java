/*
 * Holds one challenge answer record as Gson reads it from JSON, with plain getters and setters and
 * no logic of its own. Each annotated field is filled from the key named in its SerializedName
 * tag. townName, imagePath and challengePhotoPath carry no Expose tag, so a Gson instance that
 * excludes unexposed fields skips them, and they are then set only through their setters.
 */
package com.evvenex.dating.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChallengeAnswer implements Serializable{
    /**
     * Read from the JSON key "id", while the separate _id field below takes "_id"; the two keys
     * fill different fields.
     */
    @SerializedName("id")
    @Expose
    private String userID;

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("chal")
    @Expose
    private String chal;
    @SerializedName("note")
    @Expose
    private String note;
    /**
     * Boolean, Integer and Double are boxed, so each stays null when its key is absent from the
     * JSON; callers that unbox them must check for null first.
     */
    @SerializedName("pict")
    @Expose
    private Boolean pict;

    @SerializedName("tdate")
    @Expose
    private String tdate;
    @SerializedName("views")
    @Expose
    private Integer views;
    @SerializedName("sname")
    @Expose
    private String sname;
    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("lon")
    @Expose
    private Double lon;
    @SerializedName("online")
    @Expose
    private Boolean online;

    /**
     * Has no SerializedName, so any Gson instance that does read it uses the key "townName" as
     * written.
     */
    private String townName;

    private String imagePath;
    private String challengePhotoPath;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getChal() {
        return chal;
    }

    public void setChal(String chal) {
        this.chal = chal;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * May return null rather than false when "pict" was missing from the JSON.
     */
    public Boolean getPict() {
        return pict;
    }

    public void setPict(Boolean pict) {
        this.pict = pict;
    }


    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getChallengePhotoPath() {
        return challengePhotoPath;
    }

    public void setChallengePhotoPath(String challengePhotoPath) {
        this.challengePhotoPath = challengePhotoPath;
    }
}
