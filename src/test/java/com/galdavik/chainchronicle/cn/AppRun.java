/*
 * Gives the Robolectric tests one way to launch MainActivity with a chosen StoreStandIn answering
 * the store's billing bind intent. It also drains the main looper and reads the messages Unity
 * receives from the UnitySendMessage log tag. The wait helpers drive the looper while they poll,
 * so main-thread callbacks posted by background work still run.
 */
package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays the device and reads what Unity receives, for the tests and the example. */
public class AppRun {
	/**
	 * The store bound by the latest start call; tests use it to add products or make purchases
	 * after launch.
	 */
	public static StoreStandIn store;

	/** Starts MainActivity as Android does, with the stand-in store bound as the device's store. */
	public static ActivityController<MainActivity> start() {
		return start(new StoreStandIn(RuntimeEnvironment.getApplication()));
	}

	public static ActivityController<MainActivity> start(StoreStandIn deviceStore) {
		Application app = RuntimeEnvironment.getApplication();
		store = deviceStore;
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding this intent hands back the given store as the service, so the purchase module
		// talks to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs what setup posted, such as binding callbacks, before the caller gets the
		// controller.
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

	/** Waits up to five seconds for work on other threads, running the main looper meanwhile. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms make the five-second limit; the condition is checked before each
		// sleep, so a condition that is already true returns at once.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out; Unity received " + unityMessages(), done.getAsBoolean());
	}

	/** The text of the last Unity message that starts with "object method", or null. */
	public static String lastUnity(String prefix) {
		String text = null;
		for (String message : unityMessages()) {
			// Matching the prefix plus a space keeps "GlobalObject purchase" from matching
			// "GlobalObject purchaseUpdatedTransactions …". Later matches overwrite earlier ones,
			// so the newest message wins.
			if (message.startsWith(prefix + " ")) {
				text = message.substring(prefix.length() + 1);
			}
		}
		return text;
	}

	public static String waitForUnity(String prefix) throws InterruptedException {
		waitUntil(() -> lastUnity(prefix) != null);
		return lastUnity(prefix);
	}
}
