/*
 * Drives the Samsung IAP extension on the Plasma library: a purchase request fails until a group
 * is initialized, a sold item shows in the purchased list, and unknown error codes come out as 2.
 * Each native callback is read from the engine log after the main looper is idled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lornevo.bonvoyagehiddenobject.Engine;
import com.samsungapps.plasma.Plasma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest
{
	@Test
	public void purchase()
	{
		Engine.start();
		SamsungIAP iap = new SamsungIAP();
		// Before InitGroup, a request returns 0; once a group is set it returns 1.
		assertEquals(0, iap.SamsungIAP_RequestPurchaseItem(7, "gold"));
		assertEquals(1, iap.SamsungIAP_InitGroup("g1"));
		assertEquals(1, iap.SamsungIAP_RequestPurchaseItem(7, "gold"));
		// The purchase result is posted to the main looper, so it must be idled before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.log().contains("SamsungIAP.onPurchaseItemFinishedCallback 7 1"));
	}

	@Test
	public void purchasedList()
	{
		Engine.start();
		SamsungIAP iap = new SamsungIAP();
		iap.SamsungIAP_InitGroup("g2");
		// After selling, the gem purchase finishes with 0 and appears in the purchased list.
		Plasma.sell("gem");
		iap.SamsungIAP_RequestPurchaseItem(3, "gem");
		assertEquals(1, iap.SamsungIAP_RequestPurchasedItemInformationList(0, 0, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.log().contains("SamsungIAP.onPurchaseItemFinishedCallback 3 0"));
		assertTrue(Engine.log().contains("SamsungIAP.onPurchasedItemInformationListReceivedCallback 1 1 [gem]"));
	}

	@Test
	public void errorCodesMapTo2()
	{
		Engine.start();
		SamsungIAP iap = new SamsungIAP();
		// Both 9207 and an arbitrary 42 are expected to reach native code as 2.
		iap.onPurchaseItemFinished(4, 9207, null);
		iap.onPurchaseItemFinished(5, 42, null);
		assertTrue(Engine.log().contains("SamsungIAP.onPurchaseItemFinishedCallback 4 2"));
		assertTrue(Engine.log().contains("SamsungIAP.onPurchaseItemFinishedCallback 5 2"));
	}
}
