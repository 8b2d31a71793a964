/*
 * A background job that finds the profile picture for each search result and records its local
 * path on that result. The picture stored under the app's file directory is used when it decodes,
 * and otherwise it is downloaded from S3 to the same path. A SearchImageLoadedEvent with the path
 * and contact id is posted for each picture found. This job posts no completion event; listeners
 * get only the per-result events.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.SearchImageLoadedEvent;
import com.evvenex.dating.Models.SearchResult;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadSearchResultImageJob extends Job {
    public static final int PRIORITY = 1;
    /**
     * A new list holding the caller's SearchResult objects, so the paths set here also change
     * those same objects.
     */
    List<SearchResult> searchResults = new ArrayList<>();

    public LoadSearchResultImageJob(Activity activity, List<SearchResult> results) {
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        searchResults.addAll(results);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String mainFileDir = Helpers.fileDir(getApplicationContext());
        for (int i = 0; i < searchResults.size(); i++) {
            // Cancellation is checked once per result; a download already in progress still
            // finishes.
            if (!isCancelled()) {
                // For contact id "42" the local path is "<fileDir>/42/mypicture.jpg" and the S3
                // key is "42/mypicture.jpg".
                String pictureName = mainFileDir + "/" + searchResults.get(i).getContactid()+"/mypicture.jpg";
                String awsPictureName = searchResults.get(i).getContactid() + "/mypicture.jpg";
                File folder = new File(mainFileDir);
                File imgFile = new File(pictureName);
                // A stored file that does not decode is treated as missing and downloaded again.
                if (imgFile.exists() && BitmapFactory.decodeFile(pictureName) != null) {
                    searchResults.get(i).setImagePath(pictureName);
                    // The event carries the contact id so that a listener can match it to the
                    // right row.
                    MyBus.getInstance().post(new SearchImageLoadedEvent(pictureName,searchResults.get(i).getContactid())); // single list update
                } else {
                    if (!folder.exists()) {
                        folder.mkdirs();  //make folder plus parent folders
                    }
                    if (folder.exists()) {
                        if (FileFunctions.loadS3_direct(getApplicationContext(), awsPictureName, pictureName)) {
                            searchResults.get(i).setImagePath(pictureName);
                            MyBus.getInstance().post(new SearchImageLoadedEvent(pictureName,searchResults.get(i).getContactid())); // single list update
                        }  else {
                            if (imgFile.exists())
                                imgFile.delete();
                        }

                    }
                }
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any exception from onRun leads to a retry with exponential backoff that starts at 1000
        // ms and grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


}
