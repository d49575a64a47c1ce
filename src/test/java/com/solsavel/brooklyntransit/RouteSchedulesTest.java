/*
 * Walks the route schedule screens under Robolectric. From the menu it covers the route list with
 * paging and search, then the detail screen whose spinners choose direction and service class,
 * then the timetable the detail renders as HTML in a WebView, then Back. The other tests open the
 * list and the detail directly after loading the feed data they need. They check that short and
 * empty pages close their database objects, that a failed timetable fetch leaves the detail screen
 * in place, and that the timetable screen's stop reaches Activity's own onStop.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import feedstandin.TransitFeedStandIn;

public class RouteSchedulesTest extends AppTest {

	/**
	 * Writes each spinner item followed by a semicolon, so three items read as "wkd;sat;sun;" and
	 * an empty spinner gives an empty string.
	 */
	private static String spinner(Activity activity, int id) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++)
			items.append(spinner.getItemAtPosition(i)).append(';');
		return items.toString();
	}

	@Test
	public void routeSchedulesFromTheMenuToTheTimetableAndBack() throws Exception {
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.routescheduletextView);
		Activity routes = Screens.next(BrooklynTransitRouteSelectionActivity.class);
		assertEquals("Route Schedule : Select Route", ((TextView) routes.findViewById(R.id.realtimeroutestextView)).getText().toString());
		TableLayout rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		// The schedule list pages like the real-time one: five routes, then two more, then a toast
		// once nothing is left.
		assertEquals("B41 Flatbush Av\nB44 Nostrand Av\nB46 Utica Av\nB61 Red Hook - Park Slope\nB63 5 Av\n", Screens.texts(rows));
		Screens.click(routes, R.id.loadmorerealtimeroutebutton);
		assertEquals(7, rows.getChildCount());
		Screens.click(routes, R.id.loadmorerealtimeroutebutton);
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());

		((EditText) routes.findViewById(R.id.searchrouteeditText)).setText("Nostrand");
		Screens.click(routes, R.id.searchrouteimageView);
		routes = Screens.next(BrooklynTransitRouteSelectionActivity.class);
		rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		assertEquals("B44 Nostrand Av\n", Screens.texts(rows));

		// In this list, the view with the map icon's id opens the route's detail screen, not a
		// map.
		Screens.inRow(rows, 0, R.id.realtimeroutemaprowimageView).performClick();
		Activity detail = Screens.next(BrooklynTransitRouteDetailSelectionActivity.class);
		assertEquals("Route Name : B44 Nostrand Av", ((TextView) detail.findViewById(R.id.RouteNametextView)).getText().toString());
		assertEquals("Southbound to Sheepshead Bay;Northbound to Williamsburg;", spinner(detail, R.id.Routedirectionspinner));
		// Service classes come in the order wkd, sat, sun, the order in which TransitFeedStandIn
		// writes its schedule blocks.
		assertEquals("wkd;sat;sun;", spinner(detail, R.id.Routeserviceclassspinner));
		assertEquals("2026Sep;", spinner(detail, R.id.Routescheduleclassspinner));
		((Spinner) detail.findViewById(R.id.Routedirectionspinner)).setSelection(1);
		// Idling lets the selection listener run before the next selection, so each choice is
		// handled in turn. Index 1 picks northbound here and sat below, and the timetable header
		// repeats both.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) detail.findViewById(R.id.Routeserviceclassspinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		Screens.click(detail, R.id.buttonroutedetailscalendar);
		Activity timetable = Screens.next(BrooklynTransitScheduleWebViewActivity.class);
		// The activity hands its HTML to loadDataWithBaseURL, and the shadow keeps the data of the
		// last such call.
		String html = shadowOf((WebView) timetable.findViewById(R.id.ScheduleWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>Route : B44 Nostrand Av</h3><p>Direction : Northbound to Williamsburg<br/>Service Class : sat<br/>Schedule Class : 2026Sep</p>"));
		assertTrue(html, html.contains("<tr><th>Emmons Av / Nostrand Av</th><th>Nostrand Av / Avenue U</th><th>Nostrand Av / Church Av</th>"
				+ "<th>Nostrand Av / Eastern Pkwy</th><th>Nostrand Av / Fulton St</th><th>Williamsburg Bridge Plaza</th></tr>"));
		// Each row adds the same offsets to its first-stop time: 06:00 plus 0, 8, 26, 34, 40 and
		// 56 minutes gives the cells shown, and 23:00 starts the last row checked.
		assertTrue(html, html.contains("<tr><td>06:00</td><td>06:08</td><td>06:26</td><td>06:34</td><td>06:40</td><td>06:56</td></tr>"));
		assertTrue(html, html.contains("<tr><td>23:00</td><td>23:08</td><td>23:26</td><td>23:34</td><td>23:40</td><td>23:56</td></tr>"));

		Screens.back(timetable);
		detail = Screens.next(BrooklynTransitRouteDetailSelectionActivity.class);
		assertEquals("Route Name : B44 Nostrand Av", ((TextView) detail.findViewById(R.id.RouteNametextView)).getText().toString());
	}

	@Test
	public void shortAndEmptyPagesOfRoutesCloseTheirCursorAndDatabase() throws Exception {
		TransitFeedStandIn.start();
		// Fills the route table for every route, since the list is opened directly.
		new BrooklynTransitFeedUtilities(new BrooklynTransitDbUtilities(Screens.app()), new BrooklynTransitGlobalVariables()).RoutesWrapper(null);
		// The RouteName extra acts as the search query: "B4" matches B41, B44 and B46 of the seven
		// routes, fewer than a page of five.
		Activity routes = Screens.open(new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity").putExtra("RouteName", "B4")).get();
		Screens.shortAndEmptyPagesClose(routes, R.id.realtimeroutedettablelayout, 3, R.id.loadmorerealtimeroutebutton, "No Routes to load");
	}

	@Test
	public void aTimetableThatCannotBeFetchedIsReportedAndTheChoicesStay() throws Exception {
		TransitFeedStandIn.start();
		// Loads B44's schedule choices so the detail screen's spinners have data when it opens.
		new BrooklynTransitFeedUtilities(new BrooklynTransitDbUtilities(Screens.app()), new BrooklynTransitGlobalVariables()).RoutesScheduleWrapper("B44");
		Activity detail = Screens.open(new Intent("com.solsavel.BrooklynTransitRouteDetailSelectionActivity").putExtra("RouteTag", "B44")
				.putExtra("RouteName", "B44 Nostrand Av")).get();
		// The feed goes down only after the screen is open, so only the timetable fetch fails.
		Screens.feedDown();
		Screens.click(detail, R.id.buttonroutedetailscalendar);
		Screens.await("the failure", () -> "Failed to load schedule calendar".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void timetableScreenStopsAsAndroidExpects() {
		// A bare page is enough. Screens.stop fails unless the screen's onStop reaches Activity's,
		// which dispatches the stopped callback.
		Screens.stop(Screens.open(new Intent("com.solsavel.BrooklynTransitScheduleWebViewActivity").putExtra("HTMLCalendar", "<html></html>")));
	}
}
