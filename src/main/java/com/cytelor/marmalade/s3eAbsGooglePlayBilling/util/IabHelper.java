/*
 * Binds the Google Play billing service, launches purchase screens and runs product, inventory and
 * consume queries against it. startSetup must connect before any other call, because every call
 * uses the service interface stored on connection. A purchase runs in two halves:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult later matches
 * the screen's result against them. Each query and consume runs on its own thread, fills an
 * Inventory or reads a response code, and posts the IabResult to the main looper. Every purchase
 * the store returns is checked with verify before the caller sees it.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Talks to the Google Play billing service (in-app billing API version 3). Setup binds the service.
 * A purchase goes through the store's purchase screen, whose result the activity hands to
 * handleActivityResult. Queries and consumes run off the caller's thread and answer on the main
 * thread. Purchases count only with a signature that verifies with the app's public key.
 */
public class IabHelper
{
    private static final String TAG = "IabHelper";
    /**
     * Passed as the API version argument of every service call.
     */
    private static final int API_VERSION = 3;
    // Store response codes are 0 (OK) to 8; the helper's own failures are negative.
    private static final int USER_CANCELED = 1;
    /**
     * Public so callers can recognise the result startSetup gives when no billing service resolves
     * on the device.
     */
    public static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;
    /**
     * Negative, so it cannot be confused with a store response code, which is 0 to 8.
     */
    private static final int VERIFICATION_FAILED = -1003;

