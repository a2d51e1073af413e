// Stand-in for Amazon's in-app purchasing service (a billing service; not rebuilt): the receipt
// of a purchase.
package com.amazon.device.iap.model;

public final class Receipt
{
    private final String sku;

    public Receipt(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
