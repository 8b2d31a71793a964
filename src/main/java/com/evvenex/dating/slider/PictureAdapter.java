/*
 * List adapter that shows each PictureItem as a PictureViewItem, sized by the maximum width and
 * height given at construction.
 */
package com.evvenex.dating.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PictureAdapter extends BaseAdapter {
    private Context context;
    private List<PictureItem> pictures;
    int max_width, max_height;

    public PictureAdapter(Context c, List<PictureItem> pictureList, int image_max_w, int image_max_h) {
        context = c;
        pictures = pictureList;
        max_width = image_max_w;
        max_height = image_max_h;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end wrap around: with 5 pictures, position 7 gives index 2, and an
        // empty list gives null.
        if(pictures.size() == 0)
            return null;
        if(position >= pictures.size())
            position = position % (pictures.size());
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id wraps the same way as getItem, and an empty list gives 0.
        return (pictures.size() == 0) ? 0 : ((position >= pictures.size()) ? (position % (pictures.size())) : position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused. An empty list returns
        // null. Positions past the end are clamped rather than wrapped, so with 5 pictures,
        // position 7 shows index 4.
        PictureViewItem item = null;
        if (pictures.size() > 0) {
            if (position >= pictures.size())
                position = pictures.size() - 1;
            item = new PictureViewItem(context, pictures.get(position).getImgPath(), pictures.get(position).getName(), max_width, max_height, pictures.get(position).getPlay(), pictures.get(position).getGender(), pictures.get(position).getOnline());
        }
        return item;
    }
}
