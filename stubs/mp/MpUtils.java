// Stand-in for Fortumo's payment SDK (mobile payments; not rebuilt): what it sells and which
// non-consumables are billed.
package mp;

import java.util.HashSet;
import java.util.Set;

public class MpUtils
{
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_BILLED = 2;

    static final Set<String> onSale = new HashSet<String>();
    static final Set<String> billed = new HashSet<String>();

    /** For tests only: lets payments for this product go through. */
    public static void sell(String productName)
    {
        onSale.add(productName);
    }

    public static int getNonConsumablePaymentStatus(String serviceId, String appSecret, String productName)
    {
        return billed.contains(productName) ? MESSAGE_STATUS_BILLED : MESSAGE_STATUS_NOT_SENT;
    }
}
