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
     * The "who" value from the chat file is stored as itemWho.
     */
    public ChatObjectText(int who, String when, String msg) {
        itemText = msg;
        itemDate = when;
        itemWho = who;
    }

    public String itemText;
    public String itemDate;
    public int itemWho;
}
