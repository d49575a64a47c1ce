/*
 * Posts a notification only when the proximity broadcast reports entry. Exit broadcasts, which
 * carry KEY_PROXIMITY_ENTERING as false, and intents without that extra are ignored.
 */
package com.solsavel.brooklyntransit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the proximity alert that BrooklynTransitProximityAlertActivity sets, and on entering the
 * radius posts a notification, with the alert's id, that names the stop.
 */
public class BrooklynTransitProximityIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false))
			return;
		String stopName = intent.getStringExtra("StopName");
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.busstopsicon)
				.setContentTitle("Brooklyn Transit Proximity Alert")
				.setContentText("You are near Stop : " + stopName)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alert's proximityid becomes the notification id, or 0 when it is missing, so a later
		// entry for the same alert replaces its notification instead of adding another.
		notificationManager.notify(intent.getIntExtra("proximityid", 0), notification);
	}
}
