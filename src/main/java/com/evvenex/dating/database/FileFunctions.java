/*
 * Wraps the app's S3 storage and a few server lookups. Every S3 operation first calls
 * get_s3_client, which reuses the Cognito credentials provider cached on the AppVar application
 * object. It asks the server for a new identity ("get_awsid") when none is cached or the stored
 * expiry is less than 20 seconds away. The save, load and image-URL methods call S3 on the calling
 * thread, while playS3video runs its lookup in an AsyncTask and then waits for it. Twitter key and
 * secret are cached on AppVar the same way and fetched when empty.
 */
package com.evvenex.dating.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.evvenex.dating.AppVar;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileFunctions {
    /**
     * Uploads the phone file at filename_phone to key filename_s3. It returns true only when
     * putObject completes; with no client, or on any AmazonClientException (which includes service
     * errors), it returns false.
     */
    public static boolean saveS3_direct(final Context context, String filename_s3, String filename_phone){
        boolean result = false;
        AmazonS3Client s3;
        if ((s3 = get_s3_client(context)) != null) {
            File file = new File(filename_phone);
            PutObjectRequest por = new PutObjectRequest(AppVar.get_s3_bucket(), filename_s3, file);
            try {
                s3.putObject(por);
                result = true;
            } catch (AmazonClientException ignored) {}
        }
        return result;
    }
    /**
     * Downloads key filename_s3 into the file at filename_phone, with the same true/false rule as
     * saveS3_direct.
     */
    public static boolean loadS3_direct(Context context, String filename_s3, String filename_phone) {
        boolean result = false;
        AmazonS3Client s3;
        if ((s3 = get_s3_client(context)) != null) {
            GetObjectRequest gor = new GetObjectRequest(AppVar.get_s3_bucket(), filename_s3);
            File output = new  File(filename_phone);
            try {
                s3.getObject(gor, output);
                result = true;
            } catch (AmazonClientException ignored) {}
        }
        return result;
    }

    /**
     * Builds a GET URL for the key, signed to expire one hour after the device's current time, or
     * returns null when no client can be made.
     */
    public static String getS3ImageUrl(Context context, String filename_s3) {
        String imageURL;
        java.util.Date expiration;
        long msec;
        GeneratePresignedUrlRequest generatePresignedUrlRequest;
        AmazonS3Client s3;
        if ((s3 = get_s3_client(context)) == null)
            imageURL = null;
        else {
            expiration = new java.util.Date();
            msec = expiration.getTime() + 3600000;
            expiration.setTime(msec);   // Add 1 hour.
            generatePresignedUrlRequest = new GeneratePresignedUrlRequest(AppVar.get_s3_bucket(), filename_s3);
            generatePresignedUrlRequest.setMethod(HttpMethod.GET);
            generatePresignedUrlRequest.setExpiration(expiration);
            imageURL = s3.generatePresignedUrl(generatePresignedUrlRequest).toString();
        }
        return imageURL;
   }

    // ---------------------------------------------------------------------------------------------
// get video url from S3 server to be used in activity/service to play video
    public static Uri playS3video(Context context, String videoUrl) {
        // Blocks until GetVideoURL finishes. It returns null when no client can be made, signing
        // fails, or the wait is interrupted or fails.
        URL streamUrl;
        Uri urlUri;
        GetVideoURL gvurl = new GetVideoURL(context);
        String [] param = new String[1];
        // add key location as parameter
        param[0] = videoUrl;
        try {
            // get() waits for doInBackground's result; a null URL maps to a null Uri.
            streamUrl = gvurl.execute(param).get();
            urlUri = streamUrl == null ? null : Uri.parse(streamUrl.toString());
        } catch (InterruptedException | ExecutionException exception) {
            urlUri = null;
        }
        return urlUri;
    }

    // ---------------------------------------------------------------------------------------------
    // get video url from S3 server
    @SuppressLint("StaticFieldLeak")
    private static class GetVideoURL extends AsyncTask<String, Integer, URL> {

        /**
         * Kept so the background thread can build the S3 client.
         */
        private Context context;

        private GetVideoURL(Context context) {
            this.context = context;
        }
        @Override
        protected URL doInBackground(String... params) {

            URL url = null;
            AmazonS3Client s3;
            if  ((s3 = get_s3_client(context)) != null) {
                // Unlike getS3ImageUrl, no method or expiration is set on this request, so the
                // SDK's defaults apply.
                GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(AppVar.get_s3_bucket(), params[0]);
                try {
                    url = s3.generatePresignedUrl(request);
                } catch (AmazonClientException ignored) {}
            }
            return url;
        }
    }

    public static AmazonS3Client get_s3_client(Context context)  {
        AppVar appState = (AppVar) context.getApplicationContext();
        List<Pair<String,String>> params = new ArrayList<>();
        CognitoCachingCredentialsProvider credentialsProvider = appState.get_aws_connect();
        // A refresh happens when no provider is cached or its expiry is under 20,000 ms away,
        // including when it has already passed: an expiry at now + 15,000 ms triggers one.
        if (credentialsProvider == null || appState.get_aws_exp() - System.currentTimeMillis() < 20000) { // 20 sec
            // The request carries an empty id parameter.
            params.add(new Pair<>("id", ""));
            JSONObject json = ServerRequest.getJSONFromUrl(context, "get_awsid", params);
            if (json != null)
                try {
                    // A non-zero "res" keeps the cached provider and moves its expiry to now +
                    // 3,540,000 ms, 59 minutes.
                    if (json.getInt("res") != 0) {   // if keep existing session
                        int exp = 60 * 60 * 1000 - 60 * 1000;   // 1 hr - 1 minute
                        appState.set_aws_exp(System.currentTimeMillis() + exp);
                        return new AmazonS3Client(credentialsProvider);
                    }
                    // Otherwise the reply supplies the identity pool id ("id"), the region name
                    // ("reg") and a lifetime in ms ("time").
                    credentialsProvider = new CognitoCachingCredentialsProvider(context, json.getString("id"), Regions.fromName(json.getString("reg")));
                    try {
                        // The identity is resolved here, so a failure returns null before the new
                        // provider is cached.
                        credentialsProvider.getIdentityId();
                    } catch (Exception e) {
                        return null;
                    }
                    appState.set_aws_connect(credentialsProvider);
                    // Expiry is the current time plus the server's "time" value.
                    appState.set_aws_exp(System.currentTimeMillis() + json.getInt("time"));
                } catch (JSONException e) {
                    // A missing or mistyped key in the reply gives no client.
                    return null;
                }
        }
        // A null JSON reply falls through to here without refreshing anything; with no provider
        // cached there is no client.
        return credentialsProvider == null ? null : new AmazonS3Client(credentialsProvider);
    }

    /**
     * Stores the key and secret only when the "get_twitter" reply has res 0; any other reply
     * leaves the cached values as they were.
     */
    static private void get_twitter_keys(Context context) {
        AppVar appState = (AppVar) context.getApplicationContext();
        List<Pair<String, String >> params = new ArrayList<>();
        JSONObject json = ServerRequest.getJSON(context, "get_twitter", params);
        params.clear();
        if (json != null) {
            try {
                if (json.getInt("res") == 0) {
                    appState.set_twitter_key(json.getString("twitterkey"));
                    appState.set_twitter_secret(json.getString("twittersec"));
                }
            } catch (JSONException ignored) {}
        }
    }
    /**
     * Returns the cached key, fetching both values first if it is null or empty; the result can
     * still be null or empty if that fetch fails, and the next call fetches again.
     */
    static public String twitter_key(Context context) {
        AppVar appState = (AppVar) context.getApplicationContext();
        String key = appState.get_twitter_key();
        if (key == null || key.isEmpty()) {
            get_twitter_keys(context);
        }
        return appState.get_twitter_key();
    }
    /**
     * Same as twitter_key for the secret; one fetch fills both values.
     */
    static public String twitter_secret(Context context) {
        AppVar appState = (AppVar) context.getApplicationContext();
        String sec = appState.get_twitter_secret();
        if (sec == null || sec.isEmpty()) {
            get_twitter_keys(context);
        }
        return appState.get_twitter_secret();
    }
    // ---------------------------------------------------------------------------------------------
    // Delete old files (recursive)
    static public void DeleteRecursively(File fileOrDirectory) {
        // Children are deleted first, because File.delete removes a directory only when it is
        // empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursively(child);
            }
        }
        // The delete result is not checked, so a file that cannot be deleted is left in place
        // without notice.
        fileOrDirectory.delete();
    }

    // ---------------------------------------------------------------------------------------------
    // set help history flag on (and send to server)
    @SuppressLint("StaticFieldLeak")
    public static class set_help extends AsyncTask<String, Void, Void> {
        /**
         * Used on the background thread for preferences and the server request.
         */
        private Context context;

        @SuppressWarnings("WeakerAccess")
        public set_help(Context context) {
            this.context = context;
        }
        @Override
        public Void doInBackground(String... par) {
            // par[0] names the help flag; it is stored as true under that key in "AppPref", and
            // apply writes it asynchronously.
            SharedPreferences appPrefs = context.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.putBoolean(par[0], true).apply();
            List<Pair <String,String>> params = new ArrayList<>();
            // Sends the stored user id (empty if none) and the flag name; the server's reply is
            // not used.
            params.add(new Pair<>("id", appPrefs.getString("id", "")));
            params.add(new Pair<>("help", par[0]));
            ServerRequest.getJSONFromUrl(context, "set_help", params);
            params.clear();
            return null;
        }
    }
}
