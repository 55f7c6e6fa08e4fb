/*
 * Content provider over one SQLite table of places. onCreate only builds the open helper; each
 * call then matches its Uri, throwing on an unknown one, before it queries, inserts or deletes.
 * Directory Uris list or insert, item Uris ending in a row id read or delete that single row, and
 * update is refused.
 */
package app.location.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The stored places behind LocationContract.CONTENT_URI: one SQLite table, listed whole or read and
 * deleted one row at a time by its Uri.
 */
public class LocationsContentProvider extends ContentProvider {

	/**
	 * Also the path segment that the matcher expects after the authority.
	 */
	public static final String TABLE = "tpelocations";
	private static final int LOCATIONS = 1;
	private static final int LOCATION_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(LocationContract.CONTENT_URI.getAuthority(), TABLE, LOCATIONS);
		MATCHER.addURI(LocationContract.CONTENT_URI.getAuthority(), TABLE + "/#", LOCATION_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The database file and table are created on the first readable or writable open, not
		// here; at version 1, onUpgrade has nothing to run.
		helper = new SQLiteOpenHelper(getContext(), "locations.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + LocationContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ LocationContract.TITLE + " TEXT, " + LocationContract.LATITUDE + " REAL, "
						+ LocationContract.LONGITUDE + " REAL, " + LocationContract.LAT_DELTA + " REAL, "
						+ LocationContract.LON_DELTA + " REAL, " + LocationContract.ALTITUDE + " REAL, "
						+ LocationContract.TIMEZONEID + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Turns NO_MATCH into an exception so that every caller can compare against a known code.
	 */
	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (UriMatcher.NO_MATCH == match) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String[] rowId(Uri uri) {
		return new String[] { String.valueOf(ContentUris.parseId(uri)) };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (LOCATION_ID == match(uri)) {
			// An item Uri replaces any selection the caller passed with the row id.
			selection = LocationContract._ID + " = ?";
			selectionArgs = rowId(uri);
		}
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return (LOCATION_ID == match(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + "vnd.telvabex.tpelocation";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (LOCATIONS != match(uri)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, which gives a Uri ending in -1.
		return ContentUris.withAppendedId(LocationContract.CONTENT_URI, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (LOCATION_ID != match(uri)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's selection is ignored, and the count is 0 or 1 because _ID is the primary
		// key.
		return helper.getWritableDatabase().delete(TABLE, LocationContract._ID + " = ?", rowId(uri));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Places are not updated");
	}
}
