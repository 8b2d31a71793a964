/*
 * A background job that finds a profile picture for each active game and records where it is
 * stored on the device. For each game it uses a picture already stored under the app's file
 * directory if that file decodes as a bitmap, and otherwise downloads it from S3 to that path.
 * After each picture is found it sets the path on the game and posts a MatchImageLoadedEvent on
 * MyBus. The job needs a network connection and is tagged with the local class name of the
 * activity that created it.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Models.ActiveGame;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadActiveGameImageJob extends Job {
    public static final int PRIORITY = 1;
    /**
     * A new list holding the caller's ActiveGame objects, so the image paths set here also change
     * those same objects.
     */
    List<ActiveGame> activeGames = new ArrayList<>();

    public LoadActiveGameImageJob(Activity activity, List<ActiveGame> games) {
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        // The job runs later on a background thread, so the games are copied into this job's own
        // list here.
        activeGames.addAll(games);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String mainFileDir = Helpers.fileDir(getApplicationContext());
        for (int i = 0; i < activeGames.size(); i++) {
            // Cancellation is checked once per game; a download already in progress still
            // finishes.
            if (!isCancelled()) {
                // For id "42" the local path is "<fileDir>/42/mypicture.jpg" and the S3 key is
                // "42/mypicture.jpg".
                String pictureName = mainFileDir + "/" + activeGames.get(i).getId()+"/mypicture.jpg";
                String awsPictureName = activeGames.get(i).getId() + "/mypicture.jpg";
                File folder = new File(mainFileDir);
                File imgFile = new File(pictureName);
                // A file that exists but does not decode is treated as missing and downloaded
                // again.
                if (imgFile.exists() && BitmapFactory.decodeFile(pictureName) != null) {
                    activeGames.get(i).setImagePath(pictureName);
                    MyBus.getInstance().post(new MatchImageLoadedEvent(pictureName,activeGames.get(i).getId())); // single list update
                } else {
                    if (!folder.exists()) {
                        folder.mkdirs();  //make folder plus parent folders
                    }
                    if (folder.exists()) {
                        if (FileFunctions.loadS3_direct(getApplicationContext(), awsPictureName, pictureName)) {
                            activeGames.get(i).setImagePath(pictureName);
                            MyBus.getInstance().post(new MatchImageLoadedEvent(pictureName,activeGames.get(i).getId())); // single list update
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
