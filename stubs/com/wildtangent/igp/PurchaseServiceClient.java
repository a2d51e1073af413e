// Stand-in for WildTangent's in-game purchase SDK (not rebuilt): the base of the app's purchase
// client, whose methods WildTangent's service calls.
package com.wildtangent.igp;

import android.content.Context;

public abstract class PurchaseServiceClient
{
	public PurchaseServiceClient(Context context, String createSource)
	{
	}

	public PurchaseServiceClient()
	{
	}

	public abstract String grantItem(Context context, String itemName);

	public abstract String getUserId_2();

	public abstract void onConfirmPurchase();

	public abstract void onCancelPurchase();

	public abstract void onInvalidRequest();
}
