/*
 * Robolectric tests for LocationsListActivity and its list fragment. They cover importing KML
 * files handed over by ACTION_VIEW intents, the confirmation, result and error dialogs, filtering,
 * returning a picked place to the caller, deleting and exporting. Places are seeded into and read
 * back from the LocationStore singleton through the application's ContentResolver. The helpers
 * start the activity, drain the main looper and poll until a dialog fragment with a given tag has
 * its dialog. Import, deletion and filtering can finish after the call that started them, so
 * checks on their outcome wait through await instead of asserting at once. One test feeds
 * KmlHandler SAX callbacks directly to check how it joins split text.
 */
package com.telvabex.tpeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.maps.model.LatLng;

import app.kml.KmlHandler;
import app.kml.Placemark;
import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.helpers.AttributesImpl;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocationsListActivityTest {

    /**
     * ContentResolver of the Robolectric application; every helper that stores or queries places
     * goes through it.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a place with elevation -32768.0, the same value the elevation test below expects for
     * a place imported without a usable elevation; a null tz leaves the record without a time
     * zone.
     */
    private void store(String title, double lat, double lon, String tz) {
        LocationStore.getInstance().insert(new LocationRecord(title, new LatLng(lat, lon), -32768.0,
                null == tz ? null : TimeZone.getTimeZone(tz)), cr);
    }

    /**
     * Titles in the order queryAll returns them, so assertions can check what the store holds
     * independently of the list adapter's sorting and filtering.
     */
    private ArrayList<String> storedTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (LocationRecord r : LocationStore.getInstance().queryAll(cr)) titles.add(r.getTitle());
        return titles;
    }

    /**
     * Each round runs everything queued on the main looper, then calls found, and returns the
     * first non-null result. Between rounds a 10 ms sleep gives background work time to post to
     * the looper. After 500 rounds (about five seconds plus the work itself) the test fails.
     */
    private static <T> T await(Callable<T> found) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = found.call();
            if (null != t) return t;
            Thread.sleep(10);
        }
        fail("timed out");
        // Never reached because fail throws; it is only there so the method compiles.
        return null;
    }

    /**
     * The fragment is found by its layout id; the cast throws if a different fragment type
     * occupies that id.
     */
    private static LocationsListActivity.LocationsListFragment listOf(Activity a) {
        return (LocationsListActivity.LocationsListFragment) a.getFragmentManager().findFragmentById(R.id.listFragment);
    }

    /**
     * Returns null to await until a DialogFragment with this tag has been added and has created
     * its dialog; the cast assumes that dialog is an AlertDialog.
     */
    private static AlertDialog dialog(Activity a, String tag) throws Exception {
        return await(() -> {
            DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
            return null == f ? null : (AlertDialog) f.getDialog();
        });
    }

    /**
     * Drains the main looper after the click so the store changes and dialogs the click triggers
     * have run before the caller's next assertion.
     */
    private static void yes(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of the framework's android.R.id.message view, where an AlertDialog shows its
     * message.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Titles in adapter order, so they reflect the list's sorting and filtering, unlike
     * storedTitles; for example the import test expects "[Bay & Pier, Dune, Home, Summit]".
     */
    private static ArrayList<String> shownTitles(LocationsListActivity.LocationsListFragment f) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < f.getListAdapter().getCount(); i++) titles.add(((LocationRecord) f.getListAdapter().getItem(i)).getTitle());
        return titles;
    }

    private static ActionMode select(ListView list, int... rows) {
        // Row numbers are adapter rows, and ListView check positions count header views first, so
        // the header count is added to each.
        for (int row : rows) list.setItemChecked(row + list.getHeaderViewsCount(), true);
        // The multi-choice action mode that checking a row started is only held in ListView's
        // private mChoiceActionMode field, so it is read by reflection.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    private Activity open(Intent intent, String file, String content) throws Exception {
        if (null != file) {
            // The content is written into the app's cache directory, and its file URI becomes the
            // intent's data; with a null file the intent is used unchanged.
            File kml = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
            try (FileWriter w = new FileWriter(kml)) { w.write(content); }
            intent.setData(Uri.fromFile(kml));
        }
        // setup() drives the activity through create, start and resume, and the idle then lets
        // work it posted run.
        Activity a = Robolectric.buildActivity(LocationsListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void importsKmlCountingInvalidAndDuplicatePlacemarks() throws Exception {
        // Home at latitude 48.5 and longitude 2.5 matches "Home again" in the KML, whose
        // coordinates "2.5,48.5" are in KML's longitude,latitude order, so that placemark is the
        // duplicate.
        store("Home", 48.5, 2.5, null);
        // Five placemarks in two folders. Dune, Summit and Bay & Pier are valid, Nowhere has no
        // Point and is the invalid one, and Home again duplicates Home. The confirmation counts
        // all five; the result reports 3 imported, 1 invalid and 1 duplicate.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Folder><name>Coast</name><Placemark><name>Dune</name><Point><coordinates>-1.25,44.5,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Summit</name><ExtendedData><Data name=\"timezoneID\"><value>Europe/Zurich</value></Data>"
                + "<Data name=\"elevation\"><value>4478.5</value></Data></ExtendedData><Point><coordinates>7.625,45.875</coordinates></Point></Placemark>"
                + "<Placemark><name>Bay &amp; Pier</name><Point><coordinates>-122.5,37.75,0</coordinates></Point></Placemark></Folder>"
                + "<Folder><name>Hills</name>"
                + "<Placemark><name>Nowhere</name></Placemark>"
                + "<Placemark><name>Home again</name><Point><coordinates>2.5,48.5</coordinates></Point></Placemark>"
                + "</Folder></Document></kml>";
        Activity a = open(new Intent(Intent.ACTION_VIEW), "places.kml", kml);
        AlertDialog confirm = dialog(a, "confirmImport");
        assertTrue(message(confirm), message(confirm).startsWith("Import 5 places"));
        yes(confirm);

        String done = message(dialog(a, "importConfirmed"));
        assertTrue(done, done.contains("3 places were imported") && done.contains("1 invalid, 1 duplicate"));
        // The three imported places plus the pre-stored Home, in alphabetical order; the escaped
        // &amp; arrives as a plain ampersand.
        assertEquals("[Bay & Pier, Dune, Home, Summit]", shownTitles(listOf(a)).toString());
        for (LocationRecord r : LocationStore.getInstance().queryAll(cr)) {
            if (r.getTitle().equals("Summit")) {
                // Summit keeps the elevation and timezoneID from its ExtendedData, and its
                // latitude comes from the second coordinate, "7.625,45.875" giving 45.875.
                assertEquals(4478.5, r.getElevation(), 0);
                assertEquals("Europe/Zurich", r.getTimeZone().getID());
                assertEquals(45.875, r.getLatLng().latitude, 1e-9);
            }
        }
        // Only Summit contains "su" once case is ignored. Filtering is applied to the adapter
        // later, so the check waits until exactly one row remains.
        listOf(a).getListView().setFilterText("su");
        assertEquals("[Summit]", await(() -> 1 == listOf(a).getListAdapter().getCount() ? shownTitles(listOf(a)).toString() : null));
    }

    @Test
    public void importOfAFileThatIsNotXmlShowsTheError() throws Exception {
        // Text without markup cannot be parsed as XML, so the importError dialog appears instead
        // of the confirmation and the list stays empty.
        Activity a = open(new Intent(Intent.ACTION_VIEW), "notes.kml", "just some text, no markup");
        assertTrue(message(dialog(a, "importError")).startsWith("The file could not be read:"));
        assertEquals(0, listOf(a).getListAdapter().getCount());
    }

    @Test
    public void importErrorIsStillShownAfterRotation() throws Exception {
        // The file is written here instead of through open so the ActivityController is kept and
        // recreate can be called on it.
        File kml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.kml");
        Files.write(kml.toPath(), "just some text, no markup".getBytes("UTF-8"));
        ActivityController<LocationsListActivity> c = Robolectric.buildActivity(LocationsListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(kml))).setup();
        dialog(c.get(), "importError");
        // recreate destroys and rebuilds the activity as a rotation does. The loop then looks for
        // an ImportErrorDialog among the new activity's fragments and checks its message; at least
        // one must be present.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : c.get().getFragmentManager().getFragments()) {
            if (f instanceof LocationsListActivity.ImportErrorDialog) {
                assertTrue(message((AlertDialog) ((DialogFragment) f).getDialog()).startsWith("The file could not be read:"));
                shown++;
            }
        }
        assertTrue(0 < shown);
    }

    @Test
    public void placeWhoseElevationIsNoNumberIsImportedWithoutOne() throws Exception {
        // The elevation value "unknown" is not a number. The placemark still imports, and its
        // stored elevation is -32768.0, as for places stored without one.
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><name>Col</name><ExtendedData>"
                + "<Data name=\"elevation\"><value>unknown</value></Data></ExtendedData>"
                + "<Point><coordinates>6.5,45.5</coordinates></Point></Placemark></kml>";
        Activity a = open(new Intent(Intent.ACTION_VIEW), "col.kml", kml);
        yes(dialog(a, "confirmImport"));
        // With a single place the message uses the singular wording.
        assertEquals("1 place was imported.", message(dialog(a, "importConfirmed")));
        assertEquals(-32768.0, LocationStore.getInstance().queryAll(cr).get(0).getElevation(), 0);
    }

    /**
     * Feeds one element to the handler as SAX callbacks: a start tag, one characters call per
     * chunk, then the end tag. This reproduces text split across calls, as a parser may deliver
     * it.
     */
    private static void element(KmlHandler h, String name, String... chunks) throws Exception {
        h.startElement("", name, name, new AttributesImpl());
        for (String chunk : chunks) h.characters(chunk.toCharArray(), 0, chunk.length());
        h.endElement("", name, name);
    }

    /**
     * Produces <Data name="..."><value>chunks</value></Data>, the ExtendedData form from which
     * timezoneID and elevation are read in the tests above.
     */
    private static void data(KmlHandler h, String name, String... chunks) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "name", "name", "CDATA", name);
        h.startElement("", "Data", "Data", attrs);
        element(h, "value", chunks);
        h.endElement("", "Data", "Data");
    }

    @Test
    public void kmlTextInSeveralChunksIsJoinedAndAFolderNameStaysOffThePlacemark() throws Exception {
        // The handler is driven without an XML parser, so chunk boundaries are exactly those given
        // below.
        KmlHandler h = new KmlHandler();
        h.startDocument();
        h.startElement("", "Placemark", "Placemark", new AttributesImpl());
        // The chunks "Bay ", "&" and " Pier" must be joined into "Bay & Pier"; likewise "12" and
        // "5.5" must give the elevation 125.5, not 12 or 5.5.
        element(h, "name", "Bay ", "&", " Pier");
        element(h, "description", "A long ", "text");
        h.startElement("", "ExtendedData", "ExtendedData", new AttributesImpl());
        data(h, "timezoneID", "America/Los", "_Angeles");
        data(h, "elevation", "12", "5.5");
        h.endElement("", "ExtendedData", "ExtendedData");
        element(h, "coordinates", "-122.5,", "37.75,0");
        h.endElement("", "Placemark", "Placemark");
        // A name arriving after the Placemark has closed, as a following folder's name would, must
        // not overwrite the placemark's name; the expected string still shows "Bay & Pier".
        element(h, "name", "Next folder");
        assertEquals(1, h.document.placemarks.size());
        Placemark p = h.document.placemarks.get(0);
        assertEquals("Bay & Pier|A long text|America/Los_Angeles|125.5|-122.5,37.75,0",
                p.name + "|" + p.description + "|" + p.timezoneId + "|" + p.elevation + "|" + p.coordinates);
    }

    @Test
    public void tapReturnsThePlaceAndSecondaryModeOffersSetSecondary() throws Exception {
        store("Beach", 10, 20, null);
        store("Alp", 46, 8, null);
        Activity a = open(new Intent(), null, null);
        ListView list = listOf(a).getListView();
        // performItemClick takes the raw list position, headers included. The test expects
        // position 2 to give the same place as adapter row 1, picked by select(list, 1) below,
        // which requires one header row ahead of the places.
        list.performItemClick(list.getChildAt(2), 2, 0);
        LocationRecord beach = LocationStore.getInstance().queryAll(cr).get(1);
        // A plain tap finishes with RESULT_OK and an ACTION_PICK intent carrying the place's
        // content URI. With no EXTRA_TEXT in the request, the result has none and the action mode
        // hides Set secondary.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getResultIntent().getAction());
        assertEquals(beach.uri, shadowOf(a).getResultIntent().getData());
        assertFalse(shadowOf(a).getResultIntent().hasExtra(Intent.EXTRA_TEXT));
        assertFalse(select(list, 0).getMenu().findItem(R.id.mnuSetSecondary).isVisible());

        // When started with EXTRA_TEXT "secondary", the action mode shows Set secondary, and
        // choosing it returns the same place's URI with the extra echoed back.
        a = open(new Intent().putExtra(Intent.EXTRA_TEXT, "secondary"), null, null);
        ActionMode mode = select(listOf(a).getListView(), 1);
        assertTrue(mode.getMenu().findItem(R.id.mnuSetSecondary).isVisible());
        mode.getMenu().performIdentifierAction(R.id.mnuSetSecondary, 0);
        assertEquals(beach.uri, shadowOf(a).getResultIntent().getData());
        assertEquals("secondary", shadowOf(a).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletesOneThenTwoPlaces() throws Exception {
        store("A", 1, 1, null);
        store("B", 2, 2, null);
        store("C", 3, 3, null);
        store("D", 4, 4, null);
        Activity a = open(new Intent(), null, null);
        LocationsListActivity.LocationsListFragment f = listOf(a);
        // With one checked row, the single-place dialog names the place, "Delete A?". After
        // confirming, both the store and the shown list lose A.
        select(f.getListView(), 0).getMenu().performIdentifierAction(R.id.mnuDeleteLocation, 0);
        AlertDialog one = dialog(a, "deleteLocation");
        assertEquals("Delete A?", message(one));
        yes(one);
        assertEquals("[B, C, D]", storedTitles().toString());
        assertEquals("[B, C, D]", shownTitles(f).toString());

        // After A is gone, rows 0 and 2 are B and D. Two checked rows bring up the
        // deleteMultipleLocations dialog, and the adapter refreshes later, so the test waits for
        // its count to drop to one before checking that only C remains.
        select(f.getListView(), 0, 2).getMenu().performIdentifierAction(R.id.mnuDeleteLocation, 0);
        yes(dialog(a, "deleteMultipleLocations"));
        await(() -> 1 == f.getListAdapter().getCount() ? true : null);
        assertEquals("[C]", storedTitles().toString());
        assertEquals("[C]", shownTitles(f).toString());
    }

    @Test
    public void deleteTakesTheRowStillCheckedAndTheContextMenusRow() throws Exception {
        store("A", 1, 1, null);
        store("B", 2, 2, null);
        store("C", 3, 3, null);
        Activity a = open(new Intent(), null, null);
        LocationsListActivity.LocationsListFragment f = listOf(a);
        ListView list = f.getListView();
        ActionMode mode = select(list, 0, 2);
        // Unchecks row 0 again, adding the header count by hand as select does, so only C stays
        // checked and the delete uses the single-place dialog for C.
        list.setItemChecked(list.getHeaderViewsCount(), false);
        mode.getMenu().performIdentifierAction(R.id.mnuDeleteLocation, 0);
        AlertDialog one = dialog(a, "deleteLocation");
        assertEquals("Delete C?", message(one));
        yes(one);
        assertEquals("[A, B]", storedTitles().toString());

        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // List position 1 is the first row after the header, which is A once C is gone. Selecting
        // the menu item with id 3 leads, per the assertions, to the confirmation "Delete A?".
        f.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(1), 1, 0));
        f.onContextItemSelected(menu.findItem(3));
        AlertDialog fromMenu = dialog(a, "confirmImport");
        assertEquals("Delete A?", message(fromMenu));
        yes(fromMenu);
        assertEquals("[B]", storedTitles().toString());
    }

    @Test
    public void exportsEveryPlaceAsKmlAndOffersToShareIt() throws Exception {
        // Lighthouse has a time zone and Mesa has none. Neither has an elevation, and both are
        // expected in the export with altitude 0.000000 and coordinates in
        // longitude,latitude,altitude order with six decimals.
        store("Lighthouse", 50.125, -5.5, "Europe/London");
        store("Mesa", 36.25, -110.75, null);
        Activity a = open(new Intent(), null, null);
        shadowOf(a).clickMenuItem(R.id.mnuExportLocations);
        // Export starts a chooser wrapping a send intent of the KML MIME type. Its stream is a
        // content URI of the fileprovider authority under exports/, matching the single file
        // expected in the app's files directory.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.google-earth.kml+xml", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String[] files = new File(a.getFilesDir(), "exports").list();
        assertEquals(1, files.length);
        assertEquals("content://com.telvabex.tpeandroid.fileprovider/exports/" + files[0], uri.toString());
        String kml = new String(Files.readAllBytes(new File(a.getFilesDir(), "exports/" + files[0]).toPath()), "UTF-8");
        assertTrue(kml, kml.contains("<name>Lighthouse</name>") && kml.contains("-5.500000,50.125000,0.000000")
                && kml.contains("<value>Europe/London</value>"));
        assertTrue(kml, kml.contains("<name>Mesa</name>") && kml.contains("-110.750000,36.250000,0.000000"));

        // Empties the store, then opens the exported content URI with ACTION_VIEW. The import
        // reads the file back through the FileProvider, so both places must survive the round
        // trip.
        for (LocationRecord r : LocationStore.getInstance().queryAll(cr)) LocationStore.getInstance().delete(r.uri, cr);
        Activity b = open(new Intent(Intent.ACTION_VIEW, uri), null, null);
        yes(dialog(b, "confirmImport"));
        assertEquals("2 places were imported.", message(dialog(b, "importConfirmed")));
        assertEquals("[Lighthouse, Mesa]", storedTitles().toString());
    }
}
