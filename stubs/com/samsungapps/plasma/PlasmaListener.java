// Stand-in for Samsung's Plasma in-app purchase SDK (not rebuilt): the listener that Plasma answers.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener
{
	void onItemInformationListReceived(int requestId, int result, ArrayList<ItemInformation> itemInformationList);

	void onPurchasedItemInformationListReceived(int requestId, int result, ArrayList<PurchasedItemInformation> purchasedItemInformationList);

	void onPurchaseItemInitialized(int requestId, int result, PurchaseTicket purchaseTicket);

	void onPurchaseItemFinished(int requestId, int result, PurchasedItemInformation purchasedItemInformation);
}
