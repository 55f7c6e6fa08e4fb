package com.telvabex.tpeandroid;

import android.content.ContentResolver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import app.kml.Placemark;
import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Runnable that imports a list of KML placemarks into the location store on a background thread.
 */
public class PlacemarkImporter implements Runnable {

    /**
     * In the call made by the list fragment, fragment and listFragment are the same instance.
     */
    public final LocationsListActivity.LocationsListFragment fragment;
    /**
     * Raw list; every element must be a Placemark, or run() throws ClassCastException.
     */
    public final ArrayList placemarks;
    public final LocationsListActivity.LocationsListFragment listFragment;

    /**
     * Initializes these member variables with parameters to this constructor.
     * @param fragment the list fragment that provides the context and progress bar for the import
     * @param placemarks the placemarks that have been read from the KML file
     * @param listFragment the listing fragment hosted by this activity
     */
    public PlacemarkImporter(LocationsListActivity.LocationsListFragment fragment, ArrayList placemarks,
                             LocationsListActivity.LocationsListFragment listFragment) {
        this.fragment = fragment;
        this.placemarks = placemarks;
        this.listFragment = listFragment;
    }

    /**
     * Processes the ArrayList of KML placemarks and does the following:
     *
     * - Checks that they are properly formatted
     * - Checks that they're not already in the database
     * - Adds each new placemark to the database
     *
     * When done, reports the numbers of imported, invalid and duplicate placemarks on the UI thread.
     */
    @Override
    public void run() {
        int nProcessed = 0;

        int numImported = 0;
        int numInvalid = 0;
        int numDuplicates = 0;
        // run() executes on its own thread. Progress is posted through the progress bar, and
        // results go back through runOnUiThread.
        ContentResolver cr = this.fragment.getActivity().getContentResolver();

        /* Iterate through the placemarks and process each one */
        for(Object object : this.placemarks) {
            Placemark placemark = (Placemark)object;
            String coords = placemark.coordinates;
            String name = placemark.name;
            String tzId = placemark.timezoneId;
            boolean invalid;
            boolean duplicate = false;
            double lat = 0.0;
            double lon = 0.0;
            TimeZone tz = null;

            /* Check that it has a valid location string and a valid name */
            if ((null == coords) || (null == name) || (!coords.contains(","))) {
                invalid = true;
            } else {
                // split drops trailing empty strings. "12.5," gives one part and is invalid, while
                // "12.5,45.1,0" gives longitude, latitude and altitude.
                String[] longLatAlt = coords.split(",");

                /* Must have at least a longitude and a latitude */
                if ((2 > longLatAlt.length) || (longLatAlt[0].length() == 0) || (longLatAlt[1].length() == 0)) {
                    invalid = true;
                } else {
                    invalid = false;

                    /* Other validity checks - throws NumberFormatException if fails */
                    try {
                        /* Coordinates are rounded to nine decimal places and kept at float precision */
                        lat = (float)Math.round(Double.parseDouble(longLatAlt[1]) * 1000000000) / 1000000000;
                        // Example: "-122.4194155" times 1e9 rounds to -122419415500. The float
                        // cast keeps about seven significant digits, so the result is about
                        // -122.41942.
                        lon = (float)Math.round(Double.parseDouble(longLatAlt[0]) * 1000000000) / 1000000000;

                        // The limits are exclusive: a latitude of exactly ±90 or a longitude of
                        // exactly ±180 is rejected.
                        if ((Math.abs(lat) >= 90) || (Math.abs(lon) >= 180)) {
                            invalid = true;
                        }

                    } catch (NumberFormatException nfe) {
                        invalid = true;
                    }

                    if (!invalid) {
                        LatLng latLng = new LatLng(lat, lon);
                        /* Skip duplicate locations - Note: uses a linear search, not ideal for larger values */
                        for(LocationRecord record : this.fragment.placemarks) {
                            // Exact equality against fragment.placemarks as loaded before this
                            // run. Records inserted during this run are not in that list.
                            LatLng existing = record.getLatLng();
                            if ((existing.latitude == lat) && (existing.longitude == lon)) {
                                invalid = false;
                                duplicate = true;
                                break;
                            }
                        }

                        if (!duplicate) {
                            ++numImported;
                            if (null != tzId) {
                                // TimeZone.getTimeZone returns GMT for an unknown ID instead of
                                // failing.
                                tz = TimeZone.getTimeZone(tzId);
                            }

                            double elevation = -32768.0; // no elevation known
                            String elevationStr = placemark.elevation;
                            if (null != elevationStr) {
                                try {
                                    elevation = Double.parseDouble(elevationStr);
                                } catch (NumberFormatException nfe) {
                                    // An empty or non-numeric elevation stays unknown
                                }
                            }
                            LocationRecord record = new LocationRecord(name, latLng, elevation, tz);
                            record.setDeltas(new LatLng(0.01f, 0.01f));
                            LocationStore.getInstance().insert(record, cr);
                        }
                    }
                }
            }


            // Each placemark ends up as exactly one of imported, invalid or duplicate, so the
            // three counts add up to nProcessed.
            if (invalid) {
                ++numInvalid;
                Log.w("LocationsListActivity", "Placemark was discarded - not correctly formatted: " + name);

            } else if (duplicate) {
                Log.w("LocationsListActivity", "Duplicate placemark was not imported: " + name);
                ++numDuplicates;
            }

            ++nProcessed;
            // Posted once per placemark, so the bar steps from 1 up to placemarks.size(), the
            // maximum that importDocument set.
            this.fragment.progressBar.post(new ProgressUpdater(this, nProcessed));
        }

        // Runs on the UI thread after every placemark has been processed.
        this.listFragment.getActivity().runOnUiThread(new ImportFinisher(this, numImported, numInvalid, numDuplicates));
    }
}
