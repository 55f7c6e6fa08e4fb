package com.telvabex.tpeandroid;

import android.content.ContentResolver;
import android.view.View;

import app.location.provider.LocationStore;
import app.sunmoon.LocationListAdapter;

/**
 * Utility class to finalize and report results from the placemark import progress
 */
public class ImportFinisher implements Runnable {
    public final PlacemarkImporter importer;
    public final int importedCount;
    public final int invalidCount;
    public final int duplicateCount;

    public ImportFinisher(PlacemarkImporter importer, int importedCount, int invalidCount, int duplicateCount){
        this.importer = importer;
        this.importedCount = importedCount;
        this.invalidCount = invalidCount;
        this.duplicateCount = duplicateCount;
    }

    /**
     * Runs on the UI thread once every placemark has been processed.
     */
    @Override
    public void run() {
        /* Turn off the progress bar */
        this.importer.fragment.progressBar.setVisibility(View.GONE);

        /* Reload the fragment with the new data set to reflect the changes from the import process */
        LocationsListActivity.LocationsListFragment fragment = this.importer.fragment;
        ContentResolver cr = fragment.getActivity().getContentResolver();
        // Reloading from the store puts the newly inserted records into placemarks, so later
        // duplicate checks and deletes see them.
        fragment.placemarks = LocationStore.getInstance().queryAll(cr);

        // A new adapter is built because the old one is bound to the replaced list.
        this.importer.fragment.adapter = new LocationListAdapter(this.importer.listFragment.getActivity(),  R.layout.location_list_item, this.importer.fragment.placemarks);
        fragment.setListAdapter(this.importer.fragment.adapter);
        this.importer.fragment.adapter.notifyDataSetChanged();

        // While the activity is paused no results dialog is shown; only the tracked event below
        // records the count.
        if (LocationsListActivity.resumed) {
            /* Display a dialog indicating the results of the import operation */
            LocationsListActivity.ImportCompleteDialog importCompleteDialog = new LocationsListActivity.ImportCompleteDialog();
            importCompleteDialog.importedCount = this.importedCount;
            importCompleteDialog.invalidCount = this.invalidCount;
            importCompleteDialog.duplicateCount = this.duplicateCount;
            importCompleteDialog.show(this.importer.listFragment.getFragmentManager(), "importConfirmed");
        }

        TPEApplication.trackEvent("success", this.importedCount);

    }
}
