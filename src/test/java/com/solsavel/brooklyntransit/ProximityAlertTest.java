/*
 * Sets proximity alerts from the two places that offer them, a route's stop list and the
 * favorite-location picker. It checks that Back returns to each list as it was. Alerts are found
 * again through alert(id), which looks up the broadcast the app registered without creating one.
 * The last test fires those broadcasts by hand to check that only entering the area posts a
 * notification.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import feedstandin.TransitFeedStandIn;

public class ProximityAlertTest extends AppTest {

	/** The alert with the id that the location service holds, as the app handed it to addProximityAlert. */
	private static PendingIntent alert(int id) {
		// FLAG_NO_CREATE makes this return null when no matching broadcast exists for that request
		// code, so null means no alert was set.
		return PendingIntent.getBroadcast(Screens.app(), id, new Intent("com.solsavel.BrooklynTransitProximityIntentReceiver"), PendingIntent.FLAG_NO_CREATE);
	}

	private static void setRadius(Activity alertScreen, String radius) {
		((EditText) alertScreen.findViewById(R.id.paradiusedittext)).setText(radius);
		Screens.click(alertScreen, R.id.pasavebutton);
	}

	@Test
	public void alertAtARouteStopAndBackToTheStops() throws Exception {
		TransitFeedStandIn.start();
		// Loads the B41 stops into the database from the local feed before the stops screen opens.
		new BrooklynTransitFeedUtilities(new BrooklynTransitDbUtilities(Screens.app()), new BrooklynTransitGlobalVariables()).RouteConfigWrapperTerse("B41");
		Activity stops = Screens.open(new Intent("com.solsavel.BrooklynTransitLoadStopsActivity").putExtra("RouteTag", "B41")
				.putExtra("RouteName", "B41 Flatbush Av").putExtra("RouteDirection", "Southbound to Kings Plaza").putExtra("BrowseStopQuery", "Church")).get();
		// The search "Church" leaves one row, and its alert icon is pressed.
		Screens.inRow(Screens.table(stops, R.id.stoplocdettablelayout), 0, R.id.stopalertimageView).performClick();
		Activity alertScreen = Screens.next(BrooklynTransitProximityAlertActivity.class);
		// The stop's coordinates reach the alert screen unchanged, compared with zero tolerance.
		assertEquals(40.6505f, alertScreen.getIntent().getFloatExtra("Latitude", 0), 0);
		assertEquals(-73.9590f, alertScreen.getIntent().getFloatExtra("Longitude", 0), 0);

		// An empty radius only toasts, and no alert with id 1 exists afterwards.
		setRadius(alertScreen, "");
		assertEquals("Please enter a radius", ShadowToast.getTextOfLatestToast());
		assertNull(alert(1));
		setRadius(alertScreen, "250");
		assertEquals("Proximity Alert successfully set for Stop : Flatbush Av / Church Av", ShadowToast.getTextOfLatestToast());
		assertEquals("Flatbush Av / Church Av", shadowOf(alert(1)).getSavedIntent().getStringExtra("StopName"));

		// Back builds a new stops screen with the same route, direction and search, so the title
		// and the single filtered row return.
		Screens.back(alertScreen);
		stops = Screens.next(BrooklynTransitLoadStopsActivity.class);
		assertEquals("Stops for Route : B41 Flatbush Av and Direction : Southbound to Kings Plaza",
				((TextView) stops.findViewById(R.id.stoplocationstextView)).getText().toString());
		assertEquals("Flatbush Av / Church Av\n", Screens.texts(Screens.table(stops, R.id.stoplocdettablelayout)));
	}

	@Test
	public void alertAtAFavoriteAndBackToTheListWithItsSearch() throws Exception {
		FavoriteLocationsTest.save("Home", "Work", "Gym", "School", "Park", "Home Office");
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.setproximityalerttextView);
		Activity locations = Screens.next(BrooklynTransitSelectAlertLocationActivity.class);
		TableLayout rows = Screens.table(locations, R.id.favlocdettablelayout);
		// Six favorites: five on the first page, the sixth on load more, then the empty toast.
		assertEquals(5, rows.getChildCount());
		Screens.click(locations, R.id.loadmorefavbutton);
		assertEquals(6, rows.getChildCount());
		Screens.click(locations, R.id.loadmorefavbutton);
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());

		((EditText) locations.findViewById(R.id.searchfavloceditText)).setText("Office");
		Screens.click(locations, R.id.searchimageView);
		locations = Screens.next(BrooklynTransitSelectAlertLocationActivity.class);
		rows = Screens.table(locations, R.id.favlocdettablelayout);
		// Home Office is the sixth saved, so its latitude is 40.67 plus five hundredths.
		assertEquals("Home Office\nLatitude : 40.72\nLongitude : -73.95\n", Screens.texts(rows));
		Screens.inRow(rows, 0, R.id.stopalertimageView).performClick();
		Activity alertScreen = Screens.next(BrooklynTransitProximityAlertActivity.class);
		setRadius(alertScreen, "100");
		assertEquals("Proximity Alert successfully set for Stop : Home Office", ShadowToast.getTextOfLatestToast());

		Screens.back(alertScreen);
		locations = Screens.next(BrooklynTransitSelectAlertLocationActivity.class);
		// The search text came back through the alert screen, so the list is filtered again to its
		// one row.
		assertEquals("Office", ((TextView) locations.findViewById(R.id.searchfavloceditText)).getText().toString());
		assertEquals(1, Screens.table(locations, R.id.favlocdettablelayout).getChildCount());
	}

	@Test
	public void enteringTheRadiusPostsANotificationNamingTheStopWhileALaterAlertStands() throws Exception {
		Activity alertScreen = Screens.open(new Intent("com.solsavel.BrooklynTransitProximityAlertActivity").putExtra("StopName", "Grand Army Plaza")
				.putExtra("Latitude", 40.6743f).putExtra("Longitude", -73.9703f)).get();
		setRadius(alertScreen, "250");
		alertScreen = Screens.open(new Intent("com.solsavel.BrooklynTransitProximityAlertActivity").putExtra("StopName", "Kings Plaza")
				.putExtra("Latitude", 40.6096f).putExtra("Longitude", -73.9207f)).get();
		setRadius(alertScreen, "250");
		// The second alert set in this test holds id 2, after the Grand Army Plaza alert's id 1.
		assertEquals("Kings Plaza", shadowOf(alert(2)).getSavedIntent().getStringExtra("StopName"));
		NotificationManager notifications = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);

		// Sends the first alert by hand as the location service would; with entering false,
		// nothing is posted.
		alert(1).send(Screens.app(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// Entering posts a notification naming Grand Army Plaza, so setting the Kings Plaza alert
		// left the first one in place.
		alert(1).send(Screens.app(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getNotification(1);
		assertNotNull(notification);
		assertEquals("You are near Stop : Grand Army Plaza", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
