/*
 * Click listener that asks the helper's host to recentre and does nothing when the helper has no
 * host.
 */
package app.azimuth;

import android.view.View;

public class RecentreClickListener implements View.OnClickListener {
    public final MapHelper mapHelper;

    public RecentreClickListener(MapHelper mapHelper) {
        this.mapHelper = mapHelper;
    }

    @Override
    public void onClick(View view) {
        MapControl host = mapHelper.host;
        if (null != host) {
            host.recentre();
        }
    }
}
