/*
 * Lists the saved locations and lets the user pick, delete, export and import them, returning a
 * chosen location to the calling activity. The fragment loads every LocationRecord from
 * LocationStore into a LocationListAdapter. When it is launched with a data URI, it parses the
 * file as KML with SAX and asks through ConfirmImportDialog whether to import it. A confirmed
 * import runs PlacemarkImporter on a background thread, which posts ProgressUpdater and finally
 * ImportFinisher back to the UI thread; ImportFinisher reloads the list and shows
 * ImportCompleteDialog only while the static resumed flag is true. Selection state in selectedUri
 * and selectedName is shared by the context menu, the action mode and the dialogs, and must be set
 * before a dialog or result call reads it.
 */
package com.telvabex.tpeandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.Xml;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;

import app.kml.ExceptionHolder;
import app.kml.KmlDocument;
import app.kml.KmlHandler;
import app.kml.Placemark;
import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;
import app.sunmoon.AppSettings;
import app.sunmoon.DeleteLocationsTask;
import app.sunmoon.DialogCallback;
import app.sunmoon.LocationListAdapter;
import app.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements DialogCallback so ImportCompleteDialog.onDismiss can call back into the activity. The
 * static resumed flag is written by this activity's onPause and onResume and read by
 * ImportFinisher, which runs on the UI thread after a background import.
 */
public class LocationsListActivity extends AppCompatActivity implements DialogCallback {
    /** Flag to indicate whether dialogs can be safely launched with the fragment manager */
    public static boolean resumed;

    @Override
    public void onClick(DialogInterface dialog) {
        // Runs when the import summary is dismissed. The activity finishes unless it was started
        // for a result by TPEAndroid. When it was opened by a plain view intent,
        // getCallingActivity() is null, so dismissing the summary closes the list. The caller is
        // matched by its class name as a literal string.
        if ((null == this.getCallingActivity()) || (this.getCallingActivity().getClassName().equals("com.telvabex.tpeandroid.TPEAndroid") == false))
            this.finish();
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("LocationsListActivity", "onAttachedToWindow()");
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface each time the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locations_list);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        this.setSupportActionBar(toolbar);                    // Use the toolbar as the action bar

        TPEApplication.trackScreen("Locations");


        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            // The up arrow reports android.R.id.home, which onOptionsItemSelected handles by
            // finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();

        // Because the fragment calls setHasOptionsMenu(true), its items join this menu, and it
        // receives the clicks it handles, such as export.
        inflater.inflate(R.menu.locations_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result here; a result already set by returnLocationResult
        // is still delivered to the caller.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // ImportFinisher checks this flag and skips the summary dialog once the activity is
        // paused, because committing a DialogFragment after the state has been saved throws
        // IllegalStateException.
        resumed = false;
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the flag is already true while the fragments resume inside
        // that call.
        resumed = true;

        super.onResume();
    }

    /**
     * The Fragment class for this activity
     */
    public static class LocationsListFragment extends ListFragment {
        /**
         * Created in onViewCreated and replaced by ImportFinisher after each import.
         * removeSelectedLocation edits placemarks and then calls notifyDataSetChanged on this
         * adapter.
         */
        public LocationListAdapter adapter;
        /**
         * Null until onViewCreated queries LocationStore. Export iterates it. PlacemarkImporter
         * also reads it from its background thread to detect duplicate coordinates.
         */
        public ArrayList<LocationRecord> placemarks = null;
        /** Holds the title of the selected location during selection to display with context menus */
        public String selectedName = null;
        /**
         * Uri of the record that the next delete, go-to or set-secondary action applies to. It is
         * set by the context menu, by a row tap, or by an action-mode selection of exactly one
         * row.
         */
        public Uri selectedUri = null;
        /** A progress indicator view for displaying progress in importing a KML file */
        public View progressView = null;
        /**
         * Sits inside progressView, which is a list header. The same bar shows import progress and
         * the progress of multi-location deletes.
         */
        public ProgressBar progressBar = null;

