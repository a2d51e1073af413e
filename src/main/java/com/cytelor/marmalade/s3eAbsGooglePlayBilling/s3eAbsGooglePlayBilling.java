/*
 * Bridges Google Play in-app billing to native code from an activity subclass.
 * s3eAbsGooglePlayBillingStart builds a shared IabHelper from a public key and starts setup
 * asynchronously; the setup listener sets the availability flag that every later purchase,
 * product-list, restore and consume request checks first, and if it is unset the request reports
 * BILLING_UNAVAILABLE to native code at once. Accepted requests go to the helper with a listener,
 * and each listener converts Purchase, Inventory or SkuDetails results into plain holder objects
 * for a native method, called through a safe_ wrapper. Consumes run one at a time through a flag
 * and a static queue, purchase flows come back through onActivityResult, and
 * s3eAbsGooglePlayBillingStop disposes the helper and clears the flag.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling;

import android.content.Intent;
import android.util.Log;

import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.util.IabHelper;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.util.IabResult;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.util.Inventory;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.util.Purchase;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.util.SkuDetails;
import com.isextension.s3eGoogleAPKDownloader.s3eGoogleAPKDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class s3eAbsGooglePlayBilling extends s3eGoogleAPKDownloader
{
    /**
     * Static handle to the running instance, assigned in onStart each time the activity starts.
     */
    public static s3eAbsGooglePlayBilling m_Activity    = null;
    /**
     * Helper shared by every request method and listener; null before a successful call to Start
     * with a key and again after Stop, which is why onActivityResult checks it before use.
     */
    public static IabHelper mHelper                     = null;
    public static boolean m_SendRequest                 = false;
    /**
     * True while a consume is in flight; set when ConsumeItem starts one and cleared by the
     * consume listener only once the queue is empty.
     */
    public static boolean m_IsConsumeAsync              = false;
    /**
     * Purchases whose consume was requested while another consume was running; the consume
     * listener drains them one per finished consume.
     */
    private static List<Purchase> m_IabConsumeQueue     = new ArrayList<Purchase>();

    private static final String TAG = "s3eAbsGooglePlayBilling";
    /**
     * Set true only by a successful setup result and cleared by Stop; every request method and the
     * inventory listener test it before using mHelper.
     */
    private boolean s3eAbsGooglePlayBillingAvailable = false;
    /**
     * Request code handed to both purchase flows, which are launched with this activity, so their
     * outcome comes back through onActivityResult.
     */
    static final int RC_REQUEST = 3147;

    /**
     * Flat copy of a Purchase with public fields, built by the purchase and restore callbacks so
     * native code reads plain fields instead of calling getters.
     */
    public static class S3eBillingPurchase
    {
        
        public String          m_OrderID;            // A unique order identifier for the transaction.
        public String          m_PackageID;          // The application package from which the purchase originated.
        public String          m_ProductId;          // The product identifier. i.e. this is the Product ID from the Developer Console.
        public long            m_PurchaseTime;       // The time the product was purchased.
        public int             m_PurchaseState;      // The purchase state of the order.
        public String          m_PurchaseToken;      // The token that identifies the purchase.
        public String          m_DeveloperPayload;   // A developer-specified string that contains additional information about the order.
        
        /**
         * Raw JSON of the purchase; ConsumeItem rebuilds a Purchase from a JSON string, so native
         * code needs this string to consume the item later.
         */
        public String          m_JSON;
        public String          m_Signature;
        
        public S3eBillingPurchase(Purchase p)
        {
            m_OrderID           = p.getOrderId();
            m_PackageID         = p.getPackageName();
            m_ProductId         = p.getSku();
            m_PurchaseTime      = p.getPurchaseTime();
            m_PurchaseState     = p.getPurchaseState();
            m_PurchaseToken     = p.getToken();
            m_DeveloperPayload  = p.getDeveloperPayload();
            
            m_JSON              = p.getOriginalJson();
            m_Signature         = p.getSignature();
        }
        
    }
    
    /**
     * Flat copy of one SkuDetails entry, built for the product-list callback.
     */
    public static class S3eBillingItemInfo
    {
        
        public String      m_ProductID;            // Item name, developer set in Dev console
        public String      m_Type;                 // Item type ("inapp" or "subs")
        public String      m_Price;                // Price with localised string(i.e. 2DKK)
        public String      m_Title;                // return title set by developer
        public String      m_Description;          // return description set by developer
        
        /**
         * Kept as a string; by the micro-unit convention a price of 1.99 is 1990000 micros, one
         * million per currency unit.
         */
        public String      m_PriceAmountMicros;    // The price of the item, in micro-units.
        public String      m_PriceCurrencyCode;    // The currency code of the price.
        
        public S3eBillingItemInfo(SkuDetails sku)
        {
            m_ProductID             = sku.getSku();
            m_Type                  = sku.getType();
            m_Price                 = sku.getPrice();
            m_Title                 = sku.getTitle();
            m_Description           = sku.getDescription();
            m_PriceAmountMicros     = sku.getPriceAmountMicros();
            m_PriceCurrencyCode     = sku.getPriceCurrencyCode();
        }
    }

    /**
     * Start the session with Google Play.
     * Returns 1 if no public key is given, 0 otherwise.
     */
    public int s3eAbsGooglePlayBillingStart(String publicKey)
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingStart called.");
        
        // 0 means the key was given and setup has been started; the setup outcome itself arrives
        // later through the native setup callback.
        int retCode = 0;
        
        // Only null is rejected here, so no helper is created and no setup callback fires; the
        // return value of 1 is the only failure signal, and any non-null key, empty or not, goes
        // on to the helper.
        if(publicKey == null)
        {
             Log.d(TAG, "ERROR: No public key sent.");
             retCode = 1;
        }
        else
        {
            // Create the helper, passing it our context and the public key to verify signatures with
            Log.d(TAG, "Creating IAB helper.");
            // The helper gets the loader's activity as context rather than this instance.
            mHelper = new IabHelper(LoaderAPI.getActivity(), publicKey);
    
            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);
    
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            // Both branches of the listener call the native setup callback with the helper's
            // result, so native code hears once per finished setup whether it succeeded or not.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    Log.d(TAG, "Setup finished.");
            
                    // On failure the availability flag stays false, so later requests answer
                    // BILLING_UNAVAILABLE instead of reaching the helper.
                    if(!result.isSuccess())
                    {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up in-app billing: " + result);
                        safe_native_SETUP_FINISHED_CALLBACK(result);
                        return;
                    }
            
                    // IAB is fully set up.
                    s3eAbsGooglePlayBillingAvailable = true;
                    // The flag is set before the callback, so a request made from inside the
                    // native handler passes the availability check.
                    safe_native_SETUP_FINISHED_CALLBACK(result);
                }
        
                // Only notifies native code; neither the availability flag nor mHelper is changed
                // here.
                public void onIabServiceDisconnected()
                {
                    Log.d(TAG, "Service disconnected.");
                    safe_native_SERVICE_DISCONNECTED_CALLBACK();
                }
        
            });
        }
        return retCode;
    }

    /** Dispose the session with Google Play. */
    public void s3eAbsGooglePlayBillingStop()
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingStop called.");
        // Without a helper Stop only logs, but the fields are reset in both cases, so a second
        // Stop just logs again.
        if(mHelper != null)
        {
            mHelper.dispose();
        }
        else
        {
            Log.d(TAG, "s3eAbsGooglePlayBillingStop called without having been successfully started.");
        }
        mHelper = null;
        s3eAbsGooglePlayBillingAvailable = false;
    }

    /*
     * Check if billing setup has completed successfully. Returns 0 if supported, 1 otherwise.
     */
    public int s3eAbsGooglePlayBillingIsSupported()
    {
        // Same convention as Start: 0 means success, here that setup finished successfully and
        // Stop has not run since.
        return s3eAbsGooglePlayBillingAvailable ? 0 : 1;
    }
    
    /*
     * Trigger a purchase for an item.
     */
    public void s3eAbsGooglePlayBillingRequestPurchase(String productID, boolean isInApp, String devPayload)
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingRequestPurchase called for: " + productID);
        // When billing is unavailable the failure goes to the native purchase callback right away,
        // on the caller's thread, with a null purchase.
        if(!s3eAbsGooglePlayBillingAvailable)
        {
            safe_native_PURCHASE_CALLBACK(new IabResult(IabHelper.BILLING_UNAVAILABLE, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?"), null);
        }
        else
        {
            // isInApp picks the one-time product flow, otherwise the subscription flow; both
            // report through the static mPurchaseFinishedListener.
            if(isInApp)
            {
                mHelper.launchPurchaseFlow(this, productID, RC_REQUEST, mPurchaseFinishedListener, devPayload);
            }
            else
            {
                mHelper.launchSubscriptionPurchaseFlow(this, productID, RC_REQUEST, mPurchaseFinishedListener, devPayload);
            }
            
        }
        
    }
    
    /*
     * Request product information.
     */
    public void s3eAbsGooglePlayBillingRequestProductInformation(String[] productIDsInApp, String[] productIDsSubscription)
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingRequestProductInformation called for:");
        // Either array may be null; each is logged only when present.
        if(productIDsInApp != null)
        {
            Log.d(TAG, "inApp: " + Arrays.toString(productIDsInApp));
        }
        if(productIDsSubscription != null)
        {
            Log.d(TAG, "subs: " + Arrays.toString(productIDsSubscription));
        }
        if(!s3eAbsGooglePlayBillingAvailable)
        {
            safe_native_LIST_PRODUCTS_CALLBACK(new IabResult(IabHelper.BILLING_UNAVAILABLE, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?"), null);
        }
        else
        {
            // A missing array stays a null list rather than an empty one, so the helper gets null
            // for that product type.
            List<String> inAppSKUs = null;
            List<String> subSKUs = null;
            if(productIDsInApp != null)
            {
                // Arrays.asList wraps the caller's array as a fixed-size list without copying it.
                inAppSKUs = Arrays.asList(productIDsInApp);
            }
            if(productIDsSubscription != null)
            {
                subSKUs = Arrays.asList(productIDsSubscription);
            }
            
            // The outcome reaches native code through mGotSkusListener and the list-products
            // wrapper.
            mHelper.querySkusAsync(inAppSKUs, subSKUs, mGotSkusListener);
            
        }
        
    }
    
    /*
     * Trigger a restore.
     */
    public void s3eAbsGooglePlayBillingRestoreTransactions()
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingRestoreTransactions called.");
        if(!s3eAbsGooglePlayBillingAvailable)
        {
            safe_native_RESTORE_CALLBACK(new IabResult(IabHelper.BILLING_UNAVAILABLE, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?"), null);
        }
        else
        {
            // The resulting inventory goes to mGotInventoryListener, which hands its purchases to
            // the native restore callback.
            mHelper.queryInventoryAsync(false, null, mGotInventoryListener);
        }
        
    }
    
    /*
     * Trigger consume of item.
     */
    public void s3eAbsGooglePlayBillingConsumeItem(String purchaseJson)
    {
        Log.d(TAG, "s3eAbsGooglePlayBillingConsumeItem called for: " + purchaseJson);
        if(!s3eAbsGooglePlayBillingAvailable)
        {
            // Reported at once with only a code and message, as the native consume callback
            // carries no purchase.
            safe_native_CONSUME_CALLBACK(new IabResult(IabHelper.BILLING_UNAVAILABLE, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?"));
        }
        else
        {
            Purchase purchase = new Purchase(purchaseJson);
            // Only one consume runs at a time. Example: calls for A, B and C in quick succession
            // start A and queue B then C; when A finishes C is consumed next, then B.
            if(m_IsConsumeAsync)
            {
                // Save purchase for later, as we're already are in process of consume
                m_IabConsumeQueue.add(purchase);
            }
            else
            {
                // The flag is raised after starting the consume, so any ConsumeItem call made
                // after this line is queued until the listener clears it.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                m_IsConsumeAsync = true;
            }
        }
        
    }
    
    /**
     * Callback for when a purchase is finished
     */
    public static final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // Static, so it does not depend on which instance launched the flow.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // On failure the native side always gets a null purchase, even if the helper passed
            // one.
            if(result.isFailure())
            {
                safe_native_PURCHASE_CALLBACK(result, null);
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
            
            safe_native_PURCHASE_CALLBACK(result, purchase);
        }
    };
    
    IabHelper.QueryProductsFinishedListener mGotSkusListener = new IabHelper.QueryProductsFinishedListener()
    {
        public void onQuerySkusFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query products finished.");
            
            // On failure any inventory is dropped and native code gets a null item array.
            if(result.isFailure())
            {
                safe_native_LIST_PRODUCTS_CALLBACK(result, null);
                return;
            }
            
            Log.d(TAG, "Query products was successful.");
            safe_native_LIST_PRODUCTS_CALLBACK(result, inventory);
        }
    };
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Forwards the helper's result as it is, failure codes included; only a Stop that ran
        // while the query was pending replaces it with BILLING_UNAVAILABLE and a null array.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");
            
            // Have we been disposed of in the meantime? If so, quit.
            if(!s3eAbsGooglePlayBillingAvailable)
            {
                safe_native_RESTORE_CALLBACK(new IabResult(IabHelper.BILLING_UNAVAILABLE, "Android Market Billing is not available, did you call s3eAbsGooglePlayBillingStart?"), null);
                return;
            }
            
            Log.d(TAG, "Query inventory was successful.");
            safe_native_RESTORE_CALLBACK(result, inventory);
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            // Native code is told before the next queued consume starts; the callback carries only
            // code and message, so it cannot tell which purchase finished.
            safe_native_CONSUME_CALLBACK(result);

            // Consume the next queued purchase, if any
            if(m_IabConsumeQueue.size() > 0)
            {
                Log.d(TAG, "Is queue for consume with size " + m_IabConsumeQueue.size() );
                // Takes the most recently queued purchase, so queued consumes run newest first.
                int lastItem = m_IabConsumeQueue.size()-1;
                Purchase lastPurchase = m_IabConsumeQueue.get(lastItem);
                m_IabConsumeQueue.remove(lastPurchase);
                // The listener passes itself again, so the chain continues until the queue is
                // empty and the flag is cleared.
                mHelper.consumeAsync(lastPurchase,mConsumeFinishedListener);
            }
            else
            {
                // Free up so new requests for consume are sent at once
                m_IsConsumeAsync = false;
            }
            
        }
    };



    /**
     * Native callback for response to request item purchase
     */
    public static native void native_PURCHASE_CALLBACK(int responseCode, String responseMessage, S3eBillingPurchase purchase);

    /**
     * Safe native callback
     */
    private static void safe_native_PURCHASE_CALLBACK(IabResult result, Purchase purchase)
    {
        // Each safe_ wrapper catches only UnsatisfiedLinkError, which is raised when no native
        // implementation is registered, so the Java side keeps working without the native library;
        // other exceptions still propagate.
        try
        {
            // A null purchase is passed to native code as a null object, which is how failures
            // arrive.
            S3eBillingPurchase billPurchase = null;
            if(purchase != null)
            {
                billPurchase = new S3eBillingPurchase(purchase);
            }
            native_PURCHASE_CALLBACK(result.getResponse(), result.getMessage(), billPurchase);
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for safe_native_PURCHASE_CALLBACK, we received " + result.getResponse() + " " + result.getMessage());
        }
    }



    /**
     * Native callback for response to request products information
     */
    public static native void native_LIST_PRODUCTS_CALLBACK(int responseCode, String responseMessage, S3eBillingItemInfo[] itemInfo);

    /**
     * Safe native callback
     */
    private static void safe_native_LIST_PRODUCTS_CALLBACK(IabResult result, Inventory inventory)
    {
        try
        {
            // A null inventory, the failure and unavailable case, becomes a null array; otherwise
            // the array has one entry per SkuDetails from getAllSkus and may be empty.
            if(inventory != null)
            {
                List<SkuDetails> skuList = inventory.getAllSkus();
                S3eBillingItemInfo[] itemInfo = new S3eBillingItemInfo[skuList.size()];
            
                for(int i = 0; i < skuList.size(); i++)
                {
                    SkuDetails sku = skuList.get(i);
                    itemInfo[i] = new S3eBillingItemInfo(sku);
                }
                native_LIST_PRODUCTS_CALLBACK(result.getResponse(), result.getMessage(), itemInfo);
            }
            else
            {
                native_LIST_PRODUCTS_CALLBACK(result.getResponse(), result.getMessage(), null);
            }
    
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for native_LIST_PRODUCTS_CALLBACK, we received " + result.getResponse() + " " + result.getMessage());
        }
    }

    /**
     * Native callback for response to request restore
     */
    public static native void native_RESTORE_CALLBACK(int responseCode, String responseMessage, S3eBillingPurchase[] purchases);

    /**
     * Safe native callback
     */
    private static void safe_native_RESTORE_CALLBACK(IabResult result, Inventory inventory)
    {
        try
        {
            // Same shape as the product list: null inventory gives a null array, otherwise one
            // S3eBillingPurchase per owned purchase, in getAllPurchases order.
            if(inventory != null)
            {
                List<Purchase> purchaseList = inventory.getAllPurchases();
                S3eBillingPurchase[] billPurchases = new S3eBillingPurchase[purchaseList.size()];
            
                for(int i = 0; i < purchaseList.size(); i++ )
                {
                    Purchase purchase = purchaseList.get(i);
                    billPurchases[i] = new S3eBillingPurchase(purchase);
                }
                native_RESTORE_CALLBACK(result.getResponse(), result.getMessage(), billPurchases);
            }
            else {
                native_RESTORE_CALLBACK(result.getResponse(), result.getMessage(), null);
            }
    
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for safe_native_RESTORE_CALLBACK, we received " + result.getResponse() + " " + result.getMessage());
        }
    }

    /**
     * Native callback for response to request consume of item
     */
    public static native void native_CONSUME_CALLBACK(int responseCode, String responseMessage);

    /**
     * Safe native callback
     */
    private static void safe_native_CONSUME_CALLBACK(IabResult result)
    {
        try
        {
            native_CONSUME_CALLBACK(result.getResponse(), result.getMessage());
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for safe_native_CONSUME_CALLBACK, we received " + result.getResponse() + " " + result.getMessage());
        }
    }

    /**
     * Native callback for response to billing service started
     */
    public static native void native_SETUP_FINISHED_CALLBACK(int responseCode, String responseMessage);
    
    /**
     * Safe native callback for response to billing service started
     */
    private static void safe_native_SETUP_FINISHED_CALLBACK(IabResult result)
    {
        try
        {
            native_SETUP_FINISHED_CALLBACK(result.getResponse(), result.getMessage());
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for native_SETUP_FINISHED_CALLBACK, we received " + result.getResponse() + " " + result.getMessage());
        }
    }

    /**
     * Native callback the billing service disconnected(started --> stopped/paused)
     */
    public static native void native_SERVICE_DISCONNECTED_CALLBACK();
    
    /**
     * Safe native callback the billing service disconnected(started --> stopped/paused)
     */
    private static void safe_native_SERVICE_DISCONNECTED_CALLBACK()
    {
        try
        {
            // Carries no result, so the catch logs only that no handler exists.
            native_SERVICE_DISCONNECTED_CALLBACK();
        }
        catch(UnsatisfiedLinkError e)
        {
            Log.v(TAG, "No native handlers installed for native_SERVICE_DISCONNECTED_CALLBACK");
        }
    }

    /** Proxy pattern: lifecycle callbacks are logged and forwarded to the base class. */
    protected void onCreate()
    {
        Log.d(TAG, "Proxy onCreate");
        super.onPause();
    }
    @Override
    protected void onRestart()
    {
        Log.d(TAG, "Proxy onRestart");
        super.onRestart();
    }
    @Override
    protected void onStart()
    {
        Log.d(TAG, "Proxy onStart");
        super.onStart();
        // Assigned after the base class has started, so the static handle refers to this instance
        // from then on.
        m_Activity = this;
    }
    @Override
    protected void onResume()
    {
        Log.d(TAG, "Proxy onResume");
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        Log.d(TAG, "Proxy onPause");
        super.onPause();
    }
    @Override
    protected void onStop()
    {
        Log.d(TAG, "Proxy onStop");
        super.onStop();
    }
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "Proxy onDestroy");
        super.onDestroy();
    }

    /** Proxy-pattern */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Before Start or after Stop every result goes straight to the base class.
        if(mHelper != null)
        {
            // A true return means the helper took the result, which then reaches the purchase
            // listener, and the base class does not see it; results it declines fall through to
            // the base class.
            if(mHelper.handleActivityResult(requestCode, resultCode, data))
            {
                Log.d(TAG, "onActivityResult forwarded by PurchaseProxy. Closing down.");
            }
            else
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
            
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
