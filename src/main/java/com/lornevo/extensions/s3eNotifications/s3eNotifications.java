/*
 * Schedules local notifications through AlarmManager and keeps a list of what it scheduled, saved
 * to a file in the cache dir between runs. The constructor loads that file and drops tasks whose
 * time has passed. s3eNotificationsCreate sets an alarm whose broadcast goes to
 * s3eNotificationsLocalBroadcastReceiver and appends a task. s3eNotificationsErase with a null id
 * cancels the listed tasks' alarms and clears shown notifications, and s3eNotificationsTerminate
 * writes the list back, so tasks added in a session reach the next run only after Terminate.
 */
package com.lornevo.extensions.s3eNotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cytelor.marmalade.LoaderAPI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Engine bridge for local notifications. It schedules alarms and keeps a list of them in
 * the cache dir across runs.
 */
class s3eNotifications {
	
	private static String TAG = "s3eNotifications";
	/**
	 * Recurrence codes matched in s3eNotificationsCreate; any other value, RECURRENCE_NONE
	 * included, gets a single one-shot alarm.
	 */
	private static int 		RECURRENCE_NONE 		= 0;
	private static int	 	RECURRENCE_DAY			= 1;
	private static int	 	RECURRENCE_WEEK			= 2;
	private static int	 	RECURRENCE_MONTH		= 3;
	private static int	 	RECURRENCE_YEAR 		= 4;
	
	/**
	 * Return codes of s3eNotificationsGetLaunchNotification, which yields LOCAL or NONE.
	 */
	private static int S3E_NOTIFICATIONS_LAUNCH_LOCAL = 1;
	private static int S3E_NOTIFICATIONS_LAUNCH_REMOTE = 2;
	private static int S3E_NOTIFICATIONS_LAUNCH_NONE = 3;
	
	private static String serializedSchaduledTasksFName = "scheduledNotTask.ser";
	private final File serializedSchaduledTasksPath;
	
	/**
	 * Tasks with millisecond timestamps; readScheduledTasks creates the list, so it is non-null
	 * once the constructor has run.
	 */
	private ArrayList<ScheduledTask> scheduledTasks;

	public s3eNotifications()
	{
		serializedSchaduledTasksPath = new File(LoaderAPI.getActivity().getApplicationContext().getCacheDir(), serializedSchaduledTasksFName);
		
		// Reading must come first: it creates the list that clearOldScheduledTasks then filters
		// against the current time.
		readScheduledTasks();
		clearOldScheduledTasks();
	}
	
	/**
	 * Local only: LAUNCH_LOCAL when the activity was opened from the service's content intent.
	 */
    public int s3eNotificationsGetLaunchNotification()
    {
    	Log.d(TAG, "s3eNotificationsGetLaunchNotification start");
    	
    	// s3eNotificationslocalService puts this extra on the notification's content intent, so
    	// only a launch from one of those notifications returns LOCAL.
    	return LoaderAPI.getActivity().getIntent().hasExtra("s3eNotificationsLocal") ? S3E_NOTIFICATIONS_LAUNCH_LOCAL : S3E_NOTIFICATIONS_LAUNCH_NONE;
    }
    
	/**
	 * Number of scheduled notifications.
	 */
    public int s3eNotificationsGetScheduleSize()
    {
    	Log.d(TAG, "s3eNotificationsGetScheduleSize start");
    		
    	return scheduledTasks.size();
    }
    