        /**
         * Becomes true only when the launch intent's EXTRA_TEXT is "secondary". Only then can the
         * set-secondary action appear.
         */
        public boolean secondaryMode = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Without this, the fragment's onOptionsItemSelected, which handles export, would
            // never be called.
            this.setHasOptionsMenu(true);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                // The unit setting is re-read on every resume, so a change made elsewhere shows
                // when the user returns. adapter exists by now because onViewCreated runs before
                // onResume. Any exception is only reported, and the adapter keeps its previous
                // units.
                this.adapter.imperialUnits = AppSettings.peekInstance().useImperialUnits();
            } catch (Exception e) {
                Activity activity = this.getActivity();
                TPEApplication.trackException(e);
            }

            /* Handle import of locations from KML files if the Activity was launched by intent */
            Intent launchIntent = this.getActivity().getIntent();
            // A data URI is present when the activity was opened on a file. It is checked on every
            // resume of the fragment.
            Uri uri = launchIntent.getData();
            if (null != uri) {
                ContentResolver cr = this.getActivity().getContentResolver();
                InputStream is = null;

                // If opening fails, is stays null, so no parse and no dialog follow; the exception
                // is only stored in ExceptionHolder.lastError.
                try {
                    is = cr.openInputStream(uri);
                } catch (Exception e) {
                    Log.e("ImportManager", "error getting input stream from filepath:", e);
                    ExceptionHolder.lastError = e;
                }

                if (null != is) {
                    // Cleared before parsing so that the else branch below reports only an
                    // exception from this parse, not one left by an earlier attempt.
                    ExceptionHolder.lastError = null;
                    KmlDocument document = null;
                    try {
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        // With namespace awareness on, the handler receives namespace URIs and
                        // local names for the KML elements.
                        saxParserFactory.setNamespaceAware(true);
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        /* Never resolve external entities of an imported file */
                        try {
                            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                            // Not every parser supports these features
                        }
                        KmlHandler kmlHandler = new KmlHandler();
                        xmlReader.setContentHandler(kmlHandler);

                        InputSource inputSource = new InputSource(is);
                        // Parsing runs synchronously on the UI thread. The handler's document is
                        // taken only if parse returns normally; after any exception, document
                        // stays null.
                        xmlReader.parse(inputSource);
                        document = kmlHandler.document;
                    } catch (Exception e) {
                        // Parser configuration and parse failures both land here and are kept for
                        // the error dialog below.
                        Log.e("ImportManager", "error with kml xml:", e);
                        ExceptionHolder.lastError = e;
                    }
                    try {
                        // The stream is closed whether or not parsing succeeded, and a failure to
                        // close is ignored.
                        is.close();
                    } catch (IOException ignored) {
                    }

                    if (null != document) {
                        Log.d("LocationsListActivity", document.placemarks.size() + " placemarks in KML file");

                        ConfirmImportDialog confirmImportDialog = new ConfirmImportDialog();
                        confirmImportDialog.document = document; // The returned KML document
                        // The dialog is handed the fragment registered under R.id.listFragment,
                        // which is the one that will run the import.
                        confirmImportDialog.fragment = (LocationsListFragment)this.getFragmentManager().findFragmentById(R.id.listFragment);
                        // The dialog's fields are plain members. A dialog recreated by the system
                        // therefore has a null document and shows the zero-count message with no
                        // OK button.
                        confirmImportDialog.show(this.getFragmentManager(), "confirmImport");

                    } else {
                        // If the handler produced no document and no exception was recorded, only
                        // the warning below is logged and no dialog appears.
                        Exception importException = ExceptionHolder.lastError;
                        if (null != importException) {
                            ImportErrorDialog importErrorDialog = new ImportErrorDialog();
                            importErrorDialog.error = importException;
                            importErrorDialog.show(this.getFragmentManager(), "importError");

                            Activity activity = this.getActivity();
                            TPEApplication.trackException(importException);

                        }

                        Log.w("LocationsListActivity", "placemarks is null!");
                    }
                }
            }

