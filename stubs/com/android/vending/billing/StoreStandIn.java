// Plain stand-in for the device's store app (com.android.vending) and its billing service, which
// are not rebuilt here. A run binds it as the device would (intent action
// com.android.vending.billing.InAppBillingService.BIND) and sets its catalogue. It answers unpaid:
// its buy dialog ends cancelled with no purchase data; only a test's own call to pay() makes a
// purchase paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    // productId -> SKU details
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
    // productId -> purchase data of an owned product
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
    private int mOrderCount = 0;

    public StoreStandIn(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String productId, String title, String price, String description) {
        try {
            mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("title", title).put("price", price).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the product is paid for; returns the buy dialog's result data. */
    public synchronized Intent pay(String productId) throws JSONException {
        // The purchase data has no developerPayload field, unlike the store's, which carries the
        // payload passed to getBuyIntent; getBuyIntent here ignores that argument.
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + (++mOrderCount))
                .put("packageName", mContext.getPackageName()).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString());
        mOwned.put(productId, purchase);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mCatalogue.containsKey(id)) {
                details.add(mCatalogue.get(id).toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!mCatalogue.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else if (mOwned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent dialog = new Intent(mContext, BuyDialog.class).putExtra("productId", sku);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, dialog, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Type and continuationToken are ignored: all owned products come back in one answer with
        // no INAPP_CONTINUATION_TOKEN, while the store pages long lists through that token and
        // answers each product type separately.
        for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
            skus.add(owned.getKey());
            data.add(owned.getValue().toString());
            signatures.add(sign(owned.getValue().toString()));
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
            if (purchaseToken.equals(owned.getValue().optString("purchaseToken"))) {
                mOwned.remove(owned.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // The stand-in signs nothing: the "signature" is a digest of the purchase data.
    private static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's buy dialog: the user does not pay, so it ends cancelled with no purchase data. */
    public static class BuyDialog extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
