/*
 * A background job that finds the profile picture of each matched user and records its local path
 * on that match's user. The picture stored under the app's file directory is used when it decodes,
 * and otherwise it is downloaded from S3 to that path. A MatchImageLoadedEvent is posted for each
 * picture found. When the loop ends, and if the job was not cancelled, an ImagesLoadCompleteEvent
 * is posted with the whole list of matches.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.ImagesLoadCompleteEvent;
import com.evvenex.dating.Events.MatchImageLoadedEvent;
import com.evvenex.dating.Models.Matches.Match;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.MyBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadMatchImageJob extends Job {
    public static final int PRIORITY = 1;
    /**
     * A new list holding the caller's Match objects; the image paths are set on their users, so
     * the caller's matches see them.
     */
    List<Match> existingMatches = new ArrayList<>();

    public LoadMatchImageJob(Activity activity, List<Match> matches) {
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        existingMatches.addAll(matches);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String mainFileDir = Helpers.fileDir(getApplicationContext());
        for (int i = 0; i < existingMatches.size(); i++) {
            // Cancellation is checked once per match; a cancelled job skips the remaining matches
            // and the completion event.
            if (!isCancelled()) {
                // For user id "42" the local path is "<fileDir>/42/mypicture.jpg" and the S3 key
                // is "42/mypicture.jpg".
                String pictureName = mainFileDir + "/" + existingMatches.get(i).getUser().getId()+"/mypicture.jpg";
                String awsPictureName = existingMatches.get(i).getUser().getId() + "/mypicture.jpg";
                File folder = new File(mainFileDir);
                File imgFile = new File(pictureName);
                // A stored file that does not decode counts as missing and is downloaded again.
                if (imgFile.exists() && BitmapFactory.decodeFile(pictureName) != null) {
                    existingMatches.get(i).getUser().setImagePath(pictureName);
                    MyBus.getInstance().post(new MatchImageLoadedEvent(pictureName,existingMatches.get(i).getUser().getId())); // single list update
                } else {
                    if (!folder.exists()) {
                        folder.mkdirs();  //make folder plus parent folders
                    }
                    if (folder.exists()) {
                        if (FileFunctions.loadS3_direct(getApplicationContext(), awsPictureName, pictureName)) {
                            existingMatches.get(i).getUser().setImagePath(pictureName);
                            MyBus.getInstance().post(new MatchImageLoadedEvent(pictureName,existingMatches.get(i).getUser().getId())); // single list update
                        }  else {
                            if (imgFile.exists())
                                imgFile.delete();
                        }

                    }
                }
            }
        }
        if (!isCancelled()) {
            // Sent after the per-picture events, with every match whether or not its picture was
            // found.
            MyBus.getInstance().post(new ImagesLoadCompleteEvent(existingMatches));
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