            Bundle intentExtras = launchIntent.getExtras();
            // The caller requests secondary selection by putting "secondary" in EXTRA_TEXT, the
            // same extra that returnLocationResult writes back.
            if ((null != intentExtras) && (intentExtras.containsKey(Intent.EXTRA_TEXT))) {
                String message = intentExtras.getString(Intent.EXTRA_TEXT);
                if (message.equals("secondary"))
                    this.secondaryMode = true;

            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The activity adds its entries first, then the header and two items follow. Item ids
            // 1 and 3 are the ones onContextItemSelected handles.
            this.getActivity().onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Each row's title TextView carries the record's Uri as its tag, which the Uri cast
            // below relies on.
            TextView t = info.targetView.findViewById(R.id.tvLocationTitle);
            this.selectedName = t.getText().toString();
            this.selectedUri = (Uri)t.getTag();

            menu.setHeaderTitle(this.selectedName);
            menu.add(0, 1, 0, R.string.mnuGoHere);
            menu.add(0, 3, 1, R.string.mnuDelete);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Builds a KML document in memory from all listed records, writes it to a new file in
            // the app's private exports folder, and offers that file to other apps through a share
            // chooser.
            if (item.getItemId() == R.id.mnuExportLocations) {
                Log.d("LocationsListActivity", "mnuExportLocations");
                try {
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", true);
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    // Only the root element is started with the KML 2.2 namespace URI; every
                    // element below it is started with an empty namespace string.
                    serializer.startTag("http://www.opengis.net/kml/2.2", "kml");
                    serializer.startTag("", "Document");
                    serializer.startTag("", "name");
                    serializer.text("The Photographer's Ephemeris");
                    serializer.endTag("", "name");
                    serializer.startTag("", "open");
                    serializer.text("1");
                    serializer.endTag("", "open");

                    serializer.startTag("", "Folder");
                    serializer.startTag("", "name");
                    serializer.text("Exported Locations");
                    serializer.endTag("", "name");
                    serializer.startTag("", "open");
                    serializer.text("1");
                    serializer.endTag("", "open");

                    // Writes one Placemark per record, in list order. An empty list still produces
                    // a file with an empty Folder.
                    for(LocationRecord record : this.placemarks) {
                        LatLng location = record.getLatLng();
                        serializer.startTag("", "Placemark");

                        serializer.startTag("", "name");
                        serializer.text(record.getTitle());
                        serializer.endTag("", "name");

                        serializer.startTag("", "LookAt");

                        serializer.startTag("", "longitude");
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // language. %1.6f always gives six decimals, so -122.4194 is written as
                        // -122.419400.
                        serializer.text(String.format(Locale.US, "%1.6f", location.longitude));
                        serializer.endTag("", "longitude");

                        serializer.startTag("", "latitude");
                        serializer.text(String.format(Locale.US, "%1.6f", location.latitude));
                        serializer.endTag("", "latitude");

                        serializer.startTag("", "altitude");
                        // Altitude, heading and tilt are fixed at 0.000000, and range is fixed at
                        // 4096.000000, for every placemark.
                        serializer.text(String.format(Locale.US, "%1.6f", 0.000000));
                        serializer.endTag("", "altitude");

                        serializer.startTag("", "heading");
                        serializer.text(String.format(Locale.US, "%1.6f", 0.000000));
                        serializer.endTag("", "heading");

                        serializer.startTag("", "tilt");
                        serializer.text(String.format(Locale.US, "%1.6f", 0.000000));
                        serializer.endTag("", "tilt");

                        serializer.startTag("", "range");
                        serializer.text(String.format(Locale.US, "%1.6f", 4096.000000));
                        serializer.endTag("", "range");

                        serializer.startTag("", "altitudeMode");
                        serializer.text("relativeToGround");
                        serializer.endTag("", "altitudeMode");

                        serializer.endTag("", "LookAt");

                        serializer.startTag("", "ExtendedData");
                        // The time zone entry is written only when the record has one.
                        // ExtendedData itself is always written, and it stays empty when neither
                        // entry applies.
                        if (null != record.getTimeZone()) {
                            serializer.startTag("", "Data");
                            serializer.attribute("", "name", "timezoneID");

                            serializer.startTag("", "value");
                            serializer.text(record.getTimeZone().getID());
                            serializer.endTag("", "value");

                            serializer.endTag("", "Data");
                        }

                        /* Skip the values that mark a missing elevation */
                        double elevation = record.getElevation();
                        // -32768.0 is the elevation that PlacemarkImporter stores when a file
                        // gives none, so records imported without an elevation are exported
                        // without one.
                        if (elevation != -32768.0 && elevation != -9999.0) {
                            serializer.startTag("", "Data");
                            serializer.attribute("", "name", "elevation");

                            serializer.startTag("", "value");
                            serializer.text(String.format(Locale.US, "%1.6f", Double.valueOf(elevation)));
                            serializer.endTag("", "value");

                            serializer.endTag("", "Data");
                        }
                        serializer.endTag("", "ExtendedData");


                        serializer.startTag("", "Point");
                        serializer.startTag("", "coordinates");
                        // KML coordinates put longitude first. For lat 37.7749 and lon -122.4194
                        // this writes "-122.419400,37.774900,0.000000", matching
                        // PlacemarkImporter, which reads field 0 as longitude and field 1 as
                        // latitude.
                        serializer.text(String.format(Locale.US, "%1.6f,%1.6f,%1.6f", location.longitude, location.latitude, 0.000000));
                        serializer.endTag("", "coordinates");
                        serializer.endTag("", "Point");

                        serializer.endTag("", "Placemark");
                    }

                    serializer.endTag("", "Folder");
                    serializer.endTag("", "Document");
                    serializer.endTag("http://www.opengis.net/kml/2.2", "kml");
                    serializer.endDocument();
                    serializer.flush();

                    String kmlDoc = writer.toString();
                    Log.v("LocationsListActivity", kmlDoc);

                    // The result of mkdir is ignored; it is false when the folder already exists.
                    // If the folder is missing, createNewFile below throws IOException.
                    File exportsDir = new File(this.getActivity().getFilesDir() + File.separator + "exports");
                    exportsDir.mkdir();
                    // A random UUID name means every export writes a new file rather than
                    // overwriting an earlier one.
                    String filename = String.format("%s.kml", UUID.randomUUID().toString());
                    File exportFile = new File(this.getActivity().getFilesDir() + File.separator + "exports" + File.separator + filename);
                    exportFile.createNewFile();
                    FileOutputStream fileStream = new FileOutputStream(exportFile);
                    try {
                        fileStream.write(kmlDoc.getBytes());
                    } finally {
                        fileStream.close();
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);

                    // The authority string must match a FileProvider declared for this app, and
                    // the exports folder must be one of the paths it shares.
                    Uri uri = FileProvider.getUriForFile(this.getActivity(), "com.telvabex.tpeandroid.fileprovider", exportFile);

                    // getUriForFile only builds the content URI, so the file's existence is
                    // checked here; the chooser opens only if the file exists.
                    if (exportFile.exists()) {
                        intent.setType("application/vnd.google-earth.kml+xml");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Locations from TPE");
                        intent.putExtra(Intent.EXTRA_TEXT, "Exported Locations from TPE");

                        this.startActivity(Intent.createChooser(intent, "Share File"));
                    }
                } catch (IOException e) {
                    // On an IOException the stack trace is printed, nothing is shown to the user,
                    // and no chooser opens.
                    e.printStackTrace();
                }
            }


            // Export and every other item fall through to super.onOptionsItemSelected(item), and
            // this always returns false.
            super.onOptionsItemSelected(item);
            return false;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }

