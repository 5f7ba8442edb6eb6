/*
 * Connects the Unity game to the Play Store in-app billing service over a bound AIDL connection,
 * and reports results to Unity by sending messages to GlobalObject. The constructor binds the
 * service. Once it connects, owned purchases are fetched on a worker thread and cached with their
 * signatures in mPurchaseItemList, which Unity then reads by order ID. Product details for the
 * registered ID list are fetched into mIAPItemList, and their progress is polled through the
 * request-status flag. A purchase starts in BuyProduct, comes back through onActivityResult with
 * request code 1001, and is consumed by FinishTransaction, which drops it from the cache on
 * success.
 */
package com.galdavik.chainchronicle.cn;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPModule {

    // Billing Response code
    public static final int BILLING_RESPONSE_RESULT_OK                 = 0; // Success
    /**
     * Only OK, ITEM_ALREADY_OWNED and ITEM_NOT_OWNED are tested by name below; any other code
     * falls into a generic failure branch.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED      = 1; // User pressed back or canceled a dialog
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE  = 3; // Billing API version is not supported for the type requested
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE   = 4; // Requested product is not available for purchase
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR    = 5; // Invalid arguments provided to the API
    public static final int BILLING_RESPONSE_RESULT_ERROR              = 6; // Fatal error during the API action
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; // Failure to purchase since item is already owned
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED     = 8; // Failure to consume since item is not owned

    // RequestStatus
    enum eRequestStatus {
        /**
         * Lifecycle of RequestProductsInfo: Ready before any request, NowRequest while its worker
         * thread runs, then Success or Invalid; a new request may start from every state except
         * NowRequest.
         */
        Ready,
        NowRequest,
        Success,
        Invalid
    };

    // The product information that makes an obtained purchase.
    public class PurchaseItem{
        /**
         * Raw purchase JSON as returned by the billing service; every lookup reparses it to read
         * orderId, productId or purchaseToken.
         */
        String mPurchase;
        /**
         * Signature that came with mPurchase, or the literal "none" when GetPurchases received no
         * signature list.
         */
        String mSignature;
        PurchaseItem(String purchase, String signature){
            mPurchase = purchase;
            mSignature = signature;
        }
    }

    // Whether the initialization has been done.
    volatile boolean mInitialize = true;

    // The status of the request to the server.
    volatile eRequestStatus mRequestStatus = eRequestStatus.Ready;

    // A member variable of Activity.
    Activity mActivity;

    // The list of product id in IAP.
    ArrayList<String> mSkuList = new ArrayList<String>();

    // The list of product information obtained from iap.
    ArrayList<JSONObject> mIAPItemList = new ArrayList<JSONObject>();

    // The list of obtained purchases.
    ArrayList<PurchaseItem> mPurchaseItemList = new ArrayList<PurchaseItem>();

    /**
     * Last item added by AddPurchaseItem, read by GetPurchasedTransaction; it is not cleared by
     * ResetPurchaseItem or RemovePurchaseItem, so it can refer to an item no longer in the list.
     */
    PurchaseItem mCurrentPurchaseItem = null;

    // API of IAP
    IInAppBillingService mService;

    // the connection object between this app and IInAppBillingService
    ServiceConnection mServiceConn;

    /**
     * Binding starts at once, but mService stays null until onServiceConnected runs, so calls made
     * before then find no service.
     */
    public IAPModule(Activity activity) {
        super();
        mActivity = activity;
        mService = null;
        // setup must run after mActivity is assigned, because it binds through that activity.
        setup();
    }

    // Initialize com.android.vending.billing.IInAppBillingService.aidl connection
    void setup() {
        // The callbacks set and clear mService. Connecting also triggers GetPurchases, so
        // purchases that are still owned are cached and reported to Unity as soon as billing is
        // reachable.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the reference cleared, RequestProductsInfo reports Invalid until the
                // service connects again.
                mService = null;
                DebugUtil.Log.d("Unity","=========NoahUnityActivity:onServiceDisconnected");
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                DebugUtil.Log.d("Unity","=========NoahUnityActivity:onServiceConnected");
                GetPurchases();
            }

        };
        // The intent names the Play Store package explicitly, because bindService on current
        // Android versions rejects implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in setup; after this the connection callbacks no longer update
     * mService.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    // Convert product ID from uppercase to lowercase.
    private String ConvertProductName(String productName)
    {
        // Registration, purchase and lookup all pass IDs through here, so they always compare in
        // the same lower-case form; for example "Gem_Pack" becomes "gem_pack".
        return productName.toLowerCase(Locale.getDefault());
    }

    private void FailedPurchase()
    {
        // Every failure path (cancelled dialog, bad response code, service or intent error)
        // reaches Unity as the same TransactionCancelled message.
        UnityPlayer.UnitySendMessage("GlobalObject", "purchaseUpdatedTransactions", "TransactionCancelled");
    }

    /** Add product ID to IAP feature. */
    public void AddProductsIdentifier(String productId)
    {
        // Duplicates are not filtered; the whole list is later sent as-is to getSkuDetails.
        mSkuList.add(ConvertProductName(productId));
        DebugUtil.Log.d("Unity", "=====================AddProductsIdentifier:" + ConvertProductName(productId));
    }

    /** Clear the registered product IDs and the obtained product information. */
    public void ClearProductsIdentifier()
    {
        DebugUtil.Log.d("Unity", "=====================ClearProductsIdentifier.");
        // mIAPItemList is cleared under its own monitor, the same one the RequestProductsInfo
        // worker and the GetProductInfo getters hold.
        mSkuList.clear();
        synchronized (mIAPItemList) {
            mIAPItemList.clear();
        }
    }

    /** Make it possible to purchase it. */
    public void BuyProduct(String productId)
    {
        // Lower-cased to match the form stored by AddProductsIdentifier and returned by the store.
        String id = ConvertProductName(productId);
        DebugUtil.Log.d("Unity", "=====================BuyProduct :" + id);

        // getBuyIntent uses billing API version 3, product type "inapp" and an empty developer
        // payload, and it blocks the calling thread until the service replies.
        try {
            // Request to purchase to Google play.
            Bundle buyIntentBundle = mService.getBuyIntent(
                    3,
                    mActivity.getPackageName(),
                    id,
                    "inapp",
                    "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // If it is successful, display the dialog.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 ties this dialog to onActivityResult, which ignores every
                // other code.
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001,
                        new Intent(),
                        0,
                        0,
                        0);
            } else if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                // When it is already purchased.
                DebugUtil.Log.d("Unity", "=====================BuyProduct response error:"+response);
                // An already-owned item is one bought earlier and never consumed. Unity gets the
                // failure first; then the cache is emptied and GetPurchases refetches and
                // re-announces every owned purchase, so the old one can be finished.
                FailedPurchase();
                ResetPurchaseItem();
                GetPurchases();
            } else {
                // If the dialog display fails.
                DebugUtil.Log.d("Unity", "=====================BuyProduct response error:"+response);
                FailedPurchase();
            }
        } catch (RemoteException e) {
            // If there is an error with the connection.
            DebugUtil.Log.d("Unity", "=====================BuyProduct RemoteException.");
            // A dead connection is reported the same way as a refused purchase.
            FailedPurchase();
        } catch (IntentSender.SendIntentException e) {
            // If there is an error in StartIntentSender.
            DebugUtil.Log.d("Unity", "=====================BuyProduct SendIntentException.");
            FailedPurchase();
        }
    }

    /** Add the purchased list. */
    private void AddPurchaseItem(String purchase, String signature)
    {
        // Items are added both by the GetPurchases worker thread and from onActivityResult, hence
        // the lock on this. The new item also becomes mCurrentPurchaseItem.
        synchronized (this) {
            mCurrentPurchaseItem = new PurchaseItem(purchase, signature);
            mPurchaseItemList.add(mCurrentPurchaseItem);
        }
    }

    /** Remove the purchased list. */
    private void RemovePurchaseItem(String token)
    {
        synchronized (this) {
            // Removes only the first item whose purchaseToken matches. The break right after
            // remove keeps the index loop from stepping past a shifted element, and entries that
            // are not valid JSON are skipped.
            for (int i = 0; i < mPurchaseItemList.size(); ++i) {
                try {
                    JSONObject jsonObj = new JSONObject(mPurchaseItemList.get(i).mPurchase);
                    if (token.equals(jsonObj.getString("purchaseToken"))) {
                        mPurchaseItemList.remove(i);
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /** Reset the purchased list.
     * Direction to purchase already purchased product ID, this method is called.
     **/
    private void ResetPurchaseItem()
    {
        synchronized (this) {
            // Also empties the list seen by the order-ID lookups until GetPurchases refills it.
            mPurchaseItemList.clear();
        }
    }

    /** Get whether the acquisition of product information has been completed. */
    public boolean IsProductsRequestCompleted()
    {
        return mRequestStatus == eRequestStatus.Success;
    }

    /** Get whether the acquisition of product information has failed. */
    public boolean IsProductsRequestInvalid()
    {
        return mRequestStatus == eRequestStatus.Invalid;
    }

    /** Get product information. */
    public void RequestProductsInfo()
    {
        // A request already in flight is not restarted; callers keep polling
        // IsProductsRequestCompleted and IsProductsRequestInvalid.
        if (mRequestStatus == eRequestStatus.NowRequest) {
            return;
        }
        if (mService == null) {
            DebugUtil.Log.d("Unity", "=====================getSkuDetails service is null");
            // Without a connected service the request fails at once instead of waiting for the
            // connection.
            mRequestStatus = eRequestStatus.Invalid;
            return;
        }

        // Set before the thread starts, so a second call made right away returns early.
        mRequestStatus = eRequestStatus.NowRequest;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle querySkus = new Bundle();
                // Only IDs registered through AddProductsIdentifier are queried.
                querySkus.putStringArrayList("ITEM_ID_LIST", mSkuList);
                try {
                    // Obtain information about the product.
                    Bundle skuDetails = mService.getSkuDetails(
                            3,
                            mActivity.getPackageName(),
                            "inapp",
                            querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // If there were no errors.
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        // Results are appended, not replaced. Fetching again without
                        // ClearProductsIdentifier keeps older entries, and the getters return the
                        // first match.
                        synchronized (mIAPItemList) {
                            for (String thisResponse : responseList) {
                                DebugUtil.Log.d("Unity", "Response:" + thisResponse);
                                // A detail string that is not valid JSON is dropped, and the
                                // request still ends as Success.
                                try {
                                    JSONObject object = new JSONObject(thisResponse);
                                    mIAPItemList.add(object);
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // Success is published only after the list is filled and its lock
                        // released, so a caller that sees Success finds every fetched detail in
                        // place.
                        mRequestStatus = eRequestStatus.Success;
                        DebugUtil.Log.d("Unity", "=====================getSkuDetails End");
                    } else {
                        DebugUtil.Log.d("Unity", "=====================getSkuDetails response error:"+response);
                        mRequestStatus = eRequestStatus.Invalid;
                    }
                } catch (RemoteException e) {
                    DebugUtil.Log.d("Unity", "=====================getSkuDetails RemoteException.");
                    mRequestStatus = eRequestStatus.Invalid;
                }
            }
        }).start();
    }

    /** Get the product ID of the purchase with the given order ID. */
    public String GetProductIdentifier(String transactionId)
    {
        // Reparses each cached purchase and returns its productId; null when no cached purchase
        // has that order ID.
        synchronized (this) {
            for (PurchaseItem item : mPurchaseItemList) {
                try {
                    JSONObject json = new JSONObject(item.mPurchase);
                    String orderId = json.getString("orderId");
                    if (transactionId.equals(orderId)) {
                        return json.getString("productId");
                    }
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /** Get the description. */
    public String GetProductInfoContent(String id)
    {
        // Null when the ID is unknown or details have not been fetched yet.
        String desc = null;
        id = ConvertProductName(id);
        synchronized (mIAPItemList) {
            for (JSONObject obj : mIAPItemList) {
                try {
                    if (id.equals(obj.getString("productId"))) {
                        desc = obj.getString("description");
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return desc;
    }

    /** Get the price. */
    public String GetProductInfoPrice(String id)
    {
        String price = null;
        id = ConvertProductName(id);
        synchronized (mIAPItemList) {
            for (JSONObject obj : mIAPItemList) {
                try {
                    if (id.equals(obj.getString("productId"))) {
                        price = obj.getString("price");
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return price;
    }

    /** Get the product name. */
    public String GetProductInfoTitle(String id)
    {
        String title = null;
        id = ConvertProductName(id);
        synchronized (mIAPItemList) {
            for (JSONObject obj : mIAPItemList) {
                try {
                    if (id.equals(obj.getString("productId"))) {
                        title = obj.getString("title");
                        // Cuts the title at the first '(' found after position zero; for example
                        // "Gem Pack (Game)" becomes "Gem Pack " with its trailing space kept,
                        // while a title starting with '(' stays whole.
                        int index = title.indexOf('(');
                        if (index > 0) {
                            title = title.substring(0, index);
                        }
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return title;
    }

    /** Get the order ID of the most recently added purchase. */
    public String GetPurchasedTransaction()
    {
        // Null when nothing has been added yet or the stored JSON has no orderId.
        String tid = null;
        synchronized (this) {
            if (mCurrentPurchaseItem != null) {
                try {
                    JSONObject json = new JSONObject(mCurrentPurchaseItem.mPurchase);
                    tid = json.getString("orderId");
                } catch (JSONException e) {
                }
            }
        }
        return tid;
    }

    /** Get the number of obtained product. */
    public int GetPurchaseItemNum()
    {
        int n = 0;
        synchronized (this) {
            n = mPurchaseItemList.size();
        }
        return n;
    }

    /** Get the acquired signature of the purchase with the given order ID. */
    public String GetTransactionSignature(String id)
    {
        // Unlike the other order-ID lookups, no match yields an empty string rather than null.
        String signature = "";
        synchronized(this) {
            for (PurchaseItem item : mPurchaseItemList) {
                try {
                    JSONObject json = new JSONObject(item.mPurchase);
                    if (id.equals(json.getString("orderId"))) {
                        signature = item.mSignature;
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return signature;
    }

    /** Get the acquired receipt of the purchase with the given order ID. */
    public String GetTransactionReceipt(String orderId)
    {
        // Returns the stored purchase JSON string unchanged, or null when no cached purchase has
        // that order ID.
        synchronized (this) {
            for (PurchaseItem item : mPurchaseItemList) {
                try {
                    JSONObject json = new JSONObject(item.mPurchase);
                    String id = json.getString("orderId");
                    if (orderId.equals(id)) {
                        return item.mPurchase;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /** Get the status of the purchase. */
    public void GetPurchases()
    {
        // Marked busy before the worker starts; every outcome of the worker clears it, so
        // IsInitialize is true exactly while a fetch is pending.
        mInitialize = true;
        DebugUtil.Log.d("Unity", "===================GetPurchases:Start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Require the purchase.
                    Bundle ownedItems = mService.getPurchases(
                            3,
                            mActivity.getPackageName(),
                            "inapp",
                            null);
                    Set<String> keys = ownedItems.keySet();
                    for (String key : keys) {
                        DebugUtil.Log.d("Unity", "=================key:" + key);
                    }
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // If there were no errors.
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        if (ownedSkus != null) {
                            DebugUtil.Log.d("Unity", "ownedSkus:"+ownedSkus.size());
                        }
                        if (purchaseDataList != null) {
                            DebugUtil.Log.d("Unity", "purchaseDataList:"+purchaseDataList.size());
                        }
                        if (signatureList != null) {
                            DebugUtil.Log.d("Unity", "signatureList:"+signatureList.size());
                        }
                        if (continuationToken != null) {
                            DebugUtil.Log.d("Unity", "continuationToken:"+continuationToken);
                        }
                        // The item, data and signature lists are parallel: index i in each
                        // describes the same purchase. Each one is cached and then announced to
                        // Unity as SuccessPurchase with its order ID.
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String purchase = purchaseDataList.get(i);
                            // A missing signature list is stored as "none" for every item.
                            String signature = signatureList == null ? "none" : signatureList.get(i);
                            AddPurchaseItem(purchase, signature);
                            try {
                                JSONObject json = new JSONObject(purchaseDataList.get(i));
                                UnityPlayer.UnitySendMessage("GlobalObject", "SuccessPurchase", json.getString("orderId"));
                            } catch (JSONException e) {
                                DebugUtil.Log.d("Unity", "===================GetPurchases: JSONException.");
                            }
                        }
                        DebugUtil.Log.d("Unity", "===================GetPurchases: response end.");
                        // The flag is cleared only after all items are cached and announced, so a
                        // caller waiting on IsInitialize sees the full list.
                        mInitialize = false;
                    } else {
                        DebugUtil.Log.d("Unity", "===================GetPurchases: response error:"+response);
                        mInitialize = false;
                    }
                } catch (RemoteException e) {
                    DebugUtil.Log.d("Unity", "===================GetPurchases: RemoteException.");
                    mInitialize = false;
                }
            }
        }).start();
    }

    /** Consume the purchase with the given order ID so that the same product can be purchased again.
     * @param orderId order ID of the purchase
     */
    public void FinishTransaction(String orderId)
    {
        // Each cached purchase with this order ID starts an asynchronous consume. Items leave the
        // list only later, when ConsumePurchase succeeds, so this loop never changes the list it
        // iterates.
        synchronized (this) {
            for (PurchaseItem item : mPurchaseItemList) {
                try {
                    JSONObject jsonObj = new JSONObject(item.mPurchase);
                    if (orderId.equals(jsonObj.getString("orderId"))) {
                        // If a transaction ID matches.
                        ConsumePurchase(item.mPurchase, 0);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Sends purchaseCommitTransaction to Unity with the order ID of every cached purchase and
     * returns how many were sent; entries that fail to parse are skipped and not counted.
     */
    public int ExecTransactionCommit()
    {
        int n = 0;
        synchronized (this) {
            for (int i = 0; i < mPurchaseItemList.size(); ++i) {
                try {
                    JSONObject obj = new JSONObject(mPurchaseItemList.get(i).mPurchase);
                    String orderId = obj.getString("orderId");
                    UnityPlayer.UnitySendMessage("GlobalObject", "purchaseCommitTransaction", orderId);
                    ++n;
                } catch (JSONException e) {
                }
            }
        }
        return n;
    }

    /**
     * Runs on a new thread because consumePurchase is a blocking remote call; retry counts the
     * attempts already made for this purchase.
     */
    private void ConsumePurchase(final String purchase, final int retry) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject(purchase);
                    DebugUtil.Log.d("Unity", "===================FinishPurchase: Start: "+jsonObj.getString("productId")+", retry:"+retry);
                    String token = jsonObj.getString("purchaseToken");
                    // Issue request to consume purchase.
                    int responseCode = mService.consumePurchase(3, mActivity.getPackageName(), token);
                    // A consumed purchase is removed from the cache by token before Unity is told,
                    // so lookups made after the message no longer find it.
                    if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                        // If ConsumePurchase was successful.
                        DebugUtil.Log.d("Unity", "===================FinishPurchase: Success");
                        RemovePurchaseItem(token);
                        UnityPlayer.UnitySendMessage("GlobalObject", "purchaseFinishCommit", jsonObj.getString("orderId"));
                    }
                    else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
                        DebugUtil.Log.d("Unity", "===================FinishPurchase: Error:"+responseCode+" BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
                        RemovePurchaseItem(token);
                        UnityPlayer.UnitySendMessage("GlobalObject", "purchaseFinishCommit", jsonObj.getString("orderId"));
                    }
                    else {
                        DebugUtil.Log.d("Unity", "===================FinishPurchase: Error:"+responseCode);
                        // Other codes retry on a fresh thread while retry is below 3, making four
                        // attempts (retry 0 to 3). After the last one fails, Unity still gets
                        // purchaseFinishCommit, but the item stays cached.
                        if (retry < 3) ConsumePurchase(purchase, retry+1);
                        else UnityPlayer.UnitySendMessage("GlobalObject", "purchaseFinishCommit", jsonObj.getString("orderId"));
                    }
                } catch (RemoteException e) {
                    // A remote or JSON error ends the attempt with no retry and no message to
                    // Unity.
                    DebugUtil.Log.d("Unity", "===================FinishPurchase: RemoteException.");
                } catch (JSONException e) {
                    DebugUtil.Log.d("Unity", "===================FinishPurchase: JSONException.");
                }
            }
        }).start();
    }

    /** Whether the initialization action is under processing. */
    public boolean IsInitialize()
    {
        synchronized (this) {
            // True from construction until the first GetPurchases worker finishes, and again
            // whenever a new fetch is running.
            return mInitialize;
        }
    }

    /**This receives the purchase authentication status.
     * Once the purchase was successful, sends the message to the Unity side.
     * requestCode:1001
     * Returns true if the product was purchased.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean result = false;
        DebugUtil.Log.d("Unity", "=====================onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Results for other request codes are ignored and return false.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK
                    && data.hasExtra("INAPP_PURCHASE_DATA")
                    && data.hasExtra("INAPP_DATA_SIGNATURE")) {
                // If there were no errors in the purchase.
                int response = data.getIntExtra("RESPONSE_CODE", 0);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // The purchase is cached before Unity is notified, so Unity can read it back
                    // at once through GetPurchasedTransaction and the order-ID lookups.
                    AddPurchaseItem(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                    // Send a success notification to the Unity side.
                    UnityPlayer.UnitySendMessage("GlobalObject", "purchaseUpdatedTransactions", "TransactionPurchased");
                    DebugUtil.Log.d("Unity", "=====================onActivityResult Bought.");
                    result = true;
                } else {
                    // If there is no way other than above.
                    DebugUtil.Log.d("Unity", "=====================onActivityResult response error.");
                    FailedPurchase();
                }
            } else {
                // If there is an error in the purchase.
                DebugUtil.Log.d("Unity", "=====================onActivityResult result error:"+resultCode);
                // Only the logging differs by cause; every path here ends with the same
                // TransactionCancelled message.
                if (data == null) {
                    DebugUtil.Log.d("Unity", "=====================data is null.");
                } else {
                    if (!data.hasExtra("INAPP_PURCHASE_DATA")) {
                        DebugUtil.Log.d("Unity", "=====================INAPP_PURCHASE_DATA is not found");
                    }
                    if (!data.hasExtra("INAPP_DATA_SIGNATURE")) {
                        DebugUtil.Log.d("Unity", "=====================INAPP_DATA_SIGNATURE is not found");
                    }
                }
                FailedPurchase();
            }

        }
        return result;
    }
}
