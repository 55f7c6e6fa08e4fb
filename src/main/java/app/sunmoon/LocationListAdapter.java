package app.sunmoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.location.provider.LocationRecord;

import com.telvabex.tpeandroid.R;

import java.util.ArrayList;

/**
 * Rows of the places list over the caller's own list. Each row shows the place's title; the title
 * view's tag is the place's Uri.
 */
public class LocationListAdapter extends ArrayAdapter<LocationRecord> {
    public boolean imperialUnits;
    private final int layout;

    public LocationListAdapter(Context context, int layout, ArrayList<LocationRecord> records) {
        super(context, layout, records);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (null != convertView) ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        LocationRecord record = getItem(position);
        TextView title = row.findViewById(R.id.tvLocationTitle);
        title.setText(record.getTitle());
        title.setTag(record.uri);
        return row;
    }
}
