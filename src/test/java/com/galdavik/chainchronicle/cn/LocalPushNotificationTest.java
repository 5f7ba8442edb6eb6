/*
 * Checks the local notifications scheduled through GCMIntentService's static helpers against
 * Robolectric's alarm and notification managers. Alarms are keyed by notification ID and fired by
 * hand. The looper is then drained so the receiver the alarm targets posts the notification.
 */
package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationTest {
	/**
	 * A fixed trigger time, compared back exactly against the scheduled alarm.
	 */
	private static final long AT = 1900000000000L;

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	private void schedule(int id, String msg) {
		GCMIntentService.localPushNotification_delay(context, id, "Title", msg, 16, -1, 0, null, "Ticker", AT);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void scheduledAlarmReachesReceiverAndPosts() {
		schedule(7, "Stamina is full");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AT, alarm.triggerAtTime);
		// Firing only sends the alarm's broadcast; idling the main looper lets the receiver run
		// and post.
		alarms.fireAlarm(alarm);
		AppRun.idle();

		Notification n = notifications.getNotification(7);
		assertEquals("Stamina is full", text(n));
		assertEquals("Ticker", n.tickerText);
		// Masking with 16 checks that the flag value passed to schedule survives onto the posted
		// notification, whatever other flags are set.
		assertEquals(16, n.flags & 16);
	}

	@Test
	public void cancelRemovesOnlyThatAlarm() {
		schedule(7, "seven");
		schedule(8, "eight");

		// Cancelling ID 7 leaves the alarm for 8, and firing that survivor posts only 8.
		GCMIntentService.localPushNotification_cancel(context, 7);

		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppRun.idle();
		assertNull(notifications.getNotification(7));
		assertEquals("eight", text(notifications.getNotification(8)));
	}

	@Test
	public void sameIdTwiceKeepsOneAlarmWithNewerValues() {
		schedule(7, "old");
		// Scheduling ID 7 again replaces the earlier alarm instead of adding one, and the
		// replacement carries the newer message.
		schedule(7, "new");

		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppRun.idle();
		assertEquals("new", text(notifications.getNotification(7)));
	}

	@Test
	public void notificationPostedAtOnceThenRemoved() {
		AppRun.start();
		// pushNotification_sub posts at once with no alarm, under the ID that
		// cancelPushNotification later removes.
		GCMIntentService.pushNotification_sub(context, 3, "Title", "Now", 16, -1, 0, null, "Ticker");

		Notification n = notifications.getNotification(3);
		assertEquals("Now", text(n));
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		GCMIntentService.cancelPushNotification(context, 3);
		assertNull(notifications.getNotification(3));
	}
}
