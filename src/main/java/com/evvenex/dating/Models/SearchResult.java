package com.evvenex.dating.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user found by "find_alias". imagePath is the local copy of the user's picture, set once it
 * is downloaded.
 */
public class SearchResult {

    @SerializedName("contactid")
    @Expose
    private String contactid;
    @SerializedName("sname")
    @Expose
    private String sname;

    private String imagePath;

    public String getContactid() {
        return contactid;
    }

    public String getSname() {
        return sname;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
