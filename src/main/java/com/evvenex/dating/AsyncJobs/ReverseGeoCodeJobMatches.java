/*
 * Prepares match users for display. For each user with latitude and longitude strings, it gets a
 * place name: by reverse geocoding when none is set, or by capitalizing the existing one. It also
 * computes the rounded distance in km from the coordinates given to the constructor. Each
 * processed user yields a RevGeoCodeMatchLoadedEvent keyed by user id. After the loop, the full
 * list is posted in a RevGeoCodeMatchCompleteEvent unless the job was cancelled. The Match objects
 * are shared with the caller and updated in place.
 */
package com.evvenex.dating.AsyncJobs;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.evvenex.dating.Events.RevGeoCodeMatchCompleteEvent;
import com.evvenex.dating.Events.RevGeoCodeMatchLoadedEvent;
import com.evvenex.dating.Models.Matches.Match;
import com.evvenex.dating.help.MyBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Async job for requesting Reverse GeoCode
 */
public class ReverseGeoCodeJobMatches extends Job{

    public static final int PRIORITY = 1;
    /**
     * The viewer's own position, used as the origin for every distance.
     */
    private final float myLat;
    private final float myLng;
    List<Match> existingValues = new ArrayList<>();


    public ReverseGeoCodeJobMatches(Activity activity, float myLat, float myLng, List<Match> results){
        super(new Params(PRIORITY).requireNetwork().addTags(activity.getLocalClassName()));
        this.myLat = myLat;
        this.myLng = myLng;
        existingValues.addAll(results);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        for (int i = 0; i < existingValues.size(); i++){

            if (!isCancelled()) {

                String userLat = existingValues.get(i).getUser().getLat();
                String userLng = existingValues.get(i).getUser().getLon();


                // Users missing either coordinate are skipped entirely: they get no location, no
                // distance and no per-item event.
                if (userLat != null && !userLat.isEmpty() && userLng != null && !userLng.isEmpty()) {

                    if (existingValues.get(i).getUser().getLocation() == null){
                        // no geocode yet - resolve online
                        try {
                            // Parsing happens inside the try, so a malformed coordinate here is
                            // caught and just leaves the location null.
                            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(userLat), Double.parseDouble(userLng), 1);
                            if (addresses != null && addresses.size() > 0) {
                                existingValues.get(i).getUser().setLocation(addresses.get(0).getLocality());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // existing geocode - use it
                        existingValues.get(i).getUser().setLocation(capitalize(existingValues.get(i).getUser().getLocation()));
                    }


                    // Distance from my location in km
                    Location locationA = new Location("myLocation");
                    locationA.setLatitude(myLat);
                    locationA.setLongitude(myLng);
                    Location locationB = new Location("userLocation");
                    // A non-numeric coordinate throws here, outside any try, ending onRun and
                    // handing control to shouldReRunOnThrowable.
                    locationB.setLatitude(Double.parseDouble(existingValues.get(i).getUser().getLat()));
                    locationB.setLongitude(Double.parseDouble(existingValues.get(i).getUser().getLon()));
                    // distanceTo returns metres, and dividing by 1000 then rounding gives whole
                    // km: 12,450 m gives 12 and 12,500 m gives 13.
                    int distanceInt = Math.round(locationA.distanceTo(locationB) / 1000.0F);
                    existingValues.get(i).getUser().setDistance(String.valueOf(distanceInt));


                    MyBus.getInstance().post(new RevGeoCodeMatchLoadedEvent(existingValues.get(i).getUser().getLocation(), String.valueOf(distanceInt), existingValues.get(i).getUser().getId()));
                }
            }
        }

        if (!isCancelled()) {
            MyBus.getInstance().post(new RevGeoCodeMatchCompleteEvent(existingValues));
        }

    }

    /**
     * Uppercases only the first character, and only for strings longer than two characters:
     * "berlin" becomes "Berlin", while "ny" and null come back unchanged.
     */
    private String capitalize(String line) {
        if (line != null && line.length() > 2) {
            return Character.toUpperCase(line.charAt(0)) + line.substring(1);
        }
        return line;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }
}
