/*
 * Tests IAPModule against a StoreStandIn bound as the store, through the calls Unity makes and the
 * results Unity receives. Each test first waits for the module's start-up to settle. Some tests
 * give the store a paid purchase before launch, so the module finds it while starting. Buy results
 * are fed back through MainActivity.onActivityResult, as Android would after the store's dialog
 * closes.
 */
package com.galdavik.chainchronicle.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IAPModuleTest {
	private MainActivity activity;
	private IAPModule iap;

	private void start(StoreStandIn store) throws Exception {
		activity = AppRun.start(store).get();
		iap = activity.mIAPModule;
		// Waits until IsInitialize reports false, so no test step starts while it still reports
		// true.
		AppRun.waitUntil(() -> !iap.IsInitialize());
	}

	private void start() throws Exception {
		start(new StoreStandIn(RuntimeEnvironment.getApplication()));
	}

	/** The store owns a paid purchase before the app starts; returns its order id. */
	private String paidBeforeStart() throws Exception {
		StoreStandIn store = new StoreStandIn(RuntimeEnvironment.getApplication());
		// pay returns the result intent a finished buy dialog would give; its purchase data JSON
		// carries the order ID the module reports later.
		String purchase = store.pay("gem_100").getStringExtra("INAPP_PURCHASE_DATA");
		start(store);
		return new JSONObject(purchase).getString("orderId");
	}

	@Test
	public void productsAreRequestedAndRead() throws Exception {
		start();
		AppRun.store.addProduct("gem_100", "100 Gems (Gem Shop)", "$0.99", "A pouch of gems");
		iap.AddProductsIdentifier("GEM_100");
		iap.RequestProductsInfo();
		AppRun.waitUntil(iap::IsProductsRequestCompleted);

		// The upper-case ID still finds the product, and "100 Gems (Gem Shop)" comes back as "100
		// Gems ", the bracketed part cut off with its space kept.
		assertEquals("100 Gems ", iap.GetProductInfoTitle("gem_100"));
		assertEquals("$0.99", iap.GetProductInfoPrice("GEM_100"));
		assertEquals("A pouch of gems", iap.GetProductInfoContent("gem_100"));

		iap.ClearProductsIdentifier();
		// Clearing the ID list also drops the product details read for those IDs.
		assertNull(iap.GetProductInfoTitle("gem_100"));
	}

	@Test
	public void paidPurchaseReachesUnity() throws Exception {
		start();
		AppRun.store.addProduct("gem_100", "100 Gems", "$0.99", "gems");
		iap.BuyProduct("gem_100");
		ShadowActivity.IntentSenderRequest dialog = shadowOf(activity).getLastIntentSenderRequest();
		// The same code is fed back below so MainActivity hands the result to the module.
		assertEquals(1001, dialog.requestCode);

		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, AppRun.store.pay("gem_100"));

		assertEquals("TransactionPurchased", AppRun.waitForUnity("GlobalObject purchaseUpdatedTransactions"));
		assertEquals("gem_100", iap.GetProductIdentifier(iap.GetPurchasedTransaction()));
	}

	@Test
	public void unpaidBuyDialogCancels() throws Exception {
		start();
		AppRun.store.addProduct("gem_100", "100 Gems", "$0.99", "gems");
		iap.BuyProduct("gem_100");
		Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
		// Building the store's BuyDialog from the started intent lets it answer by itself; it
		// finishes at once with the unpaid result fed back on the next line.
		Activity dialog = Robolectric.buildActivity(StoreStandIn.BuyDialog.class, shown).setup().get();

		assertTrue(dialog.isFinishing());
		shadowOf(activity).callOnActivityResult(1001, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		assertEquals("TransactionCancelled", AppRun.waitForUnity("GlobalObject purchaseUpdatedTransactions"));
		assertEquals(0, iap.GetPurchaseItemNum());
	}

	@Test
	public void ownedProductCancelsAndRereadsPurchases() throws Exception {
		String orderId = paidBeforeStart();
		AppRun.store.addProduct("gem_100", "100 Gems", "$0.99", "gems");
		iap.BuyProduct("gem_100");

		// Buying an already owned product is answered as cancelled, and then the owned purchases
		// are read again. That second read is why SuccessPurchase for the order appears twice,
		// once from start-up and once now.
		assertEquals("TransactionCancelled", AppRun.waitForUnity("GlobalObject purchaseUpdatedTransactions"));
		AppRun.waitUntil(() -> AppRun.unityMessages().stream().filter(m -> m.equals("GlobalObject SuccessPurchase " + orderId)).count() == 2);
		assertEquals(1, iap.GetPurchaseItemNum());
	}

	@Test
	public void ownedPurchasesAreReadCommittedAndConsumed() throws Exception {
		String orderId = paidBeforeStart();

		assertEquals(1, iap.GetPurchaseItemNum());
		assertEquals(orderId, iap.GetPurchasedTransaction());
		assertEquals("gem_100", iap.GetProductIdentifier(orderId));
		String receipt = iap.GetTransactionReceipt(orderId);
		assertEquals(orderId, new JSONObject(receipt).getString("orderId"));
		assertEquals(AppRun.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0),
				iap.GetTransactionSignature(orderId));
		// Returns 1 for the single owned purchase and posts its order ID to
		// purchaseCommitTransaction.
		assertEquals(1, iap.ExecTransactionCommit());
		assertEquals(orderId, AppRun.waitForUnity("GlobalObject purchaseCommitTransaction"));

		// Finishing consumes the purchase at the store and drops it locally, as the empty store
		// list below confirms.
		iap.FinishTransaction(orderId);
		assertEquals(orderId, AppRun.waitForUnity("GlobalObject purchaseFinishCommit"));
		assertEquals(0, iap.GetPurchaseItemNum());
		assertTrue(AppRun.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

		iap.dispose();
		// dispose unbinds the same connection object the module bound with, so the shadow lists it
		// among the unbound connections.
		assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(iap.mServiceConn));
	}

	@Test
	public void consumingNotOwnedPurchaseStillFinishes() throws Exception {
		String orderId = paidBeforeStart();
		String token = new JSONObject(iap.GetTransactionReceipt(orderId)).getString("purchaseToken");
		// Consuming at the store first leaves FinishTransaction nothing owned to consume, yet
		// Unity still gets purchaseFinishCommit and the local list empties.
		AppRun.store.consumePurchase(3, "", token);

		iap.FinishTransaction(orderId);

		assertEquals(orderId, AppRun.waitForUnity("GlobalObject purchaseFinishCommit"));
		assertEquals(0, iap.GetPurchaseItemNum());
	}

	@Test
	public void noServiceMakesProductRequestInvalid() throws Exception {
		start();
		// With no service the request cannot start, and the module marks it invalid instead of
		// leaving it pending.
		iap.mService = null;
		iap.RequestProductsInfo();

		assertTrue(iap.IsProductsRequestInvalid());
		assertFalse(iap.IsProductsRequestCompleted());
	}
}
