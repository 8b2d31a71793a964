/*
 * Looks up a town name for each challenge answer's coordinates with Android's Geocoder, running on
 * a background job queue, and reports the results on the app bus. The constructor copies the
 * answer references into existingValues. onRun walks them in order, writes the locality back onto
 * each answer and posts a per-item event with its index. It then posts the whole list, unless the
 * job was cancelled.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.ChallengeRevGeoLoadedEvent;
import com.evvenex.dating.Events.RevGeoCodeChallengeAnswersResponseEvent;
import com.evvenex.dating.Models.ChallengeAnswer;
import com.evvenex.dating.help.MyBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Async job for requesting Reverse GeoCode
 */
public class ReverseGeoCodeChallengeAnswers extends Job{

    public static final int PRIORITY = 1;
    /**
     * Holds the same ChallengeAnswer objects the caller passed, so setTownName in onRun changes
     * the caller's answers too. The list order defines the pos sent in each per-item event.
     */
    List<ChallengeAnswer> existingValues = new ArrayList<>();


    public ReverseGeoCodeChallengeAnswers(Activity activity, List<ChallengeAnswer> results){
        // The job waits for network and is tagged with the activity's local class name, so jobs
        // for one screen can be found or cancelled together.
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        existingValues.addAll(results);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        for (int i = 0; i < existingValues.size(); i++){

            // Cancellation is checked per item, so a cancel skips the remaining lookups while the
            // loop runs out without posting.
            if (!isCancelled()) {

                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(existingValues.get(i).getLat(), existingValues.get(i).getLon(), 1);
                }catch (Exception e){
                    // A failed lookup leaves addresses null, so the answer keeps its previous town
                    // name and is still reported below.
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    // getLocality may return null, and that null is then stored as the town name.
                    existingValues.get(i).setTownName(addresses.get(0).getLocality());
                }

                MyBus.getInstance().post(new ChallengeRevGeoLoadedEvent(existingValues.get(i), i));

            }
        }

        if (!isCancelled()) {
            MyBus.getInstance().post(new RevGeoCodeChallengeAnswersResponseEvent(existingValues));
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable reaching here is retried with an exponentially growing delay from a 1000
        // ms base. A rerun starts the loop again from index 0.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }
}
