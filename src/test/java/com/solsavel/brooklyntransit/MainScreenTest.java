/*
 * Checks the main screen and the parts every screen shares: the message board's rotating
 * bulletins, the slide-in menu fragment tagged MENU_FRAGMENT, the single menu icon on each screen,
 * and the rate dialog. Bulletins arrive asynchronously, so tests wait for them with Screens.await
 * instead of asserting right after launch. Each test stores its launched screen in main so that
 * AppTest closes it.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {

	@Test
	public void launchShowsTheMessageBoardItsIconsAndTheMenuIcon() throws Exception {
		main = Screens.launch();
		Activity activity = main.get();
		assertEquals(BrooklynTransitMainActivity.class, activity.getClass());
		assertEquals("Message Board", ((TextView) activity.findViewById(R.id.textViewfiller1)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.rateimageView)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.savecurrentlocationView)).getDrawable());
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The options menu holds exactly one item, recognised by the drawable its icon was created
		// from.
		assertEquals(1, menu.size());
		assertEquals(R.drawable.menuicon, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
	}

	@Test
	public void messageBoardShowsEachRoutesMessageAndAffectedStopsInTurn() throws Exception {
		main = Screens.launch();
		TextView board = (TextView) main.get().findViewById(R.id.textViewfiller2);
		Screens.await("the first bulletin", () -> board.getText().length() > 0);
		// A route with affected stops gets a stops section after its message; the B44 bulletin
		// that follows has none.
		assertEquals("Route Name : B41 Flatbush Av\n\nBuses detour off Flatbush Av between Grand Army Plaza and Empire Blvd for street work."
				+ "\n\nAffected Stops : \n\nGrand Army Plaza\nFlatbush Av / Empire Blvd\n", board.getText().toString());
		Screens.await("the next bulletin", () -> board.getText().toString().startsWith("Route Name : B44"));
		assertEquals("Route Name : B44 Nostrand Av\n\nFares are collected before boarding on this route.", board.getText().toString());
	}

	@Test
	public void messageBoardGoesOnWhenTheUserComesBackToIt() throws Exception {
		main = Screens.launch();
		TextView board = (TextView) main.get().findViewById(R.id.textViewfiller2);
		Screens.await("the first bulletin", () -> board.getText().length() > 0);
		main.pause().stop();
		// Clearing the board while stopped means the wait below passes only if a new bulletin is
		// written after resume.
		board.setText("");
		main.restart().resume();
		Screens.await("a bulletin after coming back", () -> board.getText().length() > 0);
	}

	@Test
	public void menuIconSlidesTheMenuInWithItsSevenEntriesAndOutAgain() throws Exception {
		main = Screens.launch();
		Activity activity = main.get();
		Screens.menu(activity);
		Fragment menu = activity.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		assertTrue(menu.isVisible());
		assertEquals("Real Time Arrivals\nManage Favorite Locations\nView Favorite Locations\nSet Proximity Alert\nRoute Schedules\nVehicle Tracking\nExit\n",
				Screens.texts(menu.getView()));
		// A second tap removes the fragment rather than just hiding it.
		Screens.menu(activity);
		assertNull(activity.getFragmentManager().findFragmentByTag("MENU_FRAGMENT"));
	}

	@Test
	public void everyScreenHasTheSameMenuIconThatOpensTheMenu() throws Exception {
		main = Screens.launch();
		Class<?>[] screens = {BrooklynTransitRouteSelectionActivity.class, BrooklynTransitRouteDetailSelectionActivity.class,
				BrooklynTransitScheduleWebViewActivity.class, BrooklynTransitRealTimeRouteSelectionActivity.class,
				BrooklynTransitRealTimeDirectionActivity.class, BrooklynTransitLoadStopsActivity.class, BrooklynTransitArrivalsActivity.class,
				BrooklynTransitRealTimeRouteMapActivity.class, BrooklynTransitVehicleTrackActivity.class,
				BrooklynTransitSaveFavoriteLocationActivity.class, BrooklynTransitManageFavoriteLocationsActivity.class,
				BrooklynTransitDisplayMapActivity.class, BrooklynTransitSelectAlertLocationActivity.class, BrooklynTransitProximityAlertActivity.class};
		// One set of extras serves all screens, so those that expect a route or a stop are started
		// with one.
		Intent extras = new Intent().putExtra("RouteTag", "B41").putExtra("RouteName", "B41 Flatbush Av").putExtra("ArrivalStopTag", "301006");
		for (Class<?> screen : screens) {
			// setup() creates, starts and resumes the screen and makes it visible, so its options
			// menu exists.
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), extras).setup().get();
			Menu menu = shadowOf(activity).getOptionsMenu();
			// The screen's simple name is the assertion message, naming the screen that failed.
			assertEquals(screen.getSimpleName(), 1, menu.size());
			assertEquals(screen.getSimpleName(), R.drawable.menuicon, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
			Screens.menu(activity);
			assertTrue(screen.getSimpleName(), activity.getFragmentManager().findFragmentByTag("MENU_FRAGMENT").isVisible());
		}
	}

	@Test
	public void rateIconAsksAndYesOpensTheStorePageWhileNoClosesTheDialog() throws Exception {
		main = Screens.launch();
		Activity activity = main.get();
		Screens.click(activity, R.id.rateimageView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate App", shadowOf(dialog).getTitle());
		// No dismisses the dialog and starts nothing; peek leaves the queue of started activities
		// as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(Screens.app()).peekNextStartedActivity());

		Screens.click(activity, R.id.rateimageView);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes starts an ACTION_VIEW intent for the app's store page.
		Intent store = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.solsavel.brooklyntransit&hl=en", store.getDataString());
	}
}
