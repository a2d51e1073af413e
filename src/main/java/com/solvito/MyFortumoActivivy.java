/*
 * Reads a payment's details from the starting intent and asks the Fortumo payment activity to make
 * that payment. Each of the four outcome callbacks passes the product name to the matching
 * MainActivity method and then closes this activity. The static method instead asks for a
 * non-consumable's payment status at once and reports it the same way.
 */
package com.solvito;

import android.content.Intent;
import android.os.Bundle;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

/**
 * Asks Fortumo for the payment named in the intent extras, reports the outcome to MainActivity
 * and finishes.
 */
public class MyFortumoActivivy extends PaymentActivity
{
	/**
	 * Saved in onCreate so that the outcome callbacks can name the product.
	 */
	private String productName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		productName = intent.getStringExtra("productName");
		// A missing "consumable" extra counts as true.
		makePayment(new PaymentRequest(intent.getStringExtra("serviceId"), intent.getStringExtra("appSecret"),
				productName, intent.getStringExtra("displayString"), intent.getBooleanExtra("consumable", true)));
	}

	@Override
	protected void onPaymentSuccess()
	{
		MainActivity.GetMainActivity().onFortumoPaymentSuccess(productName);
		// Finishing returns control to MainActivity after each outcome.
		finish();
	}

	@Override
	protected void onPaymentFailed()
	{
		MainActivity.GetMainActivity().onFortumoPaymentFailed(productName);
		finish();
	}

	@Override
	protected void onPaymentCanceled()
	{
		MainActivity.GetMainActivity().onFortumoPaymentCanceled(productName);
		finish();
	}

	@Override
	protected void onPaymentPending()
	{
		MainActivity.GetMainActivity().onFortumoPaymentPending(productName);
		finish();
	}

	public static void getNonConsumablePaymentStatus(String productName, String serviceId, String appSecret)
	{
		// The status is fetched and reported on the caller's thread before this method returns.
		MainActivity.GetMainActivity().onFortumoPaymentStatusResponse(
				MpUtils.getNonConsumablePaymentStatus(serviceId, appSecret, productName), productName);
	}
}
