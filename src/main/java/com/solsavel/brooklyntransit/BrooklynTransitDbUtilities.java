/*
 * Wraps one SQLiteOpenHelper over nine tables, which are created the first time the database file
 * is opened. Every table has an autoincrement _id, which the readers use both for ordering and for
 * paging. Readers call open(), take a Cursor that reads through the shared db field, close it, and
 * then call close(). The write methods open and close around their own statements, so they must
 * not run while a reader's cursor is still in use: their close() closes the database that the
 * cursor reads from. Paged readers take maxpid, the highest _id already shown, and return only
 * rows with larger ids.
 */
package com.solsavel.brooklyntransit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's SQLite database: what the feed utilities store from the transit feed, the favorite
 * locations and the proximity alerts. Query methods are called between open() and close(); insert,
 * delete and replace methods open and close the database themselves.
 */
public class BrooklynTransitDbUtilities {

	private static final String DATABASE_NAME = "brooklyntransit.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until open(); every query method reads through it, and close() closes the database
	 * through the helper without clearing this reference.
	 */
	private final DatabaseHelper dbhelper;
	private SQLiteDatabase db;

	/**
	 * onCreate runs only when getWritableDatabase finds no database file, and it creates all nine
	 * tables in one pass.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, routename TEXT, routetag TEXT)");
			db.execSQL("CREATE TABLE routeconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, directiontitle TEXT, stoptag TEXT,"
					+ " stoptitle TEXT, stopid TEXT, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE routepoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, pathindex INTEGER, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE routeschedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, direction TEXT, serviceclass TEXT, scheduleclass TEXT)");
			db.execSQL("CREATE TABLE scheduletimes (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, direction TEXT, serviceclass TEXT,"
					+ " scheduleclass TEXT, tripindex INTEGER, stoptitle TEXT, time TEXT)");
			db.execSQL("CREATE TABLE predictions (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, stoptag TEXT, routename TEXT, stoptitle TEXT,"
					+ " directiontitle TEXT, minutes INTEGER, vehicle TEXT)");
			db.execSQL("CREATE TABLE vehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, vehicleid TEXT, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE favoritelocations (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE proximityalerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopname TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Creating the helper does not touch the file; the file is first opened or created in open().
	 */
	public BrooklynTransitDbUtilities(Context context) {
		dbhelper = new DatabaseHelper(context);
	}

	public void open() {
		// On a fresh install this first call creates the file and runs DatabaseHelper.onCreate, so
		// every table exists before any query runs.
		db = dbhelper.getWritableDatabase();
	}

	public void close() {
		dbhelper.close();
	}

	/** Routes after maxpid in id order: 0 name, 1 tag, 2 id; names containing query when one is given. */
	public Cursor getroutesData(int maxpid, String query) {
		// A null or empty query returns every row after maxpid. Otherwise routename must contain
		// query, matched with LIKE, so ASCII letters match regardless of case and any % or _ in
		// query still act as wildcards.
		if (query == null || query.equals(""))
			return db.rawQuery("SELECT routename, routetag, _id FROM routes WHERE _id > ? ORDER BY _id", new String[] {Integer.toString(maxpid)});
		return db.rawQuery("SELECT routename, routetag, _id FROM routes WHERE _id > ? AND routename LIKE '%' || ? || '%' ORDER BY _id",
				new String[] {Integer.toString(maxpid), query});
	}

	/** The route's stops in one direction: 0 id, 1 route tag, 2 direction, 3 stop tag, 4 title, 5 stop id, 6 latitude, 7 longitude. */
	public Cursor getrouteConfigDetail(String routeTag, String direction, int maxpid, String query) {
		// A stop is stored once for each direction it lies in, so the direction filter keeps any
		// stop from appearing twice in one list.
		String sql = "SELECT _id, routetag, directiontitle, stoptag, stoptitle, stopid, latitude, longitude FROM routeconfig"
				+ " WHERE routetag = ? AND directiontitle = ? AND _id > ?";
		if (query == null || query.equals(""))
			return db.rawQuery(sql + " ORDER BY _id", new String[] {routeTag, direction, Integer.toString(maxpid)});
		return db.rawQuery(sql + " AND stoptitle LIKE '%' || ? || '%' ORDER BY _id", new String[] {routeTag, direction, Integer.toString(maxpid), query});
	}

	/** The titles of the route's directions, in the order the feed gave them. */
	public Cursor getrouteDirections(String routeTag) {
		// GROUP BY leaves one row per title, and ORDER BY MIN(_id) sorts the titles by their first
		// stored stop, which is the feed's direction order because replaceRows inserts rows in
		// list order.
		return db.rawQuery("SELECT directiontitle FROM routeconfig WHERE routetag = ? GROUP BY directiontitle ORDER BY MIN(_id)", new String[] {routeTag});
	}

	/** The route's stops, each once: 0 title, 1 latitude, 2 longitude. */
	public Cursor getrouteStops(String routeTag) {
		// A stop that serves two directions has two rows; grouping on stoptag keeps one. Its
		// columns come from one of those rows, and all of them carry the same title and position,
		// copied from the same stop element.
		return db.rawQuery("SELECT stoptitle, latitude, longitude FROM routeconfig WHERE routetag = ? GROUP BY stoptag ORDER BY MIN(_id)", new String[] {routeTag});
	}

	/** The points of the route's paths: 0 path index, 1 latitude, 2 longitude. */
	public Cursor getroutePoints(String routeTag) {
		// Ordering by _id keeps each path's points together and in feed order, because RouteConfig
		// inserts them path by path.
		return db.rawQuery("SELECT pathindex, latitude, longitude FROM routepoints WHERE routetag = ? ORDER BY _id", new String[] {routeTag});
	}

