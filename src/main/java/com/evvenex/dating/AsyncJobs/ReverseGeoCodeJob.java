/*
 * Fills in a town name for each active game from its coordinates using Android's Geocoder, in a
 * job that requires network. It posts the updated list on the app bus when done. Unlike the
 * challenge-answer job, it posts no per-item events: subscribers see only one
 * RevGeoCodeResponseEvent, and only if the job was not cancelled.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.RevGeoCodeResponseEvent;
import com.evvenex.dating.Models.ActiveGame;
import com.evvenex.dating.help.MyBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Async job for requesting Reverse GeoCode
 */
public class ReverseGeoCodeJob extends Job {

    public static final int PRIORITY = 1;
    /**
     * Shares the ActiveGame objects with the caller's list, so setTownName below mutates them in
     * place.
     */
    List<ActiveGame> existingValues = new ArrayList<>();


    public ReverseGeoCodeJob(Activity activity, List<ActiveGame> results){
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

            // A cancel skips the remaining items, and the final event is then suppressed as well.
            if (!isCancelled()) {

                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(existingValues.get(i).getLat(), existingValues.get(i).getLon(), 1);
                }catch (Exception e){
                    // A lookup failure leaves the game's town name unchanged instead of failing
                    // the job.
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    existingValues.get(i).setTownName(addresses.get(0).getLocality());
                }
            }
        }

        if (!isCancelled()) {
            MyBus.getInstance().post(new RevGeoCodeResponseEvent(existingValues));
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A rerun repeats every lookup from the first game, since progress is not saved between
        // runs.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }
}
