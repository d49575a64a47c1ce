/*
 * Gives tests a shared teardown. After each one, the feed address goes back to the value it held
 * when this class loaded, and the launched main screen, if any, is paused, stopped and destroyed.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A test that may launch the app: its main screen is closed afterwards, which ends its message
 * thread, and the app's feed address is the stand-in's again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String FEED = BrooklynTransitGlobalVariables.FeedAddress;

	protected ActivityController<? extends Activity> main;

	@After
	public void closeMain() {
		BrooklynTransitGlobalVariables.FeedAddress = FEED;
		if (main != null)
			main.pause().stop().destroy();
	}
}
