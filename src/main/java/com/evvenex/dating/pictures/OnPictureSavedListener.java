/*
 * Callback that receives the absolute path of a saved picture file.
 */
package com.evvenex.dating.pictures;

public interface OnPictureSavedListener {
    public void onPictureSaved(String path);
}
