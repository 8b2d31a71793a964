/*
 * Replaces an adapter's items by clearing it, then adding each given object in order.
 */
package com.evvenex.dating.chat;

import java.util.ArrayList;

public class ChatDirHelper {
    public void update(ChatAdapterDir arrayAdapter, ArrayList<ChatObjectDir> listOfObjects) {
        arrayAdapter.clear();

        for (ChatObjectDir object : listOfObjects) {
            arrayAdapter.add(object);
        }
    }
}
