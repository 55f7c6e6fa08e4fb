/*
 * Deletes a set of location records through LocationStore and shows progress in a list fragment,
 * posting all view work to the main thread so that run() can run on a worker thread. For each
 * record it deletes by uri, then posts a step that removes the record from the adapter and
 * advances the progress bar. After the loop it hides the bar, rebuilds the adapter from the
 * fragment's placemarks and logs the total.
 */
package app.sunmoon;

import android.view.View;

import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;

import com.telvabex.tpeandroid.LocationsListActivity;
import com.telvabex.tpeandroid.R;
import com.telvabex.tpeandroid.TPEApplication;

import java.util.HashSet;

public class DeleteLocationsTask implements Runnable {
	public final HashSet locations;
	public final LocationsListActivity.LocationsListFragment fragment;
	public final LocationsListActivity.LocationsListFragment parentFragment;
	
	public DeleteLocationsTask(LocationsListActivity.LocationsListFragment fragment, HashSet items, LocationsListActivity.LocationsListFragment parentFragment) {
		this.fragment = fragment;
		this.locations = items;
		this.parentFragment = parentFragment;
	}

	@Override
	public void run() {
        int progress = 0;

        for (Object item: locations) {
            // Every element must be a LocationRecord; any other type throws ClassCastException and
            // the remaining records are not deleted.
            final LocationRecord record = (LocationRecord) item;
            LocationStore.getInstance().delete( record.uri, fragment.getActivity().getContentResolver());
            progress += 1;
            // p copies the running count for the posted step, so after the third deletion that
            // step sets the bar to 3.
            final int p = progress;
            fragment.progressBar.post(new Runnable() {
                @Override
                public void run() {
                    fragment.adapter.remove(record);
                    fragment.progressBar.setProgress( p );
                }
            });
        }
        final int done = progress;

        parentFragment.getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                fragment.progressBar.setVisibility( View.GONE);
                fragment.adapter = new LocationListAdapter(parentFragment.getActivity(), R.layout.location_list_item, fragment.placemarks);
                fragment.setListAdapter(fragment.adapter);
                fragment.adapter.notifyDataSetChanged();
                TPEApplication.logEvent("multiple", done);
            }
        });
	}

}