	/**
	 * Implemented, support local messages only.
	 */
    public void s3eNotificationsCreate(String title,
            		                   String message,
            		                   String launchURL,
            		                   long timestamp,
            		                   int recurrence)
    {
    	Log.d(TAG, "s3eNotificationsCreate start");
    	
    	// ignore local notifications on Amazon devices
    	if (Build.MANUFACTURER.equals("Amazon")) {
			
    		Log.d(TAG, "push notifications disabled on amazon devices, ignoring local notification");
    		
    		return;
		}
    	
    	// message and timestamp must be set
    	if ((null == message) || (timestamp <=0)) {
			
    		Log.d(TAG, "cannot set local notification, not enough params");
    		
    		return;
		}
    	
    	Context c = LoaderAPI.getActivity().getApplicationContext();
    	
    	// seconds to mills
    	timestamp *= 1000;
    	
    	// check this timestamp
    	long now = Calendar.getInstance().getTimeInMillis();
		// Both sides are milliseconds since the epoch, e.g. an input of 90 seconds became 90,000
		// ms above; a time already past sets no alarm and adds no task.
		if (now > timestamp) {
			
			Log.d(TAG, "timestamp is older than current time");
			
			return;
		}
    	
    	
    	// use an empty title if not stated
    	if (title == null) {
			
    		// After this the title is never null, as writeUTF in saveScheduledTasks needs; message
    		// was checked above.
    		title = "";
		}
    	
    	// intent used to receive signal and start service
    	Intent i = new Intent(c, s3eNotificationsLocalBroadcastReceiver.class);
    	
    	// params
    	i.putExtra("contentTitle", title);
    	i.putExtra("contentText", message);
    	
    	
    	
    	int requestCode = 192837;
    	// Request code and target class are the same on every call, and extras don't count when
    	// pending intents are matched, so this one matches any made here before:
    	// FLAG_UPDATE_CURRENT puts in the new title and text, and the cancel below removes the
    	// alarm an earlier call set.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(c,
    			 												 requestCode, 
    			 												 i,
    			 												 PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    	
    	mgr.cancel(pendingIntent);
    	
    	// set the task
    	long AlarmManagerIntervalDAY 	= AlarmManager.INTERVAL_DAY;
    	// setRepeating takes its interval in milliseconds; a week is seven INTERVAL_DAY periods.
    	long AlarmManagerIntervalWEEK 	= AlarmManager.INTERVAL_DAY*7;
    	long AlarmManagerIntervalMONTH 	= 964130816L;
    	long AlarmManagerIntervalYEAR 	= 1708667904L;
    		
    
    	if (recurrence == RECURRENCE_DAY) {
			
    		mgr.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManagerIntervalDAY, pendingIntent);
		}
    	else if (recurrence == RECURRENCE_WEEK) {
			
    		mgr.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManagerIntervalWEEK, pendingIntent);
		}
    	else if (recurrence == RECURRENCE_MONTH) {
			
    		mgr.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManagerIntervalMONTH, pendingIntent);
		} 
    	else if (recurrence == RECURRENCE_YEAR) {
			
    		mgr.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManagerIntervalYEAR, pendingIntent);
		}
    	else {
			
    		// no recurrence
    		mgr.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
		}
    	
    	Log.d(TAG, "setting params to run at " + Long.toString(timestamp));
    	
    	// add the task to the tasks list
    	ScheduledTask task = new ScheduledTask();
    	task.message = message;
    	task.title = title;
    	task.timeStamp = timestamp;
    	// The stored time is the millisecond value, which clearOldScheduledTasks compares with the
    	// clock on the next start.
    	scheduledTasks.add(task);
    	
    }   
    
	/**
	 * Only a null notificationID is handled, it clears all tasks.
	 */
    public int s3eNotificationsErase(String notificationID)
    {
    	// Returns 1 for any input; a non-null id changes nothing.
    	Log.d(TAG, "s3eNotificationsErase start scheduledTasks = " + scheduledTasks.size());
    	
    	// notificationID == null, so clear all tasks
    	if (null == notificationID) {
    		
    		Log.d(TAG, "notificationID == null, so clear all tasks and all notifications");
    		
    		Context c = LoaderAPI.getActivity().getApplicationContext();
    		
    		// With an empty list no alarm is cancelled here, but shown notifications are still
    		// cleared below.
    		if (scheduledTasks.size() > 0) {
				
    			// clear app notifications
    			AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    			
    			while(scheduledTasks.size() > 0){
    				// Taking from the front until empty drains the list, so a Terminate with
    				// nothing added since deletes the saved file.
    				ScheduledTask t = scheduledTasks.remove(0);
    				Intent i = new Intent(c, s3eNotificationsLocalBroadcastReceiver.class);
            	
            	// intent used to receive signal and start service
    			// params
    				i.putExtra("contentTitle", t.title);
    				i.putExtra("contentText", t.message);
            	
            	
            
    				// The same request code and receiver class as in s3eNotificationsCreate make
    				// this intent match the scheduled one, which cancel needs.
    				int requestCode = 192837;
    				PendingIntent pendingIntent = PendingIntent.getBroadcast(c,
    			 												 requestCode, 
    			 												 i,
    			 												 PendingIntent.FLAG_UPDATE_CURRENT);
        	
       	
    				mgr.cancel(pendingIntent);
    				
    				Log.d(TAG, "cancel task " + t.title + " " + t.message + " " + t.timeStamp);
    			}
			}
    		
    		// remove all shown notifications of the app
    		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    		nm.cancelAll();
    		
    	}
    	
    	return 1;
    }

	/**
	 * Not implemented.
	 */
    public void s3eNotificationsSetAppBadge(short badge) {
    	
    	Log.d(TAG, "s3eNotificationsSetAppBadge start");
    }
    
    /**
     * With an empty list the file is deleted, so the next run starts with no tasks.
     */
    public void s3eNotificationsTerminate()
    {
    	saveScheduledTasks();
    }
	
