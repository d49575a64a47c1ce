/*
 * Calls BrooklynTransitFeedUtilities directly against the local feed that TransitFeedStandIn.start
 * brings up before each test. It then checks what the calls leave in gvref and in the database.
 * JUnit makes a new instance per test, so db, gvref and feed start fresh each time. The last test
 * instead drives a screen with the feed unreachable and checks that it stays put.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import feedstandin.TransitFeedStandIn;

public class FeedAndDatabaseTest extends AppTest {

	private final BrooklynTransitDbUtilities db = new BrooklynTransitDbUtilities(Screens.app());
	private final BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	private final BrooklynTransitFeedUtilities feed = new BrooklynTransitFeedUtilities(db, gvref);

	@Before
	public void startFeed() throws Exception {
		TransitFeedStandIn.start();
	}

	/**
	 * Joins one column of every row, each value followed by a semicolon, and closes the cursor;
	 * one row holding 2 gives "2;" and no rows give an empty string.
	 */
	private static String column(Cursor cursor, int column) {
		StringBuilder values = new StringBuilder();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			values.append(cursor.getString(column)).append(';');
		cursor.close();
		return values.toString();
	}

	@Test
	public void aRouteWithoutMessagesLeavesNoEarlierRoutesTextOrStops() throws Exception {
		feed.MessagesRoutesWrapper("B41");
		assertEquals(Arrays.asList("Grand Army Plaza", "Flatbush Av / Empire Blvd"), gvref.messagestopslist);
		// B46 has no messages, so this call must clear the text, the stop list and its count left
		// by B41.
		feed.MessagesRoutesWrapper("B46");
		assertEquals("", gvref.MessageText);
		assertEquals(0, gvref.messagestopslist.size());
		assertEquals(0, gvref.MessagesStopsListCount);
	}

	@Test
	public void scheduleChoiceCountsMatchTheirListsAndTheTimetableKeepsItsStopAndTripOrder() throws Exception {
		// The first call fills the route's choices; the second fetches the timetable for the given
		// direction, service class and schedule class.
		feed.RoutesScheduleWrapper("B61");
		feed.RoutesScheduleWrapper("B61", "To Park Slope", "sun", "2026Sep");
		db.open();
		assertEquals("To Park Slope;To Downtown Brooklyn;", column(db.getroutesscheduleDirection("B61"), 0));
		// Each count query returns one row equal to its list's length: 2 directions, 3 service
		// classes, 1 schedule class.
		assertEquals("2;", column(db.getroutesscheduleDirectionCount("B61"), 0));
		assertEquals("wkd;sat;sun;", column(db.getroutesscheduleServiceClass("B61"), 0));
		assertEquals("3;", column(db.getroutesscheduleServiceClassCount("B61"), 0));
		assertEquals("2026Sep;", column(db.getroutesscheduleClass("B61"), 0));
		assertEquals("1;", column(db.getroutesscheduleClassCount("B61"), 0));
		db.close();
		// Only the header row and the first two trips are compared, the slice running from the
		// first <tr> up to the row that starts at 08:30.
		String html = feed.Preparehtmlschedule("B61 Red Hook - Park Slope", "B61", "To Park Slope", "sun", "2026Sep");
		assertEquals("<tr><th>Court St / Atlantic Av</th><th>Van Brunt St / Verona St</th><th>Beard St / IKEA</th><th>Smith St / 9 St</th><th>9 St / 5 Av</th></tr>\n"
				+ "<tr><td>07:30</td><td>07:42</td><td>07:48</td><td>07:57</td><td>08:03</td></tr>\n"
				+ "<tr><td>08:00</td><td>08:12</td><td>08:18</td><td>08:27</td><td>08:33</td></tr>",
				html.substring(html.indexOf("<tr>"), html.indexOf("<tr><td>08:30")).trim());
	}

	@Test
	public void predictionsReplaceOnlyTheEarlierOnesOfThatStop() throws Exception {
		feed.PredictionsWrapper("B41", "301006", "B41 Flatbush Av", "Flatbush Av / Church Av");
		feed.PredictionsWrapper("B41", "301010", "B41 Flatbush Av", "Kings Plaza");
		feed.PredictionsWrapper("B41", "301006", "B41 Flatbush Av", "Flatbush Av / Church Av");
		db.open();
		// Fetching stop 301006 twice still leaves 10 rows, not 20, and the 10 rows for 301010
		// survive the refetch.
		assertEquals(10, db.getPredictions("B41", "301006").getCount());
		assertEquals(10, db.getPredictions("B41", "301010").getCount());
		db.close();
	}

	@Test
	public void anUnreachableFeedIsReportedAndTheScreenStays() throws Exception {
		Screens.feedDown();
		Activity stops = Screens.open(new android.content.Intent("com.solsavel.BrooklynTransitLoadStopsActivity").putExtra("RouteTag", "B41")).get();
		Screens.menu(stops);
		Screens.click(stops, R.id.routescheduletextView);
		Screens.await("the failure", () -> "Failed to load route list".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, no screen has been started.
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
	}
}
