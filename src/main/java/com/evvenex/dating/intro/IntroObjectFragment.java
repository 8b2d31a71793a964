/*
 * Shows one intro page image. onCreateView builds a path from the "url" prefix, the 1-based page
 * number in "object" and ".jpg", then hands the path to a background task. The task reads the
 * image from app assets when the path starts with "intro" and otherwise from the network, decoding
 * it at half size on dense screens. Back on the UI thread it puts the image in the view, or a
 * bundled default picture on any failure. The view is held weakly so the task does not keep a
 * destroyed page alive.
 */
package com.evvenex.dating.intro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenex.dating.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

// Instances of this class are fragments representing a single
// object in our collection.
public class IntroObjectFragment extends Fragment {
    public static final String ARG_OBJECT = "object";
    public static final String ARG_URL = "url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_cont, container, false);
        Bundle args = getArguments();
        // Example: the prefix "intro/page" with object 2 gives "intro/page2.jpg".
        String page = Integer.toString(args.getInt(ARG_OBJECT));
        ImageView introView = rootView.findViewById(R.id.introView);
        new DownloadImageTask(introView).execute( args.getString(ARG_URL) + page + ".jpg");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageView> imageView;

        public DownloadImageTask(ImageView imageView) {
             this.imageView = new WeakReference<ImageView>(imageView);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;

            // System display metrics are used, so density is that of the device screen rather than
            // of any app-level configuration.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

            try {
                InputStream in;
                // The first five characters decide the source. "intro/page2.jpg" is opened from
                // assets, while anything else, such as an http URL, is opened as a URL stream.
                if (urldisplay.substring(0, 5).equals("intro")) {
                    // from assets
                    in = getActivity().getAssets().open(urldisplay);
                } else {
                    in = new URL(urldisplay).openStream();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves both width and height. On screens with density 2 or more,
                // a 1080x1920 image decodes as 540x960 and uses a quarter of the memory.
                options.inSampleSize = (dm.density >= 2) ? 2 : 1;

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

            } catch (Exception e) {
                // Any error, from a missing asset to a network or decode failure, leaves bitmap
                // null, and onPostExecute turns that into the default picture.
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (imageView != null) {
                // get() returns null once the ImageView has been garbage collected, for example
                // after the page was destroyed, and then the result is dropped.
                ImageView iv = imageView.get();
                if (iv != null) {
                    if (result != null) {
                        iv.setImageBitmap(result);
                    } else {
                        iv.setImageResource(R.drawable.intro_picture_1);
                    }
                }
            }
        }
    }


}
