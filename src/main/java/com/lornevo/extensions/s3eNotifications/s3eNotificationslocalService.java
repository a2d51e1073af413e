/*
 * Builds and posts the local notification when the receiver starts it. onStartCommand logs whether
 * the loader activity is available and hands the intent to handleMessage. That method sets static
 * resource ids, captures the system's notification text color and size once per process through
 * extractColors and recurseGroup, then fills a custom RemoteViews layout with title, text and an
 * icon or a downloaded avatar. Each notification is posted under the next static NotifId, the
 * device vibrates, and the service stops itself whether or not an exception occurred.
 */
package com.lornevo.extensions.s3eNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lornevo.viewer.R;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.LoaderActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class s3eNotificationslocalService extends Service {

	private static String TAG = "s3eNotificationsLocalService";
	/**
	 * Starts at 1 and goes up after each post, so notifications in one process don't replace each
	 * other; a new process starts again at 1.
	 */
	private static int NotifId = 1;
	
	/** Color for notification text. */
    private static Integer notification_text_color = null;
    
    /** Text size for notification title. */
    private static float title_text_size = 11f;
    
    /** Text size for notification description. */
    private static float description_text_size = 11f;
	
	public s3eNotificationslocalService() {
		
	}

	@Override
	public void onCreate() {
	    	

	}

	@Override
	public void onDestroy() {
	    
	}
	

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// These checks only log; handleMessage runs even when the activity is null.
		LoaderActivity la = LoaderAPI.getActivity();
		
		if(la != null){
			if(la.getApplicationContext() != null){
				
				Log.d(TAG,"context not null");
				
			}else{
				Log.d(TAG,"context is null");
			}
		}else{
			Log.d(TAG,"activity is null");
		}
		
		handleMessage(this, intent);
	
		// START_REDELIVER_INTENT asks the system to restart the service with this intent if its
		// process is killed before the service stops.
		return  Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
        return null;
	}	
	
	//
	// resource ids used for the notification
	//
	private static int notificationIcon = 0;
	/**
	 * Zero until registerResources sets them from R, which it does on each handleMessage call.
	 */
	private static int customLayout = 0;
	private static int customLayoutTitle = 0;
	private static int customLayoutDescription = 0;
	private static int customLayoutImageContainer = 0;
	private static int customLayoutImage = 0;

	
	private void registerResources(final Context context)
	{
		// customLayoutImageContainer gets a view id in the layout, customLayoutImage the app icon
		// drawable shown there when no avatar is fetched.
		notificationIcon = R.drawable.icon;
		customLayout = R.layout.com_lornevo_ext_notifications_notification;
		customLayoutTitle = R.id.com_lornevo_ext_notifications_title;
		customLayoutDescription = R.id.com_lornevo_ext_notifications_text;
		customLayoutImageContainer = R.id.com_lornevo_ext_notifications_image;
		customLayoutImage = R.drawable.icon;

	}


	 /**
     * Shows a notification built from the extras of the given intent.
     */
	@SuppressWarnings("deprecation")
	public  void handleMessage(Context context, Intent intent) {
        try {
    		
    		// register resources
        	Log.d(TAG,"registering resources");
    		registerResources(context);
    		
        	Log.d(TAG,"extract colors");
    		// Must run before the RemoteViews are styled below, since it gives
    		// notification_text_color its value; if still null there, intValue throws and the
    		// catch stops the service without posting.
    		extractColors(context);
        	
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d(TAG,"getting nm");
            
            int icon 	= notificationIcon;
            long when 	= System.currentTimeMillis();
            Log.d(TAG,"getting extra params");
            // Get notification parameters:
            String s = intent.getStringExtra("parameters");
            JSONObject params = null;
            if (s != null)
            {
                try {
                    // A string that isn't JSON, or JSON that isn't an object (the cast then
                    // throws), leaves params null, so no avatar is fetched.
                    params = (JSONObject) new JSONTokener(s).nextValue();
                }
                catch (Exception e)
                {
                    Log.d(TAG,"cannot parse the object");
                }
            }
            String facebookId = null;
            if (params != null)
            {
                if (params.has("facebookId"))
                {
                    facebookId = params.getString("facebookId");
                }
            }
                        
            // The receiver passes only contentTitle and contentText, so for its intents the ticker
            // text is null.
            String tickerText = intent.getStringExtra("tickerText");
            String contentTitle = intent.getStringExtra("contentTitle");
            String contentText = intent.getStringExtra("contentText");
            
            
            
            Log.d(TAG,"creating intent");
            // determine where to redirect on notification     
            final Intent notificationIntent = new Intent(context, Class.forName(context.getPackageName() + ".Main"));
            notificationIntent.putExtra("s3eNotificationsLocal", true); // marks a launch from a local notification
            
            Log.d(TAG,"getting penging intent");
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            
            Log.d(TAG,"getting notif");
            final Notification notification = new Notification(icon, tickerText, when);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Fills the default layout and the click intent; the custom contentView set below
            // replaces the look, while contentIntent still handles the click.
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            
            Log.d(TAG,"creating remove view");
            // set custom layout
            RemoteViews contentView = new RemoteViews(context.getPackageName(),customLayout); 
            
            Bitmap bitmap = null;
            if (facebookId != null)
            {

        		Log.d(TAG,"bitmap not null");
        		
                final String facebookUrlToGetAvatar = "http://graph.facebook.com/" + facebookId + "/picture";
                // The download runs on the calling thread before posting; a connection or read
                // failure goes to the outer catch and nothing is posted.
                final HttpURLConnection connection = (HttpURLConnection) new URL(facebookUrlToGetAvatar).openConnection();
                connection.setDoInput(true); 
                connection.connect();
                
                final InputStream connectionInputStream = connection.getInputStream(); 
                // decodeStream returns null for data it can't decode, and that null is then set on
                // the image view.
                bitmap = BitmapFactory.decodeStream(connectionInputStream);
                
                contentView.setImageViewBitmap(customLayoutImageContainer, bitmap);
     
            }
            else
            {
                Log.d(TAG,"bitmap null");
                contentView.setImageViewResource(customLayoutImageContainer, customLayoutImage);
            }
            contentView.setTextViewText(customLayoutTitle, contentTitle);
            contentView.setTextViewText(customLayoutDescription, contentText);
            
            // set color
            contentView.setTextColor(customLayoutTitle, notification_text_color.intValue());
            // RemoteViews calls TextView.setTextSize(float), which reads the value as sp, the unit
            // recurseGroup computes.
            contentView.setFloat(customLayoutTitle, "setTextSize", title_text_size);
            
            contentView.setTextColor(customLayoutDescription, notification_text_color.intValue());
            contentView.setFloat(customLayoutDescription, "setTextSize", description_text_size);
            
            notification.contentView = contentView;
            
            Log.d(TAG,"notifying");
            nm.notify(NotifId, notification);
            
            
            
            NotifId++;
            
            // vibrate
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            
            // The pattern alternates off and on times in ms: start now, buzz 100, pause 600, buzz
            // 100, then 700 off; -1 plays it once without repeating.
            long pattern[] = {0, 100, 600, 100, 700};
            
            v.vibrate(pattern, -1);
          
            // Stopped here on success, and in the catch below after an exception.
            stopSelf();
        }
        catch (Exception e)
        {
            // Any failure above, from a missing class to a network error, ends here; the
            // notification is shown only if nm.notify already ran.
            Log.e(TAG, "Error activating application:", e);
            stopSelf();
        }
	        
    }

     private static final String COLOR_SEARCH_RECURSE_TIP = "SOME_SAMPLE_TEXT"; // sample text searched for in the default notification view

	/**
     * Walks the view tree looking for the sample text and takes its color
     * and size for the notification text.
     *
     * @param context
     */
    private boolean recurseGroup(Context context,ViewGroup gp) {
        // Depth-first: a TextView is checked in place, a nested ViewGroup is searched before the
        // next sibling, and the first match ends the whole walk with true.
        final int count = gp.getChildCount();
        for (int i = 0; i < count; ++i) {
            if (gp.getChildAt(i) instanceof TextView) 
            {
                final TextView tv = ((TextView) gp.getChildAt(i));
                final String t = tv.getText().toString();
                
                if (COLOR_SEARCH_RECURSE_TIP.equals(t)) 
                {
                    notification_text_color = tv.getTextColors().getDefaultColor();
                    
                    // set title size
                    title_text_size = tv.getTextSize();
                    
                    
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(metrics);
                    
                    
                    
                    // getTextSize is in pixels and dividing by scaledDensity gives sp, e.g. 33 px
                    // at scaledDensity 3 is 11 sp, and the description becomes 8.8 sp.
                    title_text_size = title_text_size / metrics.scaledDensity;
                    
                    description_text_size = title_text_size * 0.8f;
                    
                    return true;
                }
            } 
            else if (gp.getChildAt(i) instanceof ViewGroup && recurseGroup(context, (ViewGroup) gp.getChildAt(i))) 
            {
                return true;
            }
        }
        // False means the sample text wasn't under this group; at the top call extractColors then
        // uses black, and the sizes keep 11.
        return false;
    }

	/**
     * Captures the system notification text color and size by building a
     * default notification with sample text.
     */
    private void extractColors(Context context) {
        // see if we need to do it or if it is already done
        if (notification_text_color == null) {

            // This runs once per process, because the static color stays set after the first pass.
            // Black is used when building or inflating the probe fails, or the sample text is not
            // found in it.
            try {
            // build notification
                final Notification n = new Notification();
                // The title is the sample text recurseGroup looks for.
                n.setLatestEventInfo(
                        context, 
                        COLOR_SEARCH_RECURSE_TIP, 
                        "Utest", 
                        null);

                
                
                
                final LinearLayout group = new LinearLayout(context);
                // apply inflates the platform's default notification layout into real views, with
                // the LinearLayout passed as parent; a result that isn't a ViewGroup makes the
                // cast throw, and the catch sets black.
                final View contentView = n.contentView.apply(context, group);
                if (!recurseGroup(context, (ViewGroup) contentView)) {
                    notification_text_color = Color.BLACK;
                }
                group.removeAllViews();
                
                
                
            } catch (Exception e) {
                // if error, set to to default for older android devices
                notification_text_color = Color.BLACK;
            }
        }
    }
}
