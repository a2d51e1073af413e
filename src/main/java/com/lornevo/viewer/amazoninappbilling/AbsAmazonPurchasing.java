/*
 * Registers with Amazon's purchasing service when the activity starts and asks for user data on
 * each resume. Each purchase request is remembered with its SKU until its response arrives. The
 * response then goes to the listener, as a granted SKU or as an error message.
 */
package com.lornevo.viewer.amazoninappbilling;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.cytelor.marmalade.LoaderAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks Amazon's in-app purchasing service for purchases and hands the answers to the listener.
 */
public class AbsAmazonPurchasing implements PurchasingListener
{
	/**
	 * Must be set before any purchase response arrives, since onPurchaseResponse calls it without
	 * a check.
	 */
	private AbsAmazonPurchasingListener listener;
	// SKU of each purchase still waiting for its answer
	private final Map<RequestId, String> requests = new HashMap<RequestId, String>();

	public void setListener(AbsAmazonPurchasingListener listener)
	{
		this.listener = listener;
	}

	public void onActivityStart()
	{
		// Responses for this activity are delivered to this object.
		PurchasingService.registerListener(LoaderAPI.getActivity(), this);
	}

	public void onActivityResume()
	{
		PurchasingService.getUserData();
	}

	public void requestPayment(String sku)
	{
		// The request id the service returns is the key that matches the later response to its
		// SKU.
		requests.put(PurchasingService.purchase(sku), sku);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		// Removing the entry keeps only unanswered requests in the map; an unknown id gives null,
		// which the error message prints as "null".
		String sku = requests.remove(response.getRequestId());
		if ( response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL )
		{
			// On success the SKU comes from the receipt, not from the map.
			listener.AmazonIapOnPurchaseGotten(response.getReceipt().getSku());
		}
		else
		{
			listener.AmazonIapOnPurchaseError("Purchase of " + sku + ": " + response.getRequestStatus());
		}
	}
}