	/** The route's vehicles: 0 id, 1 latitude, 2 longitude. */
	public Cursor getVehicles(String routeTag) {
		return db.rawQuery("SELECT vehicleid, latitude, longitude FROM vehicles WHERE routetag = ? ORDER BY _id", new String[] {routeTag});
	}

	/** A stop's predicted arrivals, soonest first: 0 direction, 1 minutes, 2 vehicle. */
	public Cursor getPredictions(String routeTag, String stopTag) {
		// Predictions with the same minutes fall back to insertion order.
		return db.rawQuery("SELECT directiontitle, minutes, vehicle FROM predictions WHERE routetag = ? AND stoptag = ? ORDER BY minutes, _id",
				new String[] {routeTag, stopTag});
	}

	/**
	 * column is spliced into the SQL text rather than bound, so only the three fixed column names
	 * passed by the wrappers below ever reach it.
	 */
	private Cursor scheduleChoices(String column, String routeTag) {
		return db.rawQuery("SELECT " + column + " FROM routeschedule WHERE routetag = ? GROUP BY " + column + " ORDER BY MIN(_id)", new String[] {routeTag});
	}

	/**
	 * Returns a cursor with one row and one column holding the count; COUNT(DISTINCT) does not
	 * count NULLs.
	 */
	private Cursor scheduleChoiceCount(String column, String routeTag) {
		return db.rawQuery("SELECT COUNT(DISTINCT " + column + ") FROM routeschedule WHERE routetag = ?", new String[] {routeTag});
	}

	public Cursor getroutesscheduleDirection(String routeTag) {
		return scheduleChoices("direction", routeTag);
	}

	public Cursor getroutesscheduleDirectionCount(String routeTag) {
		return scheduleChoiceCount("direction", routeTag);
	}

	public Cursor getroutesscheduleServiceClass(String routeTag) {
		return scheduleChoices("serviceclass", routeTag);
	}

	public Cursor getroutesscheduleServiceClassCount(String routeTag) {
		return scheduleChoiceCount("serviceclass", routeTag);
	}

	public Cursor getroutesscheduleClass(String routeTag) {
		return scheduleChoices("scheduleclass", routeTag);
	}

	public Cursor getroutesscheduleClassCount(String routeTag) {
		return scheduleChoiceCount("scheduleclass", routeTag);
	}

	/** One timetable's times, trip by trip: 0 trip index, 1 stop title, 2 time. */
	public Cursor getScheduleTimes(String routeTag, String direction, String serviceClass, String scheduleClass) {
		// Sorting by tripindex and then _id gives each trip's stops in feed order, which
		// Preparehtmlschedule needs so that its cells line up under trip 0's header.
		return db.rawQuery("SELECT tripindex, stoptitle, time FROM scheduletimes WHERE routetag = ? AND direction = ? AND serviceclass = ?"
				+ " AND scheduleclass = ? ORDER BY tripindex, _id", new String[] {routeTag, direction, serviceClass, scheduleClass});
	}

	/** Favorite locations after maxpid: 0 id, 1 name, 2 latitude, 3 longitude. */
	public Cursor getFavoriteLocation(int maxpid) {
		// Passing 0 returns every location, because autoincrement ids start at 1.
		return db.rawQuery("SELECT _id, name, latitude, longitude FROM favoritelocations WHERE _id > ? ORDER BY _id", new String[] {Integer.toString(maxpid)});
	}

	public Cursor getFavoriteLocationByName(String query, int maxpid) {
		// Unlike getroutesData, an empty query still goes through LIKE, where '%%' matches every
		// non-null name.
		return db.rawQuery("SELECT _id, name, latitude, longitude FROM favoritelocations WHERE _id > ? AND name LIKE '%' || ? || '%' ORDER BY _id",
				new String[] {Integer.toString(maxpid), query});
	}

	public Cursor getCountFavoriteLocationByName(String name) {
		// Counts exact matches only; = compares case-sensitively, unlike the LIKE searches above.
		return db.rawQuery("SELECT COUNT(*) FROM favoritelocations WHERE name = ?", new String[] {name});
	}

	/**
	 * Opens and closes the database itself, so it is called outside a reader's open()/close()
	 * pair.
	 */
	public void insertFavoriteLocation(String name, float latitude, float longitude) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		open();
		db.insert("favoritelocations", null, cv);
		close();
	}

	public void deleteFavoriteLocation(int id) {
		open();
		// An id with no row deletes nothing and raises no error.
		db.delete("favoritelocations", "_id = ?", new String[] {Integer.toString(id)});
		close();
	}

	public void insertProximityAlertRow(String stopName) {
		ContentValues cv = new ContentValues();
		cv.put("stopname", stopName);
		open();
		db.insert("proximityalerts", null, cv);
		close();
	}

	/**
	 * Over an empty table MAX gives one row holding NULL, not zero rows.
	 */
	public Cursor getmaxidProximityAlert() {
		return db.rawQuery("SELECT MAX(_id) FROM proximityalerts", null);
	}

	/** Replaces the rows of table that match where (all rows when it is null) with rows, at once. */
	public void replaceRows(String table, String where, String[] whereArgs, List<ContentValues> rows) {
		// The delete and the inserts share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back, and readers see either the old rows
		// or the whole new set. An empty rows list leaves the matched rows deleted.
		open();
		db.beginTransaction();
		try {
			db.delete(table, where, whereArgs);
			for (ContentValues row : rows)
				db.insert(table, null, row);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Runs after endTransaction on both success and failure, so the database never stays
			// open after a write.
			close();
		}
	}
}
