package com.cytelor.marmalade.s3eAbsGooglePlayBilling.util;

import java.util.ArrayList;
import java.util.List;

/** What a query found: product details and owned purchases. */
public class Inventory
{
    final List<SkuDetails> mSkus = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<SkuDetails> getAllSkus()
    {
        return mSkus;
    }

    public List<Purchase> getAllPurchases()
    {
        return mPurchases;
    }
}
