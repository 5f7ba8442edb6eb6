/*
 * Drives GCMIntentService by handing it registration and receive intents directly, then checks
 * what reaches MainActivity, the log and the notification manager. Posted notifications take their
 * IDs from a counter kept in the package's shared preferences. The push-enable flag and whether
 * the activity is in the foreground both change what is posted and how it sounds.
 */
package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file named after the package, which holds the notification counter and the
	 * push-enable flag the tests set and read.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	// Another test's activity may still stand in the static field.
	@Before
	public void noActivityRunning() {
		MainActivity.instance = null;
	}

	private static void deliver(Intent intent) {
		// Calling create then handleIntent runs the intent on the test thread, so assertions can
		// follow without waiting.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static void push(String alert, String sound) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert).putExtra("sound", sound));
	}

	@Test
	public void registrationReachesMainActivity() {
		MainActivity activity = AppRun.start().get();

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", activity.GetGCMRegistrationId());

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.galdavik.chainchronicle.cn"));
		// An unregistered reply resets the ID to the empty string MainActivity starts with.
		assertEquals("", activity.GetGCMRegistrationId());

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.endsWith("onError : SERVICE_NOT_AVAILABLE")));
	}

	@Test
	public void messagePostsNotification() {
		push("Hello", "");

		Notification n = notifications.getNotification(1);
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()), n.icon);
		assertTrue(n.icon != 0);
		assertEquals(-2, n.defaults);
		// With no stored counter, the first push takes ID 1 and stores it.
		assertEquals(1, prefs.getInt(GCMIntentService.NOTIFY_ID_KEY, 0));
	}

	@Test
	public void idsCycleOneToFive() {
		// A stored counter of 4 makes the next push take 5, and the one after wraps to 1 instead
		// of 6.
		prefs.edit().putInt(GCMIntentService.NOTIFY_ID_KEY, 4).commit();
		push("fifth", null);
		push("sixth", null);

		assertEquals("fifth", notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("sixth", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, prefs.getInt(GCMIntentService.NOTIFY_ID_KEY, 0));
	}

	@Test
	public void pushDisabledPostsNothing() {
		prefs.edit().putInt(GCMIntentService.PUSH_ENABLE_KEY, 0).commit();
		push("Hello", "");

		assertEquals(0, notifications.size());
	}

	@Test
	public void missingSoundFallsBackToDefaultSound() {
		// A sound name with no matching resource leaves sound unset and falls back to DEFAULT_ALL,
		// unlike the empty name in messagePostsNotification.
		push("Hello", "no_such_sound");

		Notification n = notifications.getNotification(1);
		assertNull(n.sound);
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
	}

	@Test
	public void activeAppPlaysNoSound() {
		// Starting the app leaves MainActivity resumed, so isActive is true and the same unknown
		// sound no longer brings in the default sound.
		AppRun.start();
		push("Hello", "no_such_sound");

		Notification n = notifications.getNotification(1);
		assertNull(n.sound);
		assertEquals(-2, n.defaults);
	}
}
