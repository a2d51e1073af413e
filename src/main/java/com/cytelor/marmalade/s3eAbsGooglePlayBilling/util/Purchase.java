/*
 * Parses one purchase JSON object into its fields and keeps the raw text and an optional signature
 * alongside them. IabHelper builds these from store answers that have verified, and consumeAsync
 * reads the token back.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's purchase JSON, which it keeps as it came, with the store's
 * signature for purchases that came from the store.
 */
public class Purchase
{
    private String mOrderId;
    private String mPackageName;
    private String mSku;
    private long mPurchaseTime;
    private int mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /** Throws IllegalArgumentException if json is not a JSON object. */
    public Purchase(String json)
    {
        // The signature stays null.
        this(json, null);
    }

    public Purchase(String json, String signature)
    {
        try
        {
            // The opt getters give an empty string or 0 for missing keys, so only text that is not
            // a JSON object fails.
            JSONObject o = new JSONObject(json);
            mOrderId = o.optString("orderId");
            mPackageName = o.optString("packageName");
            mSku = o.optString("productId");
            mPurchaseTime = o.optLong("purchaseTime");
            mPurchaseState = o.optInt("purchaseState");
            mDeveloperPayload = o.optString("developerPayload");
            mToken = o.optString("purchaseToken");
        }
        catch (JSONException e)
        {
            // Wrapped as unchecked, so callers need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
        // Kept exactly as received, because this is the text that the store's signature covers.
        mOriginalJson = json;
        mSignature = signature;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getSku()
    {
        return mSku;
    }

    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    /**
     * consumeAsync sends this token to the store.
     */
    public String getToken()
    {
        return mToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }
}
