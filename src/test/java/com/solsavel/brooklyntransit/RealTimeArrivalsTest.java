/*
 * Walks the real-time arrivals screens under Robolectric: the route list, a route's directions, a
 * direction's stops, the arrivals at a stop and the route map, with paging, search, Back and a
 * feed that cannot be reached. Tests that start from the menu go through realTimeRouteList, which
 * launches the app and so starts TransitFeedStandIn. The others start it themselves, load B41
 * through BrooklynTransitFeedUtilities and open a screen directly with the extras an earlier
 * screen would send. Each action that starts a screen must be followed by Screens.next, which
 * takes that start off the queue and opens it, before the next such action.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import feedstandin.TransitFeedStandIn;

public class RealTimeArrivalsTest extends AppTest {

	/**
	 * Sets the main field inherited from AppTest, then opens the menu and taps its real-time
	 * entry; the route list is the screen that tap starts.
	 */
	private Activity realTimeRouteList() throws Exception {
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.realtimearrivaltextView);
		return Screens.next(BrooklynTransitRealTimeRouteSelectionActivity.class);
	}

	/**
	 * The cast works for any TextView, EditText included, so this also reads a search field's
	 * text.
	 */
	private static String header(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void realTimeRouteListPagesAndSearches() throws Exception {
		Activity routes = realTimeRouteList();
		assertEquals("Real Time Arrivals : Select Route", header(routes, R.id.realtimeroutestextView));
		TableLayout rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		// A first page holds five routes. Load More appends the other two in the order the list
		// gives them, so the seven lines below keep the first five where they were.
		assertEquals(5, rows.getChildCount());
		Screens.click(routes, R.id.loadmorerealtimeroutebutton);
		assertEquals("B41 Flatbush Av\nB44 Nostrand Av\nB46 Utica Av\nB61 Red Hook - Park Slope\nB63 5 Av\nB35 Church Av\nB1 Bay Ridge - Manhattan Beach\n",
				Screens.texts(rows));
		((EditText) routes.findViewById(R.id.searchrouteeditText)).setText("Utica");
		// A search starts a new route selection screen rather than filtering this one. So routes
		// must be taken again from next, and the old rows table is no longer the one shown.
		Screens.click(routes, R.id.searchrouteimageView);
		routes = Screens.next(BrooklynTransitRealTimeRouteSelectionActivity.class);
		assertEquals("B46 Utica Av\n", Screens.texts(Screens.table(routes, R.id.realtimeroutedettablelayout)));
	}

	@Test
	public void arrivalsFromARouteThroughItsDirectionAndStopInMinutes() throws Exception {
		Activity routes = realTimeRouteList();
		// Row 0 is B41; its direction icon, not the row itself, leads to the directions.
		Screens.inRow(Screens.table(routes, R.id.realtimeroutedettablelayout), 0, R.id.realtimeroutedirectionrowimageView).performClick();
		Activity directions = Screens.next(BrooklynTransitRealTimeDirectionActivity.class);
		assertEquals("Directions for Route : B41 Flatbush Av", header(directions, R.id.realtimeroutestextView));
		TableLayout rows = Screens.table(directions, R.id.realtimeroutedettablelayout);
		assertEquals("Southbound to Kings Plaza\nNorthbound to Downtown Brooklyn\n", Screens.texts(rows));

		// On the directions screen the whole row is the target; row 0 is southbound.
		rows.getChildAt(0).performClick();
		Activity stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		assertEquals("Stops for Route : B41 Flatbush Av and Direction : Southbound to Kings Plaza", header(stops, R.id.stoplocationstextView));
		rows = Screens.table(stops, R.id.stoplocdettablelayout);
		assertEquals("Fulton St / Flatbush Av Ext\nFlatbush Av / Atlantic Av\nFlatbush Av / 7 Av\nGrand Army Plaza\nFlatbush Av / Empire Blvd\n", Screens.texts(rows));
		// Stops come five to a page: the second page brings the table to ten, and a third Load
		// More finds nothing, so the unfiltered direction has exactly ten stops.
		Screens.click(stops, R.id.loadmorestopbutton);
		assertEquals(10, rows.getChildCount());
		Screens.click(stops, R.id.loadmorestopbutton);
		assertEquals("No Stop Locations to load", ShadowToast.getTextOfLatestToast());

		((EditText) stops.findViewById(R.id.searchstoploceditText)).setText("Utica");
		// A search with no match gives an empty table and the same toast as an exhausted Load
		// More.
		Screens.click(stops, R.id.searchstopimageView);
		stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		assertEquals(0, Screens.table(stops, R.id.stoplocdettablelayout).getChildCount());
		assertEquals("No Stop Locations to load", ShadowToast.getTextOfLatestToast());
		((EditText) stops.findViewById(R.id.searchstoploceditText)).setText("Church");
		Screens.click(stops, R.id.searchstopimageView);
		stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		rows = Screens.table(stops, R.id.stoplocdettablelayout);
		assertEquals("Flatbush Av / Church Av\n", Screens.texts(rows));

		// The Church search leaves one stop, so its arrivals icon is in row 0.
		Screens.inRow(rows, 0, R.id.viewarrivalsimageView).performClick();
		Activity arrivals = Screens.next(BrooklynTransitArrivalsActivity.class);
		assertEquals("Arrivals at Stop : Flatbush Av / Church Av\nRoute : B41 Flatbush Av", header(arrivals, R.id.realtimeroutestextView));
		// Ten lines means both directions serve this stop, since TransitFeedStandIn sends at most
		// five predictions per direction.
		String[] predicted = Screens.texts(Screens.table(arrivals, R.id.realtimeroutedettablelayout)).split("\n");
		assertEquals(10, predicted.length);
		int last = 0;
		for (String arrival : predicted) {
			assertTrue(arrival, arrival.matches("(Southbound to Kings Plaza|Northbound to Downtown Brooklyn) : \\d+ minutes \\(Vehicle \\d+\\)"));
			// The direction titles hold no digits, so \D+ spans them: "Southbound to Kings Plaza :
			// 7 minutes (Vehicle 1003)" becomes "7".
			int minutes = Integer.parseInt(arrival.replaceAll("\\D+ : (\\d+) minutes.*", "$1"));
			// Minutes never fall from one line to the next, so the screen lists both directions'
			// arrivals merged by time, and each arrival is under a day away.
			assertTrue(arrival, minutes >= last && minutes < 24 * 60);
			last = minutes;
		}
	}

	@Test
	public void backFromArrivalsStopsAndDirectionsGoesWhereItCameFrom() throws Exception {
		TransitFeedStandIn.start();
		// Opening a screen by intent skips the screens before it, so B41 is loaded here first.
		new BrooklynTransitFeedUtilities(new BrooklynTransitDbUtilities(Screens.app()), new BrooklynTransitGlobalVariables()).RouteConfigWrapperTerse("B41");
		// The extras are the ones the stops screen passes, including its query "Plaza", which the
		// Back step below must bring back.
		Activity arrivals = Screens.open(new Intent("com.solsavel.BrooklynTransitArrivalsActivity").putExtra("RouteTag", "B41")
				.putExtra("RouteName", "B41 Flatbush Av").putExtra("RouteDirection", "Northbound to Downtown Brooklyn").putExtra("BrowseStopQuery", "Plaza")
				.putExtra("ArrivalStopTag", "301004").putExtra("ArrivalStopTitle", "Grand Army Plaza")).get();
		assertEquals("No arrival predictions", ShadowToast.getTextOfLatestToast());

		// Back from each screen starts the screen before it with what that screen was opened with.
		// The stops come back with their direction title, the query in the search field and the
		// list that query filters to.
		Screens.back(arrivals);
		Activity stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		assertEquals("Stops for Route : B41 Flatbush Av and Direction : Northbound to Downtown Brooklyn", header(stops, R.id.stoplocationstextView));
		assertEquals("Plaza", header(stops, R.id.searchstoploceditText));
		assertEquals("Kings Plaza\nGrand Army Plaza\n", Screens.texts(Screens.table(stops, R.id.stoplocdettablelayout)));

		Screens.back(stops);
		Activity directions = Screens.next(BrooklynTransitRealTimeDirectionActivity.class);
		assertEquals("Directions for Route : B41 Flatbush Av", header(directions, R.id.realtimeroutestextView));
		// From the directions, Back leads to the real-time route list; next fails if a screen of
		// another class starts.
		Screens.back(directions);
		Screens.next(BrooklynTransitRealTimeRouteSelectionActivity.class);
	}

	@Test
	public void routeMapShowsThePathAndStopsFromTheRouteListAndFromTheStops() throws Exception {
		Activity routes = realTimeRouteList();
		TableLayout rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		// The map icon of row 0 opens B41's map without passing through the directions.
		Screens.inRow(rows, 0, R.id.realtimeroutemaprowimageView).performClick();
		String map = Screens.texts(Screens.next(BrooklynTransitRealTimeRouteMapActivity.class).findViewById(R.id.map));
		// The map's text has one line per direction, ten points each here, then a marker per stop,
		// starting with the first stop.
		assertTrue(map, map.startsWith("Line: 10 points\nLine: 10 points\nMarker: Fulton St / Flatbush Av Ext at 40.69030, -73.98230\n"));
		// Splitting on the marker prefix gives one piece more than there are markers. Exactly ten
		// markers means this path adds no vehicle markers.
		assertEquals(map, 10, map.split("Marker: ").length - 1);
		assertTrue(map, map.contains("Marker: Kings Plaza at 40.60960, -73.92070\n"));

		// Row 2 of the list is B46 Utica Av. The route list's rows table is still used here, after
		// another screen was opened from it.
		Screens.inRow(rows, 2, R.id.realtimeroutedirectionrowimageView).performClick();
		// Row 1 of the directions opens the second direction's stops.
		Screens.table(Screens.next(BrooklynTransitRealTimeDirectionActivity.class), R.id.realtimeroutedettablelayout).getChildAt(1).performClick();
		Activity stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		// The stops screen's own map icon opens the same map screen for its route: five points a
		// line and five markers here.
		Screens.click(stops, R.id.stopmapimageview);
		map = Screens.texts(Screens.next(BrooklynTransitRealTimeRouteMapActivity.class).findViewById(R.id.map));
		assertTrue(map, map.startsWith("Line: 5 points\nLine: 5 points\nMarker: Utica Av / Fulton St at 40.67930, -73.92970\n"));
		assertEquals(map, 5, map.split("Marker: ").length - 1);
	}

	/** The stops of B41 southbound whose titles hold the query, as the direction screen opens them. */
	private static Activity stops(String query) throws Exception {
		TransitFeedStandIn.start();
		new BrooklynTransitFeedUtilities(new BrooklynTransitDbUtilities(Screens.app()), new BrooklynTransitGlobalVariables()).RouteConfigWrapperTerse("B41");
		return Screens.open(new Intent("com.solsavel.BrooklynTransitLoadStopsActivity").putExtra("RouteTag", "B41")
				.putExtra("RouteName", "B41 Flatbush Av").putExtra("RouteDirection", "Southbound to Kings Plaza").putExtra("BrowseStopQuery", query)).get();
	}

	@Test
	public void shortAndEmptyPagesOfStopsCloseTheirCursorAndDatabase() throws Exception {
		// Church gives one row, less than a page. So both the first load and the empty Load More
		// after it must close what they open.
		Screens.shortAndEmptyPagesClose(stops("Church"), R.id.stoplocdettablelayout, 1, R.id.loadmorestopbutton, "No Stop Locations to load");
	}

	@Test
	public void arrivalsThatCannotBeFetchedAreReportedAndTheStopsStay() throws Exception {
		Activity stops = stops("Church");
		// Only the feed address changes; the stops are already shown, so the failure falls on the
		// arrivals request alone.
		Screens.feedDown();
		Screens.inRow(Screens.table(stops, R.id.stoplocdettablelayout), 0, R.id.viewarrivalsimageView).performClick();
		// The toast is awaited rather than read at once, because the fetch finishes while
		// background work goes on.
		Screens.await("the failure", () -> "Failed to load arrivals data".equals(ShadowToast.getTextOfLatestToast()));
		// A failed fetch must neither start the arrivals screen nor close the stops.
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
		assertFalse(stops.isFinishing());
	}
}
