package com.lornevo.viewer.amazoninappbilling;

/**
 * Receives the outcome of the purchases that AbsAmazonPurchasing asks for.
 */
public interface AbsAmazonPurchasingListener
{
	void AmazonIapOnPurchaseGotten(String sku);

	void AmazonIapOnPurchaseError(String errorMessage);
}
