/*
 * Receives the broadcast fired by the alarms s3eNotifications sets and starts
 * s3eNotificationslocalService with the same title and text extras, which builds and shows the
 * notification.
 */
package com.lornevo.extensions.s3eNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class s3eNotificationsLocalBroadcastReceiver extends BroadcastReceiver {

	private static String TAG = "s3eNotificationsLocalBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG,"receive local notification");
		
		// Get params for a notification
		Bundle extras = intent.getExtras();
		String contentTitle = extras.getString("contentTitle");
		String contentText = extras.getString("contentText");
		
		// Send a notification
		Intent wakefulIntent = new Intent(context, s3eNotificationslocalService.class);
		wakefulIntent.putExtra("contentTitle", contentTitle);
		wakefulIntent.putExtra("contentText", contentText);
    	
		// The service does the notification work and stops itself once done.
		context.startService(wakefulIntent);
	}

}
