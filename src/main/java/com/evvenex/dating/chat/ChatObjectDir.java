/*
 * Holds one contact's entry for the chat contacts list as public fields, all set at once by the
 * constructor and read directly by other code. It has no logic of its own.
 */
package com.evvenex.dating.chat;

/*
 * ----------------------------------------------
 *
 *    Contacts directory items for Chat
 *            Play To Date Project
 *
 * ----------------------------------------------
 */

public class ChatObjectDir {

    /**
     * Each argument is copied unchanged into the field of matching order. newChatMessages is a
     * count, while the three "new" flags are booleans.
     */
    public ChatObjectDir(String id, String picture, String name, String city,
                  String since, boolean newvideo, boolean newmsg, boolean newdate,
                  boolean online, int datingstate, int gender, int newChatMessages) {
        itemId = id;
        itemPicture = picture;
        itemName = name;
        itemCity = city;
        itemSince = since;
        itemNewvideo = newvideo;
        itemNewmsg = newmsg;
        itemNewdate = newdate;
        itemOnline = online;
        itemDatingstate = datingstate;
        itemGender = gender;
        this.newChatMessages = newChatMessages;
    }

    public String itemId;
    public String itemPicture;
    public String itemName;
    public String itemCity;
    public String itemSince;
    public boolean itemNewvideo;
    public boolean itemNewmsg;
    public boolean itemNewdate;
    public boolean itemOnline;
    public int itemDatingstate;
    public int itemGender;
    public int newChatMessages;
}
