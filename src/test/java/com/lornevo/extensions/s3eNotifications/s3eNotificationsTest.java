/*
 * Tests s3eNotifications against Robolectric's alarm and notification managers. It checks which
 * create calls are refused, how the alarm time, repeat interval and intent extras are derived,
 * that the schedule is saved on terminate and reloaded by a new instance, and what the posted
 * notification looks like. The deliver helper drives the whole chain: it fires the scheduled
 * PendingIntent, lets the receiver run on the main looper, then starts the service from the intent
 * the receiver issued. setUp starts Main before each test, so every call runs with the activity
 * already created.
 */
package com.lornevo.extensions.s3eNotifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.bonvoyagehiddenobject.Engine;
import com.lornevo.bonvoyagehiddenobject.Main;
import com.lornevo.viewer.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class s3eNotificationsTest
{
    private Context c;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;
    private s3eNotifications n;
    /**
     * Seconds since the epoch, because create takes its time in seconds; the alarm later shows it
     * as milliseconds.
     */
    private long soon;

    @Before
    public void setUp()
    {
        Engine.start();
        c = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
        n = new s3eNotifications();
        // One minute ahead. For example, at 1,000,000 s this gives 1,000,060.
        soon = System.currentTimeMillis() / 1000 + 60;
    }

    @Test
    public void createAndCount()
    {
        String maker = Build.MANUFACTURER;
        // Only the call made while the manufacturer reads "Amazon" sees it. The old value is put
        // back at once, so the later creates run on the normal device.
        ShadowBuild.setManufacturer("Amazon");
        n.s3eNotificationsCreate("t", "m", null, soon, 0);
        ShadowBuild.setManufacturer(maker);
        // The four calls are refused, in turn, for that manufacturer, a time 60 s in the past, a
        // null message and a time of 0. None of them arms an alarm or enters the schedule.
        n.s3eNotificationsCreate("t", "m", null, soon - 120, 0);
        n.s3eNotificationsCreate("t", null, null, soon, 0);
        n.s3eNotificationsCreate("t", "m", null, 0, 0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, n.s3eNotificationsGetScheduleSize());

        n.s3eNotificationsCreate("t", "m", null, soon, 0);
        n.s3eNotificationsCreate(null, "m2", null, soon + 1, 0);
        // Two accepted creates leave one armed alarm, yet the schedule counts both entries.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm a = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        // The single alarm carries the second entry's time, (soon + 1) × 1000 ms, and text. A null
        // title travels as an empty string.
        assertEquals((soon + 1) * 1000, a.triggerAtTime);
        Intent i = shadowOf(a.operation).getSavedIntent();
        assertEquals(s3eNotificationsLocalBroadcastReceiver.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("contentTitle"));
        assertEquals("m2", i.getStringExtra("contentText"));
        assertEquals(2, n.s3eNotificationsGetScheduleSize());

        n.s3eNotificationsCreate("t", "m", null, soon, 1);
        // A repeat value of 1 gives a daily interval of 86,400,000 ms, and 2 gives seven times
        // that, 604,800,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        n.s3eNotificationsCreate("t", "m", null, soon, 2);
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void eraseAll() throws Exception
    {
        deliver();
        // A null argument erases everything: the armed alarm, the notification already shown and
        // every scheduled entry.
        n.s3eNotificationsErase(null);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shown.size());
        assertEquals(0, n.s3eNotificationsGetScheduleSize());
    }

    @Test
    public void keptAcrossRuns() throws Exception
    {
        // Only 3 s ahead, so it is still accepted when created but passes during the test.
        long passes = System.currentTimeMillis() / 1000 + 3;
        n.s3eNotificationsCreate("t", "passes", null, passes, 0);
        n.s3eNotificationsCreate("t", "stays", null, soon, 0);
        n.s3eNotificationsTerminate();
        // A fresh instance reads both entries back after terminate, so the schedule outlives the
        // instance that made it.
        assertEquals(2, new s3eNotifications().s3eNotificationsGetScheduleSize());
        // Sleeps until 1 ms after passes, in milliseconds. For example, with passes at 1,000,003 s
        // and now at 1,000,000,400 ms, that is 2,601 ms.
        Thread.sleep(passes * 1000 - System.currentTimeMillis() + 1);
        // On reload the entry whose time has gone by is dropped, leaving 1.
        assertEquals(1, new s3eNotifications().s3eNotificationsGetScheduleSize());
        n.s3eNotificationsErase(null);
        // Terminate after the erase saves the empty schedule, so the next instance starts with
        // none.
        n.s3eNotificationsTerminate();
        assertEquals(0, new s3eNotifications().s3eNotificationsGetScheduleSize());
    }

    @Test
    public void delivery() throws Exception
    {
        s3eNotificationslocalService s = deliver();
        Notification no = shown.getAllNotifications().get(0);
        // Inflates the notification's RemoteViews with no parent, so its title, text and image can
        // be read as ordinary views.
        View v = no.contentView.apply(c, null);
        assertEquals(R.layout.com_lornevo_ext_notifications_notification, no.contentView.getLayoutId());
        assertEquals("t", ((TextView) v.findViewById(R.id.com_lornevo_ext_notifications_title)).getText().toString());
        assertEquals("m", ((TextView) v.findViewById(R.id.com_lornevo_ext_notifications_text)).getText().toString());
        ImageView image = v.findViewById(R.id.com_lornevo_ext_notifications_image);
        assertEquals(R.drawable.icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, no.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Main.class.getName(), shadowOf(no.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android reads vibration patterns as alternating off and on times in ms: 0 wait, 100 on,
        // 600 off, 100 on, 700 off.
        assertArrayEquals(new long[] {0, 100, 600, 100, 700}, shadowOf((Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // The service must stop itself once it has posted the notification.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void launchNotification() throws Exception
    {
        // The answer before any notification has launched the app; only the changed value after
        // the launch is relied on.
        assertEquals(3, n.s3eNotificationsGetLaunchNotification());
        deliver();
        // Launches a second Main with the intent saved in the notification's content intent, as a
        // tap on it would.
        Robolectric.buildActivity(Main.class, shadowOf(shown.getAllNotifications().get(0).contentIntent).getSavedIntent()).setup();
        assertEquals(1, new s3eNotifications().s3eNotificationsGetLaunchNotification());
    }

    /** Fires the alarm and runs the service that the receiver starts, with the text colour probed afresh. */
    private s3eNotificationslocalService deliver() throws Exception
    {
        Field colour = s3eNotificationslocalService.class.getDeclaredField("notification_text_color");
        colour.setAccessible(true);
        // The field is static, so set takes a null target. Clearing it stops a colour cached by an
        // earlier delivery from skipping the probe.
        colour.set(null, null);
        n.s3eNotificationsCreate("t", "m", null, soon, 0);
        alarms.peekNextScheduledAlarm().operation.send();
        // The broadcast is handled on the main looper, so idling it lets the receiver run and
        // start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(s3eNotificationslocalService.class.getName(), i.getComponent().getClassName());
        // Calls create and then startCommand with flags 0 and start id 1, the order in which the
        // system would call a started service.
        return Robolectric.buildService(s3eNotificationslocalService.class, i).create().startCommand(0, 1).get();
    }
}
