/*
 * Drives the Google Play billing entry points of the Main activity and reads each native callback
 * back from the engine log. ready registers the billing service with Robolectric, adds two
 * products and starts billing with a new public key. buy ends the purchase screen through the
 * service and feeds the result to onActivityResult. Purchases are signed with a private key given
 * to sell, so using a different key's private half tests signature failure.
 */
package com.cytelor.marmalade.s3eAbsGooglePlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.lornevo.bonvoyagehiddenobject.Engine;
import com.lornevo.bonvoyagehiddenobject.Main;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class s3eAbsGooglePlayBillingTest
{
    private Main m;
    private Application app;
    private InAppBillingService svc;
    /**
     * Generated anew in each ready; its public half is the key that billing starts with.
     */
    private KeyPair keys;

    @Before
    public void start()
    {
        m = Engine.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop()
    {
        // Unbinds after each test, so one test's connection cannot reach the next.
        m.s3eAbsGooglePlayBillingStop();
    }

    @Test
    public void startIsSupportedStop() throws Exception
    {
        // A null key returns 1 and starts nothing; "key" returns 0, but no service resolves yet,
        // so setup reports 3.
        assertEquals(1, m.s3eAbsGooglePlayBillingStart(null));
        assertEquals(0, m.s3eAbsGooglePlayBillingStart("key"));
        assertEquals("SETUP_FINISHED_CALLBACK 3 Billing service unavailable on device.", await("SETUP", 1));
        // IsSupported returns 1 until setup succeeds and 0 afterwards.
        assertEquals(1, m.s3eAbsGooglePlayBillingIsSupported());
        ready();
        assertEquals("SETUP_FINISHED_CALLBACK 0 Setup successful.", await("SETUP", 2));
        assertEquals(0, m.s3eAbsGooglePlayBillingIsSupported());
        // Simulates the system dropping the service through the connection that was bound.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(1, lines("SERVICE_DISCONNECTED").size());
        m.s3eAbsGooglePlayBillingStop();
        // Stop unbinds exactly once, and billing then reports unsupported again.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(1, m.s3eAbsGooglePlayBillingIsSupported());
        m.s3eAbsGooglePlayBillingRestoreTransactions();
        m.s3eAbsGooglePlayBillingConsumeItem("{}");
        // After stop, restore and consume both report 3.
        assertTrue(await("RESTORE", 1).startsWith("RESTORE_CALLBACK 3 "));
        assertTrue(await("CONSUME", 1).startsWith("CONSUME_CALLBACK 3 "));
    }

    @Test
    public void purchase() throws Exception
    {
        ready();
        // With nothing sold, the screen result is a cancel: code 1, with a null purchase.
        assertEquals("PURCHASE_CALLBACK 1 Purchase failed. null", buy("gem", 1));
        // Signs the next purchase with the private half of the key that billing started with, so
        // it verifies.
        svc.sell(keys.getPrivate());
        String vip = buy("vip", 2);
        assertTrue(vip, vip.matches("PURCHASE_CALLBACK 0 Purchase successful\\. vip:\\{\"orderId\":\"order\\.1\","
                + "\"packageName\":\"com\\.lornevo\\.bonvoyagehiddenobject\",\"productId\":\"vip\",.*\"developerPayload\":\"pay\".*"));
        m.s3eAbsGooglePlayBillingRequestPurchase("vip", true, null);
        // Buying vip with the second argument true fails before any screen, with code 4.
        assertEquals("PURCHASE_CALLBACK 4 Unable to buy vip. null", await("PURCHASE", 3));
        // Signed with an unrelated key, so verification fails with -1003.
        svc.sell(keys().getPrivate());
        assertEquals("PURCHASE_CALLBACK -1003 Signature verification failed. null", buy("gem", 4));
    }

    @Test
    public void productInformation() throws Exception
    {
        ready();
        m.s3eAbsGooglePlayBillingRequestProductInformation(new String[] {"gem", "none"}, new String[] {"vip", "gem"});
        // The unknown "none" is dropped and "gem" asked as a subscription is not listed; each
        // entry is sku:price:micros:currency.
        assertEquals("LIST_PRODUCTS_CALLBACK 0 Query products succeeded. [gem:$0.99:990000:USD, vip:4,99 EUR:4990000:EUR]",
                await("LIST", 1));
        // Null arrays ask for nothing and succeed with an empty list.
        m.s3eAbsGooglePlayBillingRequestProductInformation(null, null);
        assertEquals("LIST_PRODUCTS_CALLBACK 0 Query products succeeded. []", await("LIST", 2));
    }

    @Test
    public void restore() throws Exception
    {
        ready();
        m.s3eAbsGooglePlayBillingRestoreTransactions();
        assertEquals("RESTORE_CALLBACK 0 Query inventory succeeded. []", await("RESTORE", 1));
        svc.sell(keys.getPrivate());
        String gem = buy("gem", 1);
        // vip is signed with an unrelated key, so restore reports -1003 and lists only gem.
        svc.sell(keys().getPrivate());
        buy("vip", 2);
        m.s3eAbsGooglePlayBillingRestoreTransactions();
        // Cuts the callback prefix so that only the "gem:" entry is compared.
        assertEquals("RESTORE_CALLBACK -1003 Query inventory failed. [" + gem.substring(gem.indexOf("gem:")) + "]", await("RESTORE", 2));
    }

    @Test
    public void consume() throws Exception
    {
        ready();
        svc.sell(keys.getPrivate());
        String gem = buy("gem", 1);
        for (int i = 0; i < 3; i++)
        {
            // The same purchase JSON is consumed three times; the first call succeeds and the
            // other two get 8 from the service.
            m.s3eAbsGooglePlayBillingConsumeItem(gem.substring(gem.indexOf('{')));
        }
        // Each consume finishes on its own thread, so this waits for all three before comparing.
        await("CONSUME", 3);
        assertEquals(Arrays.asList("CONSUME_CALLBACK 0 Consume of gem succeeded.", "CONSUME_CALLBACK 8 Consume of gem failed.",
                "CONSUME_CALLBACK 8 Consume of gem failed."), lines("CONSUME"));
    }

    @Test
    public void otherActivityResultsGoToTheBaseClass() throws Exception
    {
        ready();
        m.s3eAbsGooglePlayBillingRequestPurchase("gem", true, null);
        // The result is delivered under 10001 first and then under RC_REQUEST; exactly one
        // purchase callback is expected.
        screen(10001, s3eAbsGooglePlayBilling.RC_REQUEST);
        assertEquals("PURCHASE_CALLBACK 1 Purchase failed. null", await("PURCHASE", 1));
    }

    private static KeyPair keys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** Does Android's part of binding the stand-in service, and starts billing with a new key. */
    private void ready() throws Exception
    {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        svc = new InAppBillingService(app);
        svc.addProduct("gem", "inapp", "$0.99", 990000, "USD");
        svc.addProduct("vip", "subs", "4,99 EUR", 4990000, "EUR");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), svc);
        keys = keys();
        m.s3eAbsGooglePlayBillingStart(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // Waits for one SETUP line more than already exist, since a test may call ready after an
        // earlier start.
        await("SETUP", lines("SETUP").size() + 1);
    }

    /** Buys through the purchase screen (gem is in-app, vip a subscription); gives the n-th purchase callback. */
    private String buy(String sku, int n) throws Exception
    {
        // The second argument is true only for gem, and the payload "pay" is expected to come back
        // in the purchase JSON.
        m.s3eAbsGooglePlayBillingRequestPurchase(sku, sku.equals("gem"), "pay");
        screen(s3eAbsGooglePlayBilling.RC_REQUEST);
        return await("PURCHASE", n);
    }

    /** Ends the purchase screen, handing its result to the activity under each request code. */
    private void screen(int... requestCodes) throws Exception
    {
        // The service turns the started purchase intent into the result that the screen would
        // give.
        ActivityResult result = svc.screenResult(shadowOf(m).getNextStartedActivity());
        for (int requestCode : requestCodes)
        {
            ((s3eAbsGooglePlayBilling) m).onActivityResult(requestCode, result.getResultCode(), result.getResultData());
        }
    }

    /** Runs the main looper until the engine has n billing callbacks of a kind; gives the n-th. */
    private static String await(String kind, int n) throws InterruptedException
    {
        List<String> lines = lines(kind);
        // Up to 400 rounds of 5 ms, about 2 seconds, then requires exactly n lines.
        for (int i = 0; i < 400 && lines.size() < n; i++)
        {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            lines = lines(kind);
        }
        assertEquals(n, lines.size());
        return lines.get(n - 1);
    }

    private static List<String> lines(String kind)
    {
        List<String> lines = new ArrayList<String>();
        for (String line : Engine.log("s3eAbsGooglePlayBilling.native_" + kind))
        {
            // 31 is the length of "s3eAbsGooglePlayBilling.native_" (23 + 1 + 7), so each line
            // starts at the callback name.
            lines.add(line.substring(31));
        }
        return lines;
    }
}
