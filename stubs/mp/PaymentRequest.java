// Stand-in for Fortumo's payment SDK (mobile payments; not rebuilt): what one payment is for.
package mp;

public class PaymentRequest
{
    final String serviceId;
    final String appSecret;
    final String productName;
    final String displayString;
    final boolean consumable;

    public PaymentRequest(String serviceId, String appSecret, String productName, String displayString, boolean consumable)
    {
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.displayString = displayString;
        this.consumable = consumable;
    }
}
