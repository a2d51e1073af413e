/*
 * Tests Main's purchase and licence calls through the result lines it writes to the engine log.
 * Purchases go through PurchasingService or through MyFortumoActivivy, and each one fails unless
 * the test first puts its SKU on sale with sell(). Answers are posted to the main looper, so every
 * check idles the looper before reading the log.
 */
package com.solvito;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.lornevo.bonvoyagehiddenobject.Engine;
import com.lornevo.bonvoyagehiddenobject.Main;

import java.util.List;

import mp.MpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
	static List<String> log(String prefix)
	{
		// Without idling, answers still queued on the main looper would be missing from the log.
		shadowOf(Looper.getMainLooper()).idle();
		return Engine.log(prefix);
	}

	static void runFortumo(Main main, boolean consumable)
	{
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFortumoActivivy.class.getName(), intent.getComponent().getClassName());
		// The default passed is the opposite of the expected flag, so a missing extra fails the
		// check instead of passing by chance.
		assertEquals(consumable, intent.getBooleanExtra("consumable", !consumable));
		// The activity must finish during its own setup, so the result is logged before the test
		// reads it.
		assertTrue(Robolectric.buildActivity(MyFortumoActivivy.class, intent).setup().get().isFinishing());
	}

	@Test
	public void amazonPurchase()
	{
		Main main = Engine.start();
		// The first request is made before amazon1 is on sale and must fail; after sell the same
		// request succeeds.
		main.RequestPayment("amazon1");
		PurchasingService.sell("amazon1");
		main.RequestPayment("amazon1");
		assertEquals(asList("MainActivity.amazonPaymentResult 0 Purchase of amazon1: FAILED",
				"MainActivity.amazonPaymentResult 1 amazon1"), log("MainActivity.amazon"));
	}

	@Test
	public void fortumoPurchase()
	{
		Main main = Engine.start();
		// fortumo1 is never put on sale, so it answers 0; fortumo2 is sold first and answers 1.
		main.buyFortumoConsumable("fortumo1", "service", "secret", "Coins");
		runFortumo(main, true);
		MpUtils.sell("fortumo2");
		main.buyFortumoNonConsumable("fortumo2", "service", "secret", "Sword");
		runFortumo(main, false);
		assertEquals(asList("MainActivity.fortumoPaymentResult 0 fortumo1",
				"MainActivity.fortumoPaymentResult 1 fortumo2"), log("MainActivity.fortumo"));
	}

	@Test
	public void fortumoStatus()
	{
		Main main = Engine.start();
		// Asked before the purchase the status is 0, and after a sold purchase it is 2, all under
		// the same SKU.
		main.getFortumoNonConsumablePaymentStatus("fortumo3", "service", "secret");
		MpUtils.sell("fortumo3");
		main.buyFortumoNonConsumable("fortumo3", "service", "secret", "Shield");
		runFortumo(main, false);
		main.getFortumoNonConsumablePaymentStatus("fortumo3", "service", "secret");
		assertEquals(asList("MainActivity.fortumoPaymentStatusResponse 0 fortumo3",
				"MainActivity.fortumoPaymentStatusResponse 2 fortumo3"), log("MainActivity.fortumoPaymentStatus"));
	}

	@Test
	public void licence()
	{
		Engine.start().checkLicense("key");
		assertEquals(asList("MainActivity.licenseResult 0 0"), log("MainActivity.licenseResult"));
	}

	@Test
	public void licenceAnswersNothingOnceFinishingOrDestroyed()
	{
		// Covers two cases, a finished activity and one destroyed while its answer may still be
		// queued. Neither may log a licence result, even after log() idles the looper.
		Main main = Engine.start();
		main.finish();
		main.checkLicense("key");
		ActivityController<Main> destroyed = Robolectric.buildActivity(Main.class).setup();
		destroyed.get().checkLicense("key");
		destroyed.destroy();
		// The second activity is destroyed but was never asked to finish, so this case really does
		// test destruction and not finishing.
		assertFalse(destroyed.get().isFinishing());
		assertEquals(asList(), log("MainActivity.licenseResult"));
	}
}
