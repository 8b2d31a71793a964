/*
 * Saves a login reply to local storage in the background and then announces the outcome.
 * StoreResults takes one JSONObject, copies the profile fields into the AppPref preferences and
 * downloads the profile picture into the files directory. Back on the main thread it posts an
 * AsyncJSONRequestEvent on MyBus carrying the same JSON and "0" for success or "1" for failure.
 */
package com.evvenex.dating.help;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evvenex.dating.database.FileFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResults extends Application {
    public static class StoreResults extends AsyncTask<JSONObject, Void, String> {

        private Context mContext;
        /**
         * Set in doInBackground and read in onPostExecute, so the event carries the input JSON
         * even when storing failed.
         */
        @SuppressLint("CommitPrefEdits")

        private JSONObject result;

        public StoreResults(Context context) {
            mContext = context;
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        protected String doInBackground(JSONObject... params) {
            String res = "0";
            // Only the first argument is used, so execute must be given at least one JSONObject.
            result = params[0];
            // Save user data
            try {
                SharedPreferences prefs = mContext.getSharedPreferences("AppPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // A required key that is missing or of the wrong type throws straight to the outer
                // catch; fields committed before that point stay stored.
                String user_id = result.getString("id");
                editor.putString("id", user_id).commit();
                editor.putString("email", result.getString("email")).commit();
                editor.putString("firstname", result.getString("firstname")).commit();
                editor.putString("lastname", result.getString("lastname")).commit();
                editor.putString("sname", result.getString("sname")).commit();
                editor.putInt("gender", result.getInt("gender")).commit();
                editor.putInt("marital", result.getInt("marital")).commit();
                editor.putInt("height", result.getInt("height")).commit();
                editor.putString("dob", result.getString("dob")).commit();
                editor.putString("phone", result.getString("phone")).commit();
                editor.putString("prof", result.getString("prof")).commit();
                editor.putString("city", result.getString("city")).commit();
                editor.putString("state", result.getString("state")).commit();
                editor.putString("country", result.getString("country")).commit();
                editor.putInt("minage", result.getInt("minage")).commit();
                editor.putInt("maxage", result.getInt("maxage")).commit();
                editor.putInt("partner", result.getInt("partner")).commit();
                editor.putInt("privacy", result.getInt("privacy")).commit();
                editor.putString("like", result.getString("like")).commit();
                editor.putString("important", result.getString("important")).commit();
                editor.putString("dislike", result.getString("dislike")).commit();
                String file_dir = Helpers.fileDir(mContext);
                String fname_mypic = file_dir + "/mypicture.jpg";
                String fname_chpic = file_dir + "/chpicture.jpg";
                // The picture is fetched from the user id's folder as mypicture.jpg into the local
                // files directory; chpic only records a local path, and nothing is written to that
                // file here.
                String s3name = user_id + "/mypicture.jpg";
                editor.putString("chpic", fname_chpic).commit();
                int pic = result.getInt("pic");
                // The server's pic value is kept only when the download succeeds; otherwise 0 is
                // stored.
                if (!FileFunctions.loadS3_direct(mContext, s3name, fname_mypic)) pic = 0;
                editor.putInt("pic", pic).commit();
                // Score fields may be missing; default them to 0
                try {
                    // If any of these three fails, all three are reset to 0, overwriting values
                    // already stored from this reply.
                    editor.putInt("score", result.getInt("score")).commit();
                    editor.putInt("sstat", result.getInt("sstat")).commit();
                    editor.putInt("sdays", result.getInt("sdays")).commit();
                } catch (JSONException e) {
                    editor.putInt("score", 0).commit();
                    editor.putInt("sstat", 0).commit();
                    editor.putInt("sdays", 0).commit();
                }
                editor.putBoolean("help012", result.getBoolean("help012")).commit();
                editor.putBoolean("help030", result.getBoolean("help030")).commit();
                editor.putBoolean("help060", result.getBoolean("help060")).commit();
            } catch (Exception e) {
                // Any exception in the block, the download included, turns the result into "1".
                res = "1";
            }

            return res;
        }

        /**
         * Runs on the main thread after doInBackground, so subscribers get the event there.
         */
        @Override
        protected void onPostExecute(String res) {
            // Post result to event handler
            MyBus.getInstance().post(new AsyncJSONRequestEvent(result, res));
        }
    }
}
