/*
 * Makes Robolectric act as Android and a user would. open resolves an intent against the manifest
 * and builds the activity; next takes the next activity the app started from ShadowApplication's
 * queue and opens it. click and menu idle the main looper so that posted work runs. await
 * alternates looper idles with short sleeps until a condition holds. State here is process-wide:
 * the started-activity queue, the close-guard errors that unclosedDatabaseObjects reads, and the
 * static feed address that feedDown replaces.
 */
package com.solsavel.brooklyntransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedstandin.TransitFeedStandIn;

/** Drives the app's screens as a person and Android would, for the tests and the start. */
final class Screens {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the app at a feed address where nothing answers, as when the network is down; AppTest points it back. */
	static void feedDown() {
		// FeedAddress is static, so every later request in the process goes here until it is set
		// back.
		BrooklynTransitGlobalVariables.FeedAddress = "http://127.0.0.1:9/service/publicXMLFeed";
	}

	/** The cursors and database connections that were opened and not closed. */
	private static List<String> unclosedDatabaseObjects() {
		// ShadowCloseGuard records an error for each guarded object released without being closed;
		// only messages that name SQLite or Cursor count here.
		List<String> open = new ArrayList<>();
		for (Throwable guard : ShadowCloseGuard.getErrors())
			if (guard.getMessage().matches(".*(SQLite|Cursor).*"))
				open.add(guard.getMessage());
		return open;
	}

	/**
	 * A list screen that shows fewer rows than a page, then an empty page after Load More: each
	 * page must close its cursor and the database.
	 */
	static void shortAndEmptyPagesClose(Activity list, int table, int rows, int loadMore, String nothingToLoad) {
		// Checks after the first page and again after Load More, so a leak in either path fails
		// with the leaked objects' messages listed.
		assertEquals(rows, table(list, table).getChildCount());
		assertEquals(Collections.emptyList(), unclosedDatabaseObjects());
		click(list, loadMore);
		assertEquals(nothingToLoad, ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), unclosedDatabaseObjects());
	}

	/** Sends the screen to the background, as Android does, and fails unless the framework's own stop ran. */
	static void stop(ActivityController<? extends Activity> screen) {
		// The callbacks are registered only around this one stop, so other activities' stops are
		// not counted. The list must then hold exactly this activity, which the callback receives
		// only if Activity's own onStop ran.
		List<Activity> stopped = new ArrayList<>();
		Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity activity) { stopped.add(activity); }
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		};
		app().registerActivityLifecycleCallbacks(callbacks);
		// pause comes first, as Android pauses an activity before it stops it.
		screen.pause().stop();
		app().unregisterActivityLifecycleCallbacks(callbacks);
		assertEquals(Arrays.asList(screen.get()), stopped);
	}

	/** Runs the main looper until the condition holds, while background work goes on; fails after 30 s. */
	static void await(String what, BooleanSupplier condition) {
		// The deadline is thirty seconds from now. The condition is checked right after each idle,
		// so work that is already posted passes without any sleep.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				// Sleeping between idles lets background threads finish and post their results to
				// the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity that an intent names, as Android resolves it from the manifest for a launcher or startActivity. */
	static ActivityController<? extends Activity> open(Intent intent) {
		// A launcher intent is resolved with flags 0. An intent for startActivity is matched with
		// MATCH_DEFAULT_ONLY, as Android does, only against filters that declare CATEGORY_DEFAULT.
		// assertNotNull fails when nothing in the manifest matches.
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
		assertNotNull("No activity for " + intent, info);
		try {
			// setup takes the activity through create, start and resume, so it is showing when
			// returned.
			return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next screen that the app starts and opens it; it must be of the expected class. */
	static <T extends Activity> T next(Class<T> expected) {
		ShadowApplication shadow = shadowOf(app());
		// peek leaves the intent queued and getNextStartedActivity then removes it, so each start
		// is opened once and a later next waits for a new one.
		await("a screen to start", () -> shadow.peekNextStartedActivity() != null);
		Activity activity = open(shadow.getNextStartedActivity()).get();
		assertEquals(expected, activity.getClass());
		return expected.cast(activity);
	}

	/** Starts the feed stand-in and the app as a launcher does, and waits until the main screen has loaded the routes. */
	static ActivityController<? extends Activity> launch() throws Exception {
		TransitFeedStandIn.start();
		ActivityController<? extends Activity> main = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()));
		// A stored route shows that the main screen's route load has finished.
		await("the routes", () -> count(true) > 0);
		return main;
	}

	/** The number of stored routes, or of favorite locations. */
	static int count(boolean routes) {
		// Opens and closes its own connection and cursor, so polling leaves nothing behind for
		// unclosedDatabaseObjects to report.
		BrooklynTransitDbUtilities db = new BrooklynTransitDbUtilities(app());
		db.open();
		Cursor cursor = routes ? db.getroutesData(0, null) : db.getFavoriteLocation(0);
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper, such as a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the action bar's menu icon. */
	static void menu(Activity activity) {
		shadowOf(activity).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity activity) {
		// No looper idle follows; next idles while it waits for the screen that Back starts.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The rows of a list screen's table. */
	static TableLayout table(Activity activity, int id) {
		return (TableLayout) activity.findViewById(id);
	}

	/** The view with the id in the table's row at index. */
	static View inRow(TableLayout table, int index, int id) {
		return table.getChildAt(index).findViewById(id);
	}

	/** The text of every shown TextView under view that has some, one a line, trimmed. */
	static String texts(View view) {
		// A view that is not VISIBLE hides its whole subtree, since children are reached only
		// through this check.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			// A TextView, Button or EditText ends the descent, and an empty one adds nothing. So a
			// row with one label and some icons gives "B41 Flatbush Av\n".
			return text.isEmpty() ? "" : text + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}
}
