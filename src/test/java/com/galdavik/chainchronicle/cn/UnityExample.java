/*
 * Walks through one session in the order a game would use it: purchase module, SSO sign-in, game
 * platform calls, a posted notification and an upgrade check, all on one running MainActivity. The
 * printed lines are the result. Nothing is asserted beyond the upgrade answer arriving within
 * waitForUnity's time limit.
 */
package com.galdavik.chainchronicle.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;

import com.android.vending.billing.StoreStandIn;
import com.galtevel.unity.ssoplugin.GaltevelSSOPlugin;
import com.nornetia.gameplus.upgrade.sdgUpgradeU3dWrap;
import com.quararex.ghome.sdk.Unity3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part: starts the app under Robolectric, calls each plug-in as the game's C# does and
 * prints what reaches UnitySendMessage. Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		MainActivity activity = AppRun.start().get();
		AppRun.store.addProduct("gem_100", "100 Gems", "$0.99", "A pouch of gems");

		// In-app purchase: the stand-in store answers unpaid.
		IAPModule iap = activity.mIAPModule;
		iap.AddProductsIdentifier("gem_100");
		iap.RequestProductsInfo();
		// Product details arrive from other threads, so the title and price are read only after
		// the request reports completed.
		AppRun.waitUntil(iap::IsProductsRequestCompleted);
		System.out.println("product: " + iap.GetProductInfoTitle("gem_100") + " " + iap.GetProductInfoPrice("gem_100"));
		iap.BuyProduct("gem_100");
		Activity dialog = Robolectric.buildActivity(StoreStandIn.BuyDialog.class,
				shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
		// Feeding the dialog's own result back under 1001 routes it to the purchase module, which
		// reports the purchase to Unity as cancelled.
		shadowOf(activity).callOnActivityResult(1001, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		// SSO sign-in.
		GaltevelSSOPlugin.initAuth();
		GaltevelSSOPlugin.loginGuest();
		AppRun.idle();
		System.out.println("SSO user type: " + GaltevelSSOPlugin.getInstance().checkUserType());

		// Game platform.
		Unity3d.initialize(activity, "GHomeObject", "game-1");
		Unity3d.login(activity, "GHomeObject");
		Unity3d.pay(activity, "GHomeObject", "order-1", "area-1", "gem_100", "");

		// Notification and upgrade check.
		GCMIntentService.pushNotification_sub(activity, 1, "Stamina", "Stamina is full", Notification.FLAG_AUTO_CANCEL,
				Notification.DEFAULT_ALL, 0, null, "Stamina");
		System.out.println("upgrade check: " + sdgUpgradeU3dWrap.InitUpgrade() + ", network: " + sdgUpgradeU3dWrap.checkNetworkStatus());
		sdgUpgradeU3dWrap.InitUpgradeAsync("UpgradeObject");
		// Blocks until the upgrade result reaches UpgradeObject, so the listing below includes it.
		AppRun.waitForUnity("UpgradeObject onUpgradeInfoResult");

		for (String message : AppRun.unityMessages()) {
			System.out.println("UnitySendMessage " + message);
		}
	}
}
