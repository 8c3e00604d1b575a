/*
 * Checks reminders the app schedules through AlarmManager, seen via Robolectric's shadow: on start
 * the only alarm has code 10002 about 7 to 8 days ahead, firing it shows notification 10002 and
 * schedules the same code 5 to 6 days ahead, and the notification's intent starts MainActivity.
 * When the server requires sign-in, the reminder becomes code 10001 due within 1 to 4 days.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Milliseconds in one day, as a long so the product cannot overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppTestSupport app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The only pending reminder: its code, and its delay in whole days (rounded up). */
    private long[] onlyReminder() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // Rounds up: a delay of exactly 7 days gives 7, while 7 days and 1 ms gives (7*DAY + 1 +
        // DAY - 1) / DAY = 8, so the checks accept both neighbouring days.
        return new long[] {shadowOf(alarm.operation).getRequestCode(), (delay + DAY - 1) / DAY};
    }

    @Test
    public void longAbsenceReminderFiresShowsReschedulesSoonerAndOpensTheApp() throws Exception {
        app.start();
        long[] first = onlyReminder();
        assertEquals(10002, first[0]);
        assertTrue(first[1] >= 7 && first[1] <= 8);

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Running the main looper lets the work posted by the fired alarm show the notification
        // and reschedule.
        ShadowLooper.idleMainLooper();
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(10002);
        assertTrue(shadowOf(shown).getContentTitle().length() > 0);
        long[] next = onlyReminder();
        assertEquals(10002, next[0]);
        assertTrue(next[1] >= 5 && next[1] <= 6);

        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginViewReplacesItWithTheNotSignedInReminder() {
        app.server.settings.signInRequired = true;
        app.start();
        // Polls until the first scheduled alarm carries code 10001; onlyReminder then confirms it
        // is the only one.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode() == 10001));
        long[] reminder = onlyReminder();
        assertTrue(reminder[1] >= 1 && reminder[1] <= 4);
    }
}
