package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays the device and reads what Unity receives, for the tests and the example. */
public class AppRun {
	public static StoreStandIn store;

	/** Starts MainActivity as Android does, with the stand-in store bound as the device's store. */
	public static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		store = new StoreStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the UnityPlayer stand-in logged: one "object method text" line a message. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits up to five seconds for a Unity message that starts with the prefix. */
	public static String waitForUnity(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			for (String message : unityMessages()) {
				if (message.startsWith(prefix)) {
					return message;
				}
			}
			Thread.sleep(10);
		}
		fail("no Unity message " + prefix + " in " + unityMessages());
		return null;
	}
}
