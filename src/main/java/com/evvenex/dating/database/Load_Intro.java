/*
 * Picks which set of intro pages to show and how many there are, then hands both to a listener on
 * the UI thread. doInBackground asks the server how many pages it holds for the device's locale
 * variant, for its language and for English. When a server count is zero, it counts bundled asset
 * pages instead. The chosen location is stored in intro_url, which getLocalIntro also writes. When
 * update is true, the "/update" page set is used instead of "/page".
 */
package com.evvenex.dating.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Pair;

import com.evvenex.dating.help.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Load_Intro extends AsyncTask<Void, Void, Integer> {
    public interface OnLoadIntroFinishListener { void OnLoadIntroFinish(int files, String intro_url); }
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String intro_url;
    private boolean update;
    private OnLoadIntroFinishListener listener;

    public Load_Intro(Context context, boolean update, OnLoadIntroFinishListener listener) {
        this.context = context;
        this.update = update;
        this.listener = listener;
    }

    @Override
    public Integer doInBackground(Void... par) {
        String language = Locale.getDefault().getLanguage();
        String variant = Locale.getDefault().toString();
        String whichPage = update ? "/update" : "/page";
        // All counts stay zero when the device is offline, when the request fails, or when the
        // server answers with a non-zero res; the search then moves on to the bundled assets.
        int pages_s3_var = 0, pages_s3_lan = 0, pages_s3_en = 0;
        String pages_s3_ext = "";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("var", variant));
        params.add(new Pair<>("lan", language));
        params.add(new Pair<>("typ", whichPage));
        params.add(new Pair<>("ext", Helpers.intro_extension()));
        JSONObject json = ServerRequest.getJSONFromUrl(context, "get_s3int", params);
        params.clear();
        if (json != null) {
            try {
                if (json.getInt("res") == 0) {
                    pages_s3_var = json.getInt("var");
                    pages_s3_lan = json.getInt("lan");
                    pages_s3_en = json.getInt("en");
                    pages_s3_ext = json.getString("ext");
                }
            } catch (JSONException ignored) {
            }
        }
        // Try server variant, server language, local variant, server English, local English
        int pageCount = pages_s3_var;
        intro_url = "http://intro-pages.example/" + variant + whichPage + pages_s3_ext;
        // Each step runs only while no pages have been found, so the first non-zero count wins.
        // For example, with var 0 and lan 4, four pages at the language URL are used. If every
        // source gives zero, the result is 0 with the local English path.
        if (pageCount == 0) { pageCount = pages_s3_lan; intro_url = "http://intro-pages.example/" + language + whichPage + pages_s3_ext; }
        if (pageCount == 0) { pageCount = getLocalIntro(variant, update); intro_url = "intro/" + variant + whichPage; }
        if (pageCount == 0) { pageCount = pages_s3_en; intro_url = "http://intro-pages.example/en" + whichPage + pages_s3_ext; }
        if (pageCount == 0) { pageCount = getLocalIntro("en", update); intro_url = "intro/en" + whichPage; }
        return pageCount;
    }

    @Override
    public void onPostExecute(Integer result) {
        if (listener != null) { listener.OnLoadIntroFinish(result, intro_url); }
    }

    private int getLocalIntro(String language, boolean update) {
        String whichPage = update ? "/update" : "/page";
        int pageCount = 0;
        intro_url = "file:///android_asset/intro/" + language + whichPage;
        AssetManager assetManager = context.getAssets();
        // Keep reading pages until we can't
        for (int i=0; i < 20; ++i) {
            InputStream is;
            // Pages are numbered from 1, so the loop counts consecutive files such as
            // intro/en/page1.jpg and intro/en/page2.jpg. It stops at the first missing file or
            // after 20; with pages 1 to 3 present it returns 3.
            String filename = "intro/" + language + whichPage + Integer.toString(pageCount+1) + ".jpg";
            try { is = assetManager.open(filename); is.close(); pageCount+=1; }
            catch( IOException e ) { break; }
        }
        return pageCount;
    }
}
