/*
 * Drives the favorite-location screens end to end. It covers saving the current position from the
 * main screen, paging, searching and deleting on the manage screen, and marking favorites on the
 * map. Favorites are either inserted straight into the database by save, or created through the
 * user flow that saveCurrentLocation starts, where a fix is injected through the shadow
 * LocationManager. Results are read as on-screen text through Screens.texts, as toasts through
 * ShadowToast and as stored rows through Screens.count.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class FavoriteLocationsTest extends AppTest {

	/**
	 * Also used by ProximityAlertTest. The i-th name gets latitude 40.67 plus i hundredths, added
	 * in BigDecimal before narrowing to float, so index 5 reads back as 40.72 and index 6 as
	 * 40.73; every longitude is -73.95.
	 */
	static void save(String... names) {
		BrooklynTransitDbUtilities db = new BrooklynTransitDbUtilities(Screens.app());
		for (int i = 0; i < names.length; i++)
			db.insertFavoriteLocation(names[i], new BigDecimal("40.67").add(BigDecimal.valueOf(i, 2)).floatValue(), -73.95f);
	}

	/** Taps the main screen's save icon, agrees to the disclaimer and delivers a location fix. */
	private void saveCurrentLocation(double latitude, double longitude) throws Exception {
		main = Screens.launch();
		Activity activity = main.get();
		Screens.click(activity, R.id.savecurrentlocationView);
		assertEquals("DISCLAIMER:Save Current Location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Agrees to the disclaimer, then idles the looper so the work queued by the click runs
		// before a fix arrives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Delivers the fix through the shadow location service, then idles again so the app
		// handles it before the test goes on.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveIconStoresTheCurrentLocationUnderANewName() throws Exception {
		saveCurrentLocation(40.6743, -73.9703);
		Activity save = Screens.next(BrooklynTransitSaveFavoriteLocationActivity.class);
		EditText name = (EditText) save.findViewById(R.id.FavNameedittext);

		// Saving with an empty name only shows a toast and stores nothing.
		Screens.click(save, R.id.favsavebutton);
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Screens.count(false));

		name.setText("Grand Army Plaza");
		Screens.click(save, R.id.favsavebutton);
		assertEquals("Favorite Location saved successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A second save under the same name is refused, so the count stays at one.
		Screens.click(save, R.id.favsavebutton);
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Screens.count(false));

		Activity manage = Screens.open(new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity")).get();
		// The coordinates show as stored floats, 40.6743 and -73.9703.
		assertEquals("Grand Army Plaza\nLatitude : 40.6743\nLongitude : -73.9703\nDelete\n", Screens.texts(Screens.table(manage, R.id.favlocdettablelayout)));
	}

	@Test
	public void saveIconWithNoLocationProviderOnSaysSoAndAsksNothing() throws Exception {
		LocationManager lm = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
		// Every provider is disabled before launch, so the save icon reports the lack of one and
		// never shows the disclaimer.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		main = Screens.launch();
		Screens.click(main.get(), R.id.savecurrentlocationView);
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void saveScreenStopsAsAndroidExpects() {
		Screens.stop(Screens.open(new Intent("com.solsavel.BrooklynTransitSaveFavoriteLocationActivity")));
	}

	@Test
	public void shortAndEmptyPagesOfFavoritesCloseTheirCursorAndDatabase() {
		save("Home", "Work", "Gym");
		Activity manage = Screens.open(new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity")).get();
		// Three favorites fill less than a page of five; the helper gets the expected row count,
		// the load-more button and the empty-page toast.
		Screens.shortAndEmptyPagesClose(manage, R.id.favlocdettablelayout, 3, R.id.loadmorefavbutton, "No Favorite Locations to load");
	}

	@Test
	public void locationAtZeroZeroIsNeverSaved() throws Exception {
		// A fix at 0, 0 is rejected with a toast, and no save screen is started.
		saveCurrentLocation(0, 0);
		assertEquals("Could not acquire geo location.Position cannot be saved.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());

		// Opened with no coordinates, the save screen reports both as 0.0 and stores nothing.
		Activity save = Screens.open(new Intent("com.solsavel.BrooklynTransitSaveFavoriteLocationActivity")).get();
		((EditText) save.findViewById(R.id.FavNameedittext)).setText("Nowhere");
		Screens.click(save, R.id.favsavebutton);
		assertEquals("Not a valid location.Cannot save with latitude: 0.0 and longitude: 0.0", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Screens.count(false));
	}

	@Test
	public void manageFavoritesPagesSearchesAndDeletesOneOrTheChecked() throws Exception {
		save("Home", "Work", "Gym", "School", "Park", "Library", "Home Office");
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.managefavoritelocationtextView);
		Activity manage = Screens.next(BrooklynTransitManageFavoriteLocationsActivity.class);
		TableLayout rows = Screens.table(manage, R.id.favlocdettablelayout);
		// Seven favorites: the first page holds five, load more adds the last two, and a further
		// press only toasts.
		assertEquals(5, rows.getChildCount());
		assertEquals("Home\nLatitude : 40.67\nLongitude : -73.95\nDelete\n", Screens.texts(rows.getChildAt(0)));
		Screens.click(manage, R.id.loadmorefavbutton);
		assertEquals(7, rows.getChildCount());
		assertEquals("Home Office\nLatitude : 40.73\nLongitude : -73.95\nDelete\n", Screens.texts(rows.getChildAt(6)));
		Screens.click(manage, R.id.loadmorefavbutton);
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());
		assertEquals(7, rows.getChildCount());

		((EditText) manage.findViewById(R.id.searchfavloceditText)).setText("Home");
		Screens.click(manage, R.id.searchimageView);
		manage = Screens.next(BrooklynTransitManageFavoriteLocationsActivity.class);
		rows = Screens.table(manage, R.id.favlocdettablelayout);
		// The search matches Home and Home Office, listed in insertion order.
		assertEquals("Home\nLatitude : 40.67\nLongitude : -73.95\nDelete\nHome Office\nLatitude : 40.73\nLongitude : -73.95\nDelete\n", Screens.texts(rows));

		Screens.inRow(rows, 0, R.id.favlocdelete).performClick();
		// A single delete restarts the screen with the search kept, leaving only Home Office.
		manage = Screens.next(BrooklynTransitManageFavoriteLocationsActivity.class);
		rows = Screens.table(manage, R.id.favlocdettablelayout);
		assertEquals("Home Office\nLatitude : 40.73\nLongitude : -73.95\nDelete\n", Screens.texts(rows));
		assertEquals(6, Screens.count(false));

		// Select all checks only the rows on screen, so the delete removes Home Office alone and
		// the count falls from 6 to 5.
		Screens.click(manage, R.id.favlocselectallcheckBox);
		Screens.click(manage, R.id.deleteselectbutton);
		manage = Screens.next(BrooklynTransitManageFavoriteLocationsActivity.class);
		assertEquals(0, Screens.table(manage, R.id.favlocdettablelayout).getChildCount());
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());
		assertEquals(5, Screens.count(false));
	}

	@Test
	public void viewFavoritesMarksEachSavedLocationOnTheMap() throws Exception {
		save("Home", "Work");
		main = Screens.launch();
		Screens.menu(main.get());
		Screens.click(main.get(), R.id.viewfavoritelocationstextView);
		Activity map = Screens.next(BrooklynTransitDisplayMapActivity.class);
		String shown = Screens.texts(map.findViewById(R.id.map));
		// startsWith allows more map text after the second marker; the camera line follows the
		// first marker at zoom 13.0.
		assertTrue(shown, shown.startsWith("Marker: Home at 40.67000, -73.95000\nCamera: 40.67000, -73.95000 zoom 13.0\nMarker: Work at 40.68000, -73.95000\n"));
	}
}
