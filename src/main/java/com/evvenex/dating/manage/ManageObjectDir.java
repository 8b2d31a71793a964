/*
 * Plain data holder for one row of the managed profile list, set only by its constructor and read
 * by ManageAdapterDir.
 */
package com.evvenex.dating.manage;

public class ManageObjectDir {

    public String itemId;
    /**
     * File path that ManageAdapterDir decodes; if decoding fails, a gender avatar is shown
     * instead.
     */
    public String itemPicture;
    public String itemName;
    public String itemCity;
    /**
     * Tenths of a kilometre; a negative value shows no distance.
     */
    public int itemDistance;
    public String itemDescription;
    /**
     * Value 2 shows the row as blocked; every other value shows it normally.
     */
    public int itemBlocked;
    public boolean itemChat;
    public int itemDatingstate;
    public boolean showDelete;
    /**
     * 0 selects the avatar_m fallback; any other value selects avatar_f.
     */
    public int itemGender;
    public boolean itemOnline;

    public ManageObjectDir( String id, String pic, String name,
                            String city, int distance,
                            String description, int blocked, boolean chat, int datingstate,
                            boolean showDelete, int gender, boolean online) {
        this.itemId          = id;
        this.itemPicture     = pic;
        this.itemName        = name;
        this.itemCity        = city;
        this.itemDistance    = distance;
        this.itemDescription = description;
        this.itemBlocked     = blocked;
        this.itemChat        = chat;
        this.itemDatingstate = datingstate;
        this.showDelete      = showDelete;
        this.itemGender      = gender;
        this.itemOnline      = online;
    }
}
