// Stand-in for Amazon's in-app purchasing service (a billing service; not rebuilt): the listener
// that gets the service's answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener
{
    void onPurchaseResponse(PurchaseResponse response);
}
