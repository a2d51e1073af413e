// Stand-in for Fortumo's payment SDK (mobile payments; not rebuilt): the activity that makes a
// payment and tells its subclass the outcome. Payments fail unless a test put the product on
// sale with MpUtils.sell(); a non-consumable that is paid stays billed.
package mp;

import android.app.Activity;

public class PaymentActivity extends Activity
{
    protected void makePayment(PaymentRequest request)
    {
        if (!MpUtils.onSale.contains(request.productName))
        {
            onPaymentFailed();
            return;
        }
        if (!request.consumable)
        {
            MpUtils.billed.add(request.productName);
        }
        onPaymentSuccess();
    }

    protected void onPaymentSuccess()
    {
    }

    protected void onPaymentFailed()
    {
    }

    protected void onPaymentCanceled()
    {
    }

    protected void onPaymentPending()
    {
    }
}