        /**
         * Deletes selectedUri from LocationStore. If that succeeds, it removes the first in-memory
         * record with the same Uri and refreshes the adapter. If the store reports failure, the
         * list is left as it was. The tracking event is sent in both cases.
         */
        public final void removeSelectedLocation() {
            ContentResolver cr = this.getActivity().getContentResolver();
            LocationStore locationStore = LocationStore.getInstance();
            if (locationStore.delete(this.selectedUri, cr)) {
                Uri removeIt = this.selectedUri;
                ArrayList<LocationRecord> list = this.placemarks;

                LocationRecord removeRecord = null;

                Log.d("LocationsListActivity", list.size() + " items in list");
                for(LocationRecord r : list) {
                    // equals is used, so a separate Uri object naming the same location still
                    // matches.
                    if (r.uri.equals(removeIt)) {
                        removeRecord = r;
                        break;
                    }
                }
                if (null != removeRecord) {
                    this.placemarks.remove(removeRecord);
                    this.adapter.notifyDataSetChanged();
                }
            }

            TPEApplication.trackEvent(null, 0L);
        }



        /**
         * Precondition: onCreateView has created progressBar. The maximum is the placemark count,
         * so the per-placemark counts that ProgressUpdater posts fill the bar exactly. With 25
         * placemarks, the maximum is 25 and the last update is 25.
         */
        public final void importDocument(KmlDocument document) {
            ArrayList<Placemark> placemarks = document.placemarks;
            this.progressBar.setMax(placemarks.size());
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(View.VISIBLE);

            // This fragment is passed as both the working fragment and the list fragment. start()
            // returns at once; the importer reports back through posts to the progress bar and
            // runOnUiThread.
            PlacemarkImporter importer = new PlacemarkImporter(this, placemarks, this);
            Thread thread = new Thread(importer);
            thread.start();

        }

