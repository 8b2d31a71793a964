package com.evvenex.dating.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Builds a new PictureViewItem for every call; convertView is not reused.
 */
public class PictureAdapter extends BaseAdapter {
    private Context context;
    private List<PictureItem> doc;
    int max_width, max_height;

    public PictureAdapter(Context c, List<PictureItem> docuList, int image_max_w, int image_max_h) {
        context = c;
        doc = docuList;
        max_width = image_max_w;
        max_height = image_max_h;
    }

    @Override
    public int getCount() {
        return doc.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end wrap. Example: with 3 items, position 7 gives item 1.
        if(doc.size() == 0)
            return null;
        if(position >= doc.size())
            position = position % (doc.size());
        return doc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (doc.size() == 0) ? 0 : ((position >= doc.size()) ? (position % (doc.size())) : position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewItem ll = null;
        if (doc.size() > 0) {
            // Here an out-of-range position shows the last item instead of wrapping, and an empty
            // list returns a null view.
            if (position >= doc.size())
                position = doc.size() - 1;
            ll = new PictureViewItem(context, doc.get(position).getImgPath(), doc.get(position).getDocText(), max_width, max_height, doc.get(position).getPlay(), doc.get(position).getGender(), doc.get(position).getOnline());
        }
        return ll;
    }
}
