/*
 * Replaces an adapter's contents with the given list by clearing it, then adding each item in
 * order.
 */
package com.evvenex.dating.manage;

import java.util.ArrayList;

public class ManageDirHelper {

    public void update (ManageAdapterDir adapter, ArrayList<ManageObjectDir> array) {

        adapter.clear();
        for (ManageObjectDir object : array) {
            adapter.add(object);
        }

    }

}