        public final void returnLocationResult(Uri uri, boolean setSecondary) {
            // The picked location travels as the intent's data URI with action ACTION_PICK.
            // setSecondary adds the same "secondary" EXTRA_TEXT that onResume reads.
            Intent resultIntent = new Intent(Intent.ACTION_PICK, uri);
            if (setSecondary)
                resultIntent.putExtra(Intent.EXTRA_TEXT, "secondary");

            Activity activity = this.getActivity();
            activity.setResult(Activity.RESULT_OK, resultIntent);

            // Only a TPEAndroid caller makes this activity finish here. Other callers get the
            // result set while the list stays open. Without a caller, the result is not delivered.
            if (null != activity.getCallingActivity()) {
                if (activity.getCallingActivity().getClassName().equals("com.telvabex.tpeandroid.TPEAndroid"))
                    activity.finish();
                else
                    Log.d("LocationsListActivity", activity.getCallingActivity().getClassName());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.locations_list_fragment, container, false);
            // Inflated without a parent so it can be added as a list header in onViewCreated. The
            // bar starts hidden and is shown by importDocument or by the multi-delete dialog.
            this.progressView = inflater.inflate(R.layout.progress_view, null);
            this.progressBar = this.progressView.findViewById(R.id.progressBar);
            this.progressBar.setVisibility(View.GONE);

            // Returns ListFragment's default list view, which getListView in onViewCreated depends
            // on.
            return super.onCreateView(inflater, container, savedInstanceState);
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final ListView listView = this.getListView();
            // The header is added before setListAdapter, as older ListView versions require. It
            // occupies position 0, and both checked positions and getItemAtPosition count it.
            listView.addHeaderView(this.progressView);

            ContentResolver cr = this.getActivity().getContentResolver();
            // The store is queried synchronously on the UI thread each time the view is created.
            this.placemarks = LocationStore.getInstance().queryAll(cr);

            this.adapter = new LocationListAdapter(this.getActivity(),  R.layout.location_list_item, this.placemarks);
            this.setListAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();

            // A long press starts the contextual action mode with multi-selection; a plain tap
            // goes to the item click listener below.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Go-to shows for at most one checked row, set-secondary for at most one and
                    // only in secondaryMode, and delete for one or more. With two rows checked,
                    // only delete remains.
                    MenuItem menuItem = mode.getMenu().findItem(R.id.mnuGoToLocation);
                    if (null != menuItem) {
                        if (1 < listView.getCheckedItemCount()) {
                            menuItem.setVisible(false);
                        } else {
                            menuItem.setVisible(true);
                        }
                    }
                    else
                        Log.e("LocationsListActivity", "Menu item was null - unexpected!");

                    menuItem = mode.getMenu().findItem(R.id.mnuSetSecondary);
                    if (null != menuItem) {
                        if ((1 >= listView.getCheckedItemCount()) && (LocationsListFragment.this.secondaryMode)) {
                            menuItem.setVisible(true);
                        } else {
                            menuItem.setVisible(false);
                        }
                    }
                    else
                        Log.e("LocationsListActivity", "Menu item was null - unexpected!");

                    menuItem = mode.getMenu().findItem(R.id.mnuDeleteLocation);
                    if (null != menuItem) {
                        if (0 < listView.getCheckedItemCount()) {
                            menuItem.setVisible(true);
                        } else {
                            menuItem.setVisible(false);
                        }
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.location_selected_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returns false because nothing is changed here; item visibility is managed in
                    // onItemCheckedStateChanged.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // With exactly one row checked, that row becomes the selection. The array can
                    // hold false entries for rows that were unchecked, so indexOfValue(true) finds
                    // the checked entry and keyAt gives its list position. With several rows
                    // checked, selectedUri keeps its older value.
                    if (1 == listView.getCheckedItemCount()) {
                        SparseBooleanArray array = listView.getCheckedItemPositions();
                        int key = array.keyAt(array.indexOfValue(true));
                        LocationRecord record = (LocationRecord) listView.getItemAtPosition(key);
                        LocationsListFragment.this.selectedUri = record.uri;
                        LocationsListFragment.this.selectedName = record.getTitle();
                    }

                    switch(item.getItemId()) {
                        case R.id.mnuDeleteLocation:
                            if (1 == listView.getCheckedItemCount()) {
                                DeleteLocationDialog confirmDeleteLocation = new DeleteLocationDialog();   // Display confirmation
                                confirmDeleteLocation.locationName = LocationsListFragment.this.selectedName;
                                confirmDeleteLocation.fragment = LocationsListFragment.this;
                                confirmDeleteLocation.show(confirmDeleteLocation.fragment.getFragmentManager(), "deleteLocation");
                            } else {
                                DeleteMultipleLocationsDialog confirmDeleteMultipleLocations = new DeleteMultipleLocationsDialog();   // Display confirmation
                                // Multi-delete works from the copied positions rather than from
                                // selectedUri.
                                confirmDeleteMultipleLocations.title = LocationsListFragment.this.getResources().getString(R.string.multipleLocations);
                                confirmDeleteMultipleLocations.fragment = LocationsListFragment.this;
                                // mode.finish() below clears the list's checks before Yes is pressed
                                confirmDeleteMultipleLocations.positions = listView.getCheckedItemPositions().clone();
                                confirmDeleteMultipleLocations.show(confirmDeleteMultipleLocations.fragment.getFragmentManager(), "deleteMultipleLocations");
                            }
                            // Ending the action mode clears the list's checks; each dialog already
                            // holds what it needs.
                            mode.finish();
                            return true;

                        case R.id.mnuGoToLocation:
                            // Reachable only with one row checked, because the item is hidden
                            // otherwise, so selectedUri was set just above.
                            LocationsListFragment.this.returnLocationResult(LocationsListFragment.this.selectedUri, false);
                            mode.finish();
                            return true;

                        case R.id.mnuSetSecondary:
                            LocationsListFragment.this.returnLocationResult(LocationsListFragment.this.selectedUri, true);
                            mode.finish();
                            return true;
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });

            listView.setTextFilterEnabled(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView t = view.findViewById(R.id.tvLocationTitle);
                    // A tap returns the row's Uri at once, with no confirmation.
                    LocationsListFragment.this.selectedUri = (Uri)t.getTag();
                    LocationsListFragment.this.returnLocationResult(LocationsListFragment.this.selectedUri, false);
                }
            });

            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case 1:  // CONTEXT_SELECT
                    this.returnLocationResult(this.selectedUri, false);
                    return true;

                case 2:  // CONTEXT_TIMELINE
                    // Consumed without doing anything.
                    return true;
                case 3:  // CONTEXT_DELETE
                    DeleteLocationDialog confirmDeleteLocation = new DeleteLocationDialog();
                    confirmDeleteLocation.fragment = this;
                    confirmDeleteLocation.locationName = this.selectedName;

                    confirmDeleteLocation.show(this.getFragmentManager(), "confirmImport");
                    return true;
            }

            return false;
        }

        /* Utility methods to call from dialogs */
        public static void startImport(LocationsListFragment fragment, KmlDocument document) {
            // Static entry points used by the dialogs; each forwards to the instance method on the
            // given fragment.
            fragment.importDocument(document);
        }

        public static void deleteSelectedLocation(LocationsListFragment fragment) {
            fragment.removeSelectedLocation();
        }
    }

    /**
     * Dialog that displays a confirmation message when the location import has completed. The message indicates the
     * number of locations that were imported from the file.
     */
    public static class ImportCompleteDialog extends DialogFragment {
        public int importedCount = 0;
        public int invalidCount = 0;
        public int duplicateCount = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(this.getResources().getString(R.string.dlgImportComplete));
            String message;
            // Exactly one import uses the singular message. Any other count, including 0, is
            // formatted into the plural message, so 5 gives the plural text with 5.
            if (1 == this.importedCount) {
                message = this.getResources().getString(R.string.dlgPlacemarkImportCompleteMsg);
            } else {
                message = String.format(this.getResources().getString(R.string.dlgPlacemarksImportCompleteMsg), this.importedCount);
            }

            // The not-imported line is added only when some placemarks were invalid or duplicate.
            // It follows the message after a blank-line separator and is formatted with the
            // invalid count first, then the duplicate count.
            if ((0 < this.invalidCount) || (0 < this.duplicateCount)) {
                StringBuilder finalMessage = AppUtil.INSTANCE.buildPair(message, "\n\n");
                message = finalMessage.append(String.format(this.getResources().getString(R.string.dlgPlacemarksNotImportedMsg), this.invalidCount, this.duplicateCount)).toString();
            }

            builder.setMessage(message);
            builder.setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });


            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            // Passes the dismissal to the hosting activity; LocationsListActivity may finish
            // itself in response.
            if (activity instanceof DialogCallback) {
                ((DialogCallback)activity).onClick(dialog);
            }
        }
    }

    /**
     * Dialog that displays a confirmation message if the user selects a single location to delete. The user will either
     * choose Yes to delete the location from the location list, or No to leave it. If Yes was clicked, this will cause
     * the selected location to be deleted.
     */
    public static class DeleteLocationDialog extends DialogFragment {
        /** The fragment that deletes the selected location if confirmed */
        public LocationsListFragment fragment = null;
        public String locationName = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(String.format(this.getResources().getString(R.string.dlgConfirmDeleteForParam), this.locationName))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes deletes the fragment's selectedUri; locationName only feeds the
                            // message. A dialog recreated by the system has a null fragment, so
                            // Yes then only dismisses.
                            LocationsListFragment fragment = DeleteLocationDialog.this.fragment;
                            if (null != fragment)
                                LocationsListFragment.deleteSelectedLocation(fragment);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Dialog that displays a confirmation message if the user multiply-selects locations to delete. The user will
     * either choose Yes to delete the location from the location list, or No to leave it. If Yes was clicked, this
     * will cause the selected location to be deleted.
     */
    public static class DeleteMultipleLocationsDialog extends DialogFragment {
        /** The fragment that deletes the selected locations if confirmed */
        public LocationsListFragment fragment = null;
        public String title = "";
        /**
         * Copy of the checked positions taken when the dialog opened. Keys are list positions that
         * count the header row.
         */
        public SparseBooleanArray positions = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(this.getResources().getString(R.string.dlgConfirmDeleteLocations))
                    .setTitle(this.title)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LocationsListFragment fragment = DeleteMultipleLocationsDialog.this.fragment;
                            if (null != fragment) {
                                // The bar is reset and shown before the records are collected;
                                // DeleteLocationsTask receives this fragment to report to.
                                fragment.progressBar.setProgress(0);
                                fragment.progressBar.setVisibility(View.VISIBLE);
                                ListView listView = fragment.getListView();
                                SparseBooleanArray positionArray = DeleteMultipleLocationsDialog.this.positions;
                                // A set, so each record is queued at most once.
                                HashSet<LocationRecord> records = new HashSet<>();
                                try {
                                    // The loop has no end test. It stops when valueAt is asked for
                                    // an index past the last entry and throws
                                    // ArrayIndexOutOfBoundsException. The catch block then sets
                                    // the bar's maximum to the number of records and starts
                                    // DeleteLocationsTask on its own thread, so deletion begins
                                    // only from that catch.
                                    for(int i=0; true; i++) {
                                        if (true == positionArray.valueAt(i)) {
                                            int key = positionArray.keyAt(i);
                                            LocationRecord record = (LocationRecord) listView.getItemAtPosition(key);
                                            records.add(record);
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException aiobe) {
                                    fragment.progressBar.setMax(records.size());
                                    DeleteLocationsTask task = new DeleteLocationsTask(fragment, records, fragment);
                                    Thread deleteThread = new Thread(task);
                                    deleteThread.start();
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Dialog that displays an error message when an exception is thrown during file import.
     */
    public static class ImportErrorDialog extends DialogFragment {
        public Exception error = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A dialog recreated after rotation gets its error back from the saved state.
            if (null != savedInstanceState)
                this.error = (Exception) savedInstanceState.getSerializable("error");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(this.getResources().getString(R.string.dlgImportError));
            builder.setMessage(String.format(this.getResources().getString(R.string.dlgImportErrorOccurred), this.error.getLocalizedMessage()));
            builder.setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });


            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Exception implements Serializable, so the error is stored here and read back in
            // onCreateDialog after recreation.
            outState.putSerializable("error", this.error);
        }
    }


    /** Asks the user to confirm the import of the locations in the selected KML file. Imports if confirmed */
    public static class ConfirmImportDialog extends DialogFragment {
        public KmlDocument document = null;
        public LocationsListFragment fragment = null;
        /**
         * Creates a new dialog used to confirm importing the KML placemarks
         * @param bundle the saved state from the previous instance. Can be NULL
         * @return the dialog that was created
         */
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(this.getResources().getString(R.string.dlgConfirmImport));

            // Stays 0 when no document was set, as happens after the dialog is recreated.
            int count = 0;

            if (null != this.document) {
                count = this.document.placemarks.size();
            }

            // Zero placemarks keep the number-found message, and one or more switch to the import
            // message. Both are formatted with the count and the noun: 1 gives "placemark", and 3
            // or 0 give "placemarks".
            int messageKey = R.string.dlgConfirmPlacemarksNumberFoundMsg;
            String placemarkNoun = this.getResources().getString(R.string.placemarks);
            if (1 == count)
                placemarkNoun = this.getResources().getString(R.string.placemark);
            if (0 < count) {
                messageKey = R.string.dlgConfirmPlacemarksImportMsg;
            }

            builder.setMessage(String.format(this.getResources().getString(messageKey), count, placemarkNoun));

            /* Display the OK button only if there are some locations to import */
            if (0 < count) {
                // Zero placemarks leave only the Cancel button.
                builder.setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed first, then startImport shows the progress bar
                        // and starts PlacemarkImporter on a new thread.
                        dialog.dismiss();
                        LocationsListFragment fragment = (LocationsListFragment) ConfirmImportDialog.this.fragment;
                        LocationsListFragment.startImport(fragment, ConfirmImportDialog.this.document);
                    }
                });
            }
            builder.setNegativeButton(this.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }
}
