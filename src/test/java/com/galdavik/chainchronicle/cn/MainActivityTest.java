/*
 * Starts MainActivity through AppRun and checks that onCreate joins the static instance, the Unity
 * player, the purchase module's store binding and GCM registration. It also checks that pause
 * clears the active flag and destroy clears the static field.
 */
package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startJoinsItsParts() {
		ActivityController<MainActivity> controller = AppRun.start();
		MainActivity activity = controller.get();

		assertSame(activity, MainActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(activity.isActive());
		assertNotNull(activity.mIAPModule.mService);
		// The store bind comes before the registration request because onCreate builds the
		// purchase module before calling GCMRegistrar.register, and each call takes the next
		// started service in order.
		Intent bind = shadowOf(activity).getNextStartedService();
		assertEquals("com.android.vending", bind.getPackage());
		Intent register = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(GCMIntentService.GCM_SENDER_ID, register.getStringExtra("sender"));

		controller.pause();
		assertFalse(activity.isActive());
		controller.destroy();
		assertNull(MainActivity.instance);
	}
}
