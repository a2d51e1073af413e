// Stand-in for Samsung's Plasma in-app purchase SDK (not rebuilt): an item that was bought.
package com.samsungapps.plasma;

public class PurchasedItemInformation
{
	private final String itemId;

	PurchasedItemInformation(String itemId)
	{
		this.itemId = itemId;
	}

	public String getItemId()
	{
		return itemId;
	}
}
