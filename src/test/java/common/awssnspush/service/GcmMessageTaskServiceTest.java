/*
 * Tests delayed push messages. A future displayTime in the "yyyy-MM-dd HH:mm" form makes the
 * listener set an alarm instead of posting the notification. Firing that alarm records a start of
 * GcmMessageTaskService, which the test builds from the recorded intent to show the message. Time
 * comes from Robolectric's clock, which ShadowSystemClock moves past the due time before the task
 * runs. Other tests check that two messages for the same minute get separate alarms, and that a
 * past or unreadable displayTime shows the message at once.
 */
package common.awssnspush.service;

import static common.awssnspush.service.GcmMessageListenerServiceTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The push code and the Play services stand-ins are instrumented so that their
 * System.currentTimeMillis() reads Robolectric's clock (ShadowSystem), which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"common.awssnspush", "com.google.android.gms"})
public class GcmMessageTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // Minute precision drops the seconds. Both format and parse use the default time zone, and
    // Locale.ENGLISH fixes the digits.
    private final SimpleDateFormat minutes =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Test
    public void laterMessageIsScheduledAndShownWhenTheTaskRuns() throws Exception {
        String displayTime = minutes.format(ShadowSystem.currentTimeMillis() + 10 * 60 * 1000);
        // Parsing gives the start of that minute: a clock at 12:00:42 formats to "12:10", so due
        // is 12:10:00, 9 min 18 s ahead.
        long due = minutes.parse(displayTime).getTime();
        deliver("display_type", "1", "title", "Later", "body", "At ten",
                "link_url", "http://example.com/", "displayTime", displayTime);
        assertNull(notifications.getNotification(1000));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // the delay is in whole seconds
        assertTrue(alarm.triggerAtTime + " for " + due,
                alarm.triggerAtTime > due - 1000 && alarm.triggerAtTime <= due);
        // The alarm is windowed and may fire up to 10 s after its trigger.
        assertEquals(10 * 1000, alarm.getWindowLengthMs());

        // The clock is set one second past the trigger, so the task service finds the message due.
        ShadowSystemClock.advanceBy(
                Duration.ofMillis(alarm.triggerAtTime + 1000 - ShadowSystem.currentTimeMillis()));
        alarms.fireAlarm(alarm);
        // The fired alarm's PendingIntent records a service start, and the test runs that service
        // itself.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmMessageTaskService.class, start)
                .create().startCommand(0, 1).destroy();
        Notification notification = notifications.getNotification(1000);
        assertEquals("At ten", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void twoMessagesForTheSameMinuteAreBothShown() {
        String displayTime = minutes.format(ShadowSystem.currentTimeMillis() + 10 * 60 * 1000);
        deliver("display_type", "1", "body", "first", "displayTime", displayTime);
        deliver("display_type", "1", "body", "second", "displayTime", displayTime);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two alarms show that the second message did not replace the first, even though both are
        // for the same minute.
        assertEquals(2, scheduled.size());
        // Eleven minutes is past the due time of both alarms, whatever the seconds were.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        Set<String> shown = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            alarms.fireAlarm(alarm);
            Robolectric.buildService(GcmMessageTaskService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1).destroy();
            // Both messages use id 1000, so each read finds the text just shown; the set collects
            // both.
            shown.add(notifications.getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Set.of("first", "second"), shown);
    }

    @Test
    public void pastOrUnreadableDisplayTimeShowsTheMessageNow() {
        String past = minutes.format(ShadowSystem.currentTimeMillis() - 60 * 1000);
        for (String displayTime : new String[] {past, "tomorrow"}) {
            // Clearing first keeps the previous round's notification from being read in this
            // round.
            notificationManager.cancelAll();
            // The body is the displayTime itself, so each round's notification can be told apart;
            // "tomorrow" does not match the pattern.
            deliver("display_type", "1", "title", "Now", "body", displayTime,
                    "link_url", "http://example.com/", "displayTime", displayTime);
            Notification notification = notifications.getNotification(1000);
            assertEquals(displayTime, notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Neither round may leave an alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