    /**
     * onIabSetupFinished runs once per setup attempt; onIabServiceDisconnected runs each time the
     * bound service drops.
     */
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);

        void onIabServiceDisconnected();
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryProductsFinishedListener
    {
        void onQuerySkusFinished(IabResult result, Inventory inventory);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** A service call made off the main thread, answering the store's response code. */
    private interface ServiceCall
    {
        int run() throws RemoteException, JSONException;
    }

    /**
     * The application context, so the helper holds no reference to the activity that created it.
     */
    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper, so async can hand results from its worker threads to the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private ServiceConnection mServiceConn;
    /**
     * Null until onServiceConnected and again after a disconnect or dispose; the purchase, query
     * and consume calls all need it set.
     */
    private IInAppBillingService mService;
    /**
     * Starts at -1 and changes only when a buy intent comes back with response 0;
     * handleActivityResult claims only results that carry this code.
     */
    private int mRequestCode = -1;
    /**
     * Replaced by each purchase that reaches the purchase screen, so only the most recent one can
     * be answered.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
        {
            Log.d(TAG, msg);
        }
    }

    /** Binds the billing service; the listener hears whether in-app billing v3 is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // Setting the package limits the bind to the Play Store's own service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When nothing resolves, the listener hears BILLING_UNAVAILABLE (3) at once on the
        // caller's thread and no binding starts, so mServiceConn stays null and dispose has
        // nothing to unbind.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty())
        {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try
                {
                    // Asks about the "inapp" type at version 3; 0 means supported, and a remote
                    // failure counts as ERROR (6), so setup reports "not supported".
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
                }
                catch (RemoteException e)
                {
                    response = ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "In-app billing v3 not supported."));
            }

            public void onServiceDisconnected(ComponentName name)
            {
                logDebug("Billing service disconnected.");
                // Cleared before the listener runs, so a listener that checks the helper sees the
                // service as gone.
                mService = null;
                listener.onIabServiceDisconnected();
            }
        };
        // The connection callbacks arrive later, so startSetup returns before the listener hears
        // anything.
        mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose()
    {
        // Unbinds only when startSetup got as far as creating a connection.
        if (mServiceConn != null)
        {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        launchPurchaseFlow(act, sku, "subs", requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        logDebug("Launching purchase flow for " + itemType + " " + sku);
        try
        {
            // A non-zero RESPONSE_CODE goes to the listener at once with a null purchase; for
            // example, a code of 4 gives "Unable to buy vip.".
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0)
            {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
                return;
            }
            PendingIntent screen = buy.getParcelable("BUY_INTENT");
            // Stored only once the buy intent is valid, so a failed launch leaves the earlier code
            // and listener in place.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result reaches the activity's onActivityResult, which must pass it to
            // handleActivityResult for the listener to hear it.
            act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Unable to buy " + sku + ": " + e), null);
        }
    }

    /** Takes the purchase screen's result; answers false for other request codes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != mRequestCode)
        {
            return false;
        }
        // Any result other than RESULT_OK counts as USER_CANCELED (1); a RESULT_OK without a
        // RESPONSE_CODE extra counts as success (0).
        int response = resultCode == Activity.RESULT_OK ? data.getIntExtra("RESPONSE_CODE", 0) : USER_CANCELED;
        logDebug("Purchase result " + resultCode + ", response " + response);
        if (response != 0)
        {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The purchase JSON must verify against mPublicKey before a Purchase is built; if it does
        // not, the listener gets -1003 and no purchase.
        if (verify(json, signature))
        {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), new Purchase(json, signature));
        }
        else
        {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed."), null);
        }
        // True tells the activity that this result belonged to the purchase flow.
        return true;
    }

    /** Product details of the given products (either list may be null). */
    public void querySkusAsync(final List<String> inAppSkus, final List<String> subsSkus, final QueryProductsFinishedListener listener)
    {
        // Filled on the worker thread and read by the listener only after the post to the main
        // thread.
        final Inventory inv = new Inventory();
        async("Query products", () ->
        {
            int response = querySkus("inapp", inAppSkus, inv);
            // In-app products are queried first; if that fails, subscriptions are skipped and the
            // in-app code is returned.
            return response != 0 ? response : querySkus("subs", subsSkus, inv);
        }, result -> listener.onQuerySkusFinished(result, inv));
    }

    /** The owned purchases of both types. Product details are not queried here (callers use querySkusAsync). */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        final Inventory inv = new Inventory();
        async("Query inventory", () ->
        {
            int inApp = queryPurchases("inapp", inv);
            int subs = queryPurchases("subs", inv);
            // Both types are always queried, and a non-zero in-app code wins over the subscription
            // code: in-app -1003 with subs 0 gives -1003, and the purchases that did verify stay
            // in inv.
            return inApp != 0 ? inApp : subs;
        }, result -> listener.onQueryInventoryFinished(result, inv));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        // The store's consume code becomes the result as it is; the purchase token comes from the
        // purchase JSON.
        async("Consume of " + purchase.getSku(), () -> mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()),
                result -> listener.onConsumeFinished(purchase, result));
    }

    private void async(final String what, final ServiceCall call, final Consumer<IabResult> done)
    {
        // A new thread for each call, so concurrent calls may finish in any order.
        new Thread(() ->
        {
            int response;
            try
            {
                response = call.run();
            }
            catch (RemoteException | JSONException e)
            {
                Log.e(TAG, what + ": " + e);
                // A remote or JSON failure becomes ERROR (6), with the label and exception logged.
                response = ERROR;
            }
            // The message is the label plus the outcome, for example "Consume of gem failed.".
            final IabResult result = new IabResult(response, what + (response == 0 ? " succeeded." : " failed."));
            mMainHandler.post(() -> done.accept(result));
        }).start();
    }

    private int querySkus(String itemType, List<String> skus, Inventory inv) throws RemoteException, JSONException
    {
        // A null or empty list returns 0 without calling the service, so querying with no products
        // succeeds with an empty inventory.
        if (skus == null || skus.isEmpty())
        {
            return 0;
        }
        Bundle query = new Bundle();
        // Copied, because putStringArrayList takes an ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response == 0)
        {
            // One SkuDetails for each entry; JSON that does not parse throws, and async turns the
            // exception into ERROR.
            for (String json : details.getStringArrayList("DETAILS_LIST"))
            {
                inv.mSkus.add(new SkuDetails(json));
            }
        }
        return response;
    }

    /** Adds the owned purchases whose signature verifies; the others make the answer VERIFICATION_FAILED. */
    private int queryPurchases(String itemType, Inventory inv) throws RemoteException
    {
        // Passes null as the continuation token and reads the single bundle that comes back.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != 0)
        {
            return response;
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Purchase data and signatures are paired by index.
        for (int i = 0; i < data.size(); i++)
        {
            if (verify(data.get(i), signatures.get(i)))
            {
                inv.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
            }
            else
            {
                // A purchase that fails verification is left out, but the loop goes on, so later
                // valid purchases are still added.
                response = VERIFICATION_FAILED;
            }
        }
        return response;
    }

    /** SHA1withRSA check of the store's signature against the Base64 X.509 public key. */
    private boolean verify(String data, String signature)
    {
        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The Base64 X.509 key is decoded and parsed on every call.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // A bad key or signature, or none at all, does not verify.
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
