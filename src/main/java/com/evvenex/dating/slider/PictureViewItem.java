/*
 * Slider cell built in code, with a square picture centred at the top, a one-line name below it,
 * and an optional translucent play icon over the picture. The picture comes from a file passed
 * through MyBitmap.roundedBitmap, or from a gender avatar when the file cannot be decoded.
 */
package com.evvenex.dating.slider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.dating.R;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.Helpers;

public class PictureViewItem extends RelativeLayout {
    /**
     * These ids are set by hand so that RelativeLayout.BELOW can refer to the image.
     */
    @IdRes
    int IMAGE = 100;
    @IdRes
    int TITLE = 110;
    @IdRes
    int PLAY = 150;

    public PictureViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureViewItem(Context context, String filename, String text, int w, int h, boolean play, int gender, boolean online) {
        super(context);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int spacing = (int) (10 * dm.density);
        // The picture is a square of side h minus 10 dp; at density 2 with h 200, it is 200-20 =
        // 180 px on each side, whatever the layout size.
        PictureScaleView imageView = new PictureScaleView(context, h - spacing, h - spacing);
        imageView.setId(IMAGE);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // decodeFile returns null for a missing or undecodable file, which selects an avatar:
        // gender 0 gives avatar_m, 1 gives avatar_f, and any other value gives ch_load.
        Bitmap bm = BitmapFactory.decodeFile(filename);
        if (bm != null) {
            imageView.setImageBitmap(MyBitmap.roundedBitmap(bm, 0));
            bm.recycle();
        } else {
            switch (gender) {
                case 0:
                    imageView.setImageResource(R.drawable.avatar_m);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.avatar_f);
                    break;
                default:
                    imageView.setImageResource(R.drawable.ch_load);
                    break;
            }
        }
        PictureUtils.AddView(this, imageView, w, h, new int[][]{{RelativeLayout.CENTER_HORIZONTAL}}, -1, -1, spacing / 2);
        TextView tv = new TextView(context);
        tv.setText(Helpers.ShortText(text, 20));
        tv.setTextColor(ContextCompat.getColor(context, online ? R.color.online_color : R.color.text));
        // The pixel dimension is divided by density so that it can be set in dp and still come out
        // at its own size.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimensionPixelSize(R.dimen.chal_subtitle_size) / dm.density);
        tv.setMaxLines(1);
        tv.setMaxWidth((int) (w * 0.9f));
        tv.setId(TITLE);
        // The title's top margin of 10 is in raw pixels, not dp.
        PictureUtils.AddView(this, tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[][]{{RelativeLayout.BELOW, IMAGE}, {RelativeLayout.CENTER_HORIZONTAL}}, -1, -1, 10);
        int playicon_size = h / 2;
        if (play) {
            ImageView iv_play = new ImageView(context);
            iv_play.setId(PLAY);
            iv_play.setAlpha(0.5f);
            iv_play.setImageResource(R.drawable.start_selector);
            // A top margin of h/4 plus half the icon, which is also h/4, puts the icon's centre at
            // h/2, matching the picture's centre; with h 200, 50+50 = 10+90 = 100.
            PictureUtils.AddView(this, iv_play, playicon_size, playicon_size, new int[][]{{RelativeLayout.CENTER_HORIZONTAL}}, -1, -1, playicon_size / 2);
        }

    }

}