/**
 * One scheduled notification, in memory and in the file.
 */
private class ScheduledTask
{  
	public String message;
	public String title;
	public long timeStamp;
}

private void readScheduledTasks()
{
	Log.d(TAG, "readScheduledTasks start");
	
	scheduledTasks = new ArrayList<ScheduledTask>();
	
	// File layout: an int count, then per task message and title as modified UTF-8 and the time as
	// a long, the order saveScheduledTasks writes them in.
	try (DataInputStream ds = new DataInputStream(new FileInputStream(serializedSchaduledTasksPath)))
	{
		int count = ds.readInt();
		int i;
		
		for (i = 0; i < count; i++) {
			
			ScheduledTask task = new ScheduledTask();
			task.message = ds.readUTF();
			task.title = ds.readUTF();
			task.timeStamp = ds.readLong();
			
			scheduledTasks.add(task);
		}
		
		ds.close();
	}
	catch (FileNotFoundException exFile) 
	{
		Log.d(TAG, "readScheduledTasks FileNotFoundException " + serializedSchaduledTasksPath.getPath());
	}
	catch (IOException ex) 
	{
		// On a read error such as a short file, tasks read before it stay in the list.
		Log.d(TAG, "readScheduledTasks IOException " + ex.getMessage());
	}
	
	Log.d(TAG, "readScheduledTasks read from file count = " + scheduledTasks.size());
}

private void saveScheduledTasks()
{
	Log.d(TAG, "saveScheduledTasks " + scheduledTasks.size());
	
	// Only a non-empty list is written; the empty case deletes the file so the next read finds
	// none.
	if (scheduledTasks.size() > 0) {
		try (DataOutputStream ds = new DataOutputStream(new FileOutputStream(serializedSchaduledTasksPath)))
		{
			ds.writeInt(scheduledTasks.size());
			
			int i;
			
			for (i = 0; i < scheduledTasks.size(); i++) {
				
				ScheduledTask task = scheduledTasks.get(i);
				
				ds.writeUTF(task.message);
				ds.writeUTF(task.title);
				ds.writeLong(task.timeStamp);
			}
			
			ds.close();
		}
		catch (FileNotFoundException exFile) 
		{
			Log.d(TAG, "saveScheduledTasks FileNotFoundException " + serializedSchaduledTasksPath.getPath());
		}
		catch (IOException ex) 
		{
			Log.d(TAG, "saveScheduledTasks IOException " + ex.getMessage());
		}
	}
	else {
		serializedSchaduledTasksPath.delete();
	}
	
	Log.d(TAG, "saveScheduledTasks count = " + scheduledTasks.size());
}

private  void clearOldScheduledTasks()
{
	long now = Calendar.getInstance().getTimeInMillis();
	int i;
	int count = 0;
	
	// Example: with [past, past, future], i=0 removes the first, i-- goes back so the shifted
	// second is checked at 0 and removed too, then the future one stays; count ends at 2.
	for (i = 0; i < scheduledTasks.size(); i++) {
		
		ScheduledTask task = scheduledTasks.get(i);
		
		// timestamps are stored in milliseconds
		if (task.timeStamp < now){
			
			scheduledTasks.remove(i);
			i--;
			count++;
		}
	}

	if (count > 0) {
		Log.d(TAG,"clearOldScheduledTasks count = " + count);	
	}
	
}
    
} // s3eNotifications
