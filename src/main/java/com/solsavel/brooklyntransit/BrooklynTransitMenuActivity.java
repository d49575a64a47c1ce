/*
 * Gives every subclass the same action-bar toggle. onCreateOptionsMenu adds one icon that is
 * always shown. onOptionsItemSelected adds or removes the menu fragment under the tag
 * MENU_FRAGMENT, which is how a second tap finds the fragment the first one added.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen with the app's menu icon in its action bar (API 11 and above): the icon slides the menu
 * fragment in over the whole screen, or out again when it is showing.
 */
public class BrooklynTransitMenuActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The action bar and setShowAsAction exist from API 11, the first level above
		// GINGERBREAD_MR1 (API 10).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
			mnu_icon.setIcon(R.drawable.menuicon);
			mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment menufragment = fragmentManager.findFragmentByTag("MENU_FRAGMENT");
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		// Any selected item toggles the fragment, because the item id is not checked.
		if (menufragment != null && menufragment.isVisible())
			fragmentTransaction.remove(menufragment);
		else
			fragmentTransaction.add(android.R.id.content, new BrooklynTransitMenuFragmentActivity(), "MENU_FRAGMENT");
		fragmentTransaction.commit();
		return true;
	}
}
