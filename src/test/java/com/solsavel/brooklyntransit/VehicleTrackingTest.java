/*
 * Walks vehicle tracking from the menu. The route list hides the direction icon and pages and
 * searches as the real-time list does. A route's map then shows B41's stops plus a marker for each
 * vehicle under way, and each vehicle must lie within the box spanned by the route's two ends.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleTrackingTest extends AppTest {

	@Test
	public void vehicleTrackingShowsTheRouteAndTheVehiclesNowUnderWay() throws Exception {
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.vehicletrackingtextView);
		Activity routes = Screens.next(BrooklynTransitVehicleTrackActivity.class);
		assertEquals("Vehicle Tracking : Select Route", ((TextView) routes.findViewById(R.id.realtimeroutestextView)).getText().toString());
		TableLayout rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		assertEquals(5, rows.getChildCount());
		// INVISIBLE rather than GONE, so the icon keeps its space in the row while only the map
		// icon leads on.
		assertEquals(View.INVISIBLE, Screens.inRow(rows, 0, R.id.realtimeroutedirectionrowimageView).getVisibility());
		Screens.click(routes, R.id.loadmorerealtimeroutebutton);
		assertEquals(7, rows.getChildCount());
		((EditText) routes.findViewById(R.id.searchrouteeditText)).setText("Flatbush");
		Screens.click(routes, R.id.searchrouteimageView);
		routes = Screens.next(BrooklynTransitVehicleTrackActivity.class);
		rows = Screens.table(routes, R.id.realtimeroutedettablelayout);
		assertEquals("B41 Flatbush Av\n", Screens.texts(rows));

		Screens.inRow(rows, 0, R.id.realtimeroutemaprowimageView).performClick();
		String map = Screens.texts(Screens.next(BrooklynTransitRealTimeRouteMapActivity.class).findViewById(R.id.map));
		assertTrue(map, map.startsWith("Line: 10 points\nLine: 10 points\nMarker: Fulton St / Flatbush Av Ext at 40.69030, -73.98230\n"));
		// B41 runs around the clock, every 20 minutes at most, and a trip takes 50 minutes: buses are
		// under way in both directions at any hour, each on the line between the route's two ends.
		Matcher vehicle = Pattern.compile("Marker: Vehicle \\d+ at (\\S+), (\\S+)\n").matcher(map);
		int vehicles = 0;
		while (vehicle.find()) {
			double latitude = Double.parseDouble(vehicle.group(1)), longitude = Double.parseDouble(vehicle.group(2));
			// The bounds are the coordinates of the Fulton St / Flatbush Av Ext and Kings Plaza
			// markers. A vehicle placed between two consecutive stops stays inside them as long as
			// every stop does.
			assertTrue(map, latitude >= 40.6096 && latitude <= 40.6903 && longitude >= -73.9823 && longitude <= -73.9207);
			vehicles++;
		}
		assertTrue(map, vehicles >= 4);
		// Ten stop markers plus the vehicles account for every marker, so no other marker appears.
		assertEquals(map, 10 + vehicles, map.split("Marker: ").length - 1);
	}
}
