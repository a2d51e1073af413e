// Stand-in for Google Play's in-app billing service, API version 3 (a billing service; not
// rebuilt): the binder object that binding the service gives. It answers unpaid: billing is
// supported, products have details only once a test's addProduct put them in the catalogue,
// nothing is owned, and the purchase screen ends cancelled by the user. Only a test's sell() makes
// the screen sell: the purchase is then signed with the test's private key and owned until consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub
{
    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new HashMap<String, JSONObject>();
    private final List<String[]> mOwned = new ArrayList<String[]>(); // {type, token, json, signature}
    private PrivateKey mKey;
    private int mOrders;

    public InAppBillingService(Context context)
    {
        mContext = context;
    }

    /** Tests only: puts a product ("inapp" or "subs") in the catalogue. */
    public void addProduct(String sku, String type, String price, long micros, String currency) throws JSONException
    {
        mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price).put("title", sku)
                .put("description", sku).put("price_amount_micros", micros).put("price_currency_code", currency));
    }

    /** Tests only: from now on the purchase screen sells, signing each purchase with this key. */
    public void sell(PrivateKey key)
    {
        mKey = key;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return apiVersion == 3 ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            JSONObject product = mCatalogue.get(sku);
            if (product != null && product.optString("type").equals(type))
            {
                details.add(product.toString());
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** The purchase screen's intent, for a product in the catalogue (else ITEM_UNAVAILABLE, 4). */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        JSONObject product = mCatalogue.get(sku);
        if (product == null || !product.optString("type").equals(type))
        {
            return response(4);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /** What the purchase screen started from a buy intent gives back when it ends. */
    public Instrumentation.ActivityResult screenResult(Intent screen) throws JSONException, GeneralSecurityException
    {
        if (mKey == null)
        {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        mOrders++;
        String token = "token." + mOrders;
        String json = new JSONObject().put("orderId", "order." + mOrders).put("packageName", screen.getStringExtra("packageName"))
                .put("productId", screen.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mKey);
        signer.update(json.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        mOwned.add(new String[] {screen.getStringExtra("type"), token, json, signature});
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : mOwned)
        {
            if (owned[0].equals(type))
            {
                data.add(owned[2]);
                signatures.add(owned[3]);
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Consumes an owned purchase; one not owned gives ITEM_NOT_OWNED (8). */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        for (Iterator<String[]> i = mOwned.iterator(); i.hasNext();)
        {
            if (i.next()[1].equals(purchaseToken))
            {
                i.remove();
                return 0;
            }
        }
        return 8;
    }

    private static Bundle response(int code)
    {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
