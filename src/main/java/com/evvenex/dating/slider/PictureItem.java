/*
 * Holder for one slider entry, read by PictureAdapter to build a PictureViewItem.
 */
package com.evvenex.dating.slider;

public class PictureItem {
    String path, name;
    boolean play;
    /**
     * PictureViewItem maps 0 to avatar_m and 1 to avatar_f; play adds an icon and online colours
     * the title.
     */
    int gender;
    boolean online;

    public PictureItem(String path, String name, boolean play, int gender, boolean online) {
        this.path = path;
        this.name = name;
        this.play = play;
        this.gender = gender;
        this.online = online;
    }

    public String getImgPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public boolean getPlay() {
        return this.play;
    }

    public int getGender() {
        return this.gender;
    }

    public boolean getOnline() {
        return this.online;
    }

}
