// Stand-in for Amazon's in-app purchasing service (a billing service; not rebuilt): it answers
// every purchase later on the main thread to the registered listener. A purchase fails unless a
// test put its SKU on sale with sell() and the app asked for its user since registering.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;
import java.util.Set;

public class PurchasingService
{
    private static final Set<String> onSale = new HashSet<String>();
    private static PurchasingListener listener;
    private static Handler handler;
    private static boolean userAsked;

    /** For tests only: lets purchases of this SKU go through. */
    public static void sell(String sku)
    {
        onSale.add(sku);
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener)
    {
        listener = purchasingListener;
        handler = new Handler(context.getMainLooper());
        userAsked = false;
    }

    public static void getUserData()
    {
        userAsked = true;
    }

    public static RequestId purchase(String sku)
    {
        final PurchasingListener to = listener;
        final PurchaseResponse response = new PurchaseResponse(new RequestId(),
                userAsked && onSale.contains(sku) ? new Receipt(sku) : null);
        handler.post(new Runnable()
        {
            public void run()
            {
                to.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }
}
