/*
 * A background job that turns an S3 video file name into a playable URL and takes one frame from
 * it to use as a thumbnail. onRun asks FileFunctions.playS3video for the URL, opens it with
 * MediaMetadataRetriever and posts a VideoThumbnailLoadedEvent with the URL and the frame. Any
 * error is rethrown, which makes the job queue retry it with backoff.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.VideoThumbnailLoadedEvent;
import com.evvenex.dating.database.FileFunctions;
import com.evvenex.dating.help.MyBus;

import java.util.HashMap;

public class LoadVideoThumbnailJob extends Job {
    public static final int PRIORITY = 1;
    private final String fileName;
    /**
     * Set during onRun, from the URL returned for fileName.
     */
    private String videoUrl;

    public LoadVideoThumbnailJob(Activity activity, String fileName) {
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        this.fileName = fileName;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
            if (!isCancelled()) {
                //this needs to be in async thread
                Uri url = FileFunctions.playS3video(this.getApplicationContext(),fileName );
                // A null URL ends the job quietly, with no event and no retry.
                if (url!=null) {
                    videoUrl = url.toString();
                    MediaMetadataRetriever mediaMetadataRetriever = null;
                    try {
                        mediaMetadataRetriever = new MediaMetadataRetriever();
                        // On API 14 and later the data source is set with an empty header map; on
                        // older versions only the URL is passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
                        else
                            mediaMetadataRetriever.setDataSource(videoUrl);
                        // Grabs a representative frame of the video
                        Bitmap frame = mediaMetadataRetriever.getFrameAtTime();
                        // Checked again because getting the frame can take a while over the
                        // network; a job cancelled in the meantime posts nothing.
                        if (!isCancelled()) {
                            MyBus.getInstance().post(new VideoThumbnailLoadedEvent(videoUrl,frame));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wrapping the exception and throwing it passes control to
                        // shouldReRunOnThrowable, so a failed frame grab is retried.
                        throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

                    } finally {
                        // The retriever is released whether or not the frame was taken.
                        if (mediaMetadataRetriever != null) {
                            mediaMetadataRetriever.release();
                        }
                    }
                }
            }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Retries use exponential backoff that starts at 1000 ms and grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


}
