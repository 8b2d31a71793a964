/*
 * Looks up a street address for an ActiveGame's latitude and longitude on a background thread,
 * using the platform Geocoder in the device locale.
 */
package com.evvenex.dating.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.evvenex.dating.Models.ActiveGame;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

// An AsyncTask class for looking up the address of a game location
public class ReverseGeocodingTask extends AsyncTask<ActiveGame, Address, Address> {

    Context mContext;

    public ReverseGeocodingTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Address doInBackground(ActiveGame... params) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        ActiveGame loc = params[0];
        List<Address> addresses = null;

        try {
            // Asks for at most one match; an IOException is printed and, like an empty list, makes
            // the task return null.
            addresses = geocoder.getFromLocation(loc.getLat(), loc.getLon(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        } else return null;
    }

    /**
     * Does nothing with the address.
     */
    @Override
    protected void onPostExecute(Address address) {
    }
}
