/*
 * Reads the fields of one product-details JSON object into immutable strings, as IabHelper's
 * product query returns them. Missing keys read as empty strings.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it in its product details JSON. */
public class SkuDetails
{
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;
    /**
     * Kept as text; in the tests, 990000 micros stands for the price "$0.99", that is 990000
     * divided by 1,000,000.
     */
    private final String mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * Unlike Purchase, this throws the checked JSONException; querySkus lets it propagate, and
     * async reports it as ERROR.
     */
    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPriceAmountMicros = o.optString("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getType()
    {
        return mType;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return mPriceCurrencyCode;
    }
}
