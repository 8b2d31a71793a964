package com.evvenex.dating.chat;

/*
 * ----------------------------------------------
 *
 *    Contacts text messages for Chat
 *            Play To Date Project
 *
 * ----------------------------------------------
 */

public class ChatObjectText {

    /**
     * The "who" value from the chat file is stored as itemPos.
     */
    public ChatObjectText(int who, String when, String msg) {
        itemText = msg;
        itemDate = when;
        itemPos = who;
    }

    public String itemText;
    public String itemDate;
    public int itemPos;
}
