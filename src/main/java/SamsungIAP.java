/*
 * Connects the Samsung Plasma in-app purchase library to native code. SamsungIAP_InitGroup creates
 * the Plasma instance for an app ID and registers this object as its listener. It has to run
 * first, because until then both request methods return 0 without contacting Plasma. Each request
 * returns 1 or 0 for whether Plasma accepted it, and the outcome arrives later through the
 * listener callbacks. Of those callbacks, only purchase completion and purchased-item lists reach
 * the static native callbacks.
 */
import android.util.Log;

import com.cytelor.marmalade.LoaderAPI;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

class SamsungIAP implements PlasmaListener
{
	private static final String TAG="SamsungIAP";
	/**
	 * Stays null until SamsungIAP_InitGroup runs, and each later call to that method replaces it
	 * with a new Plasma instance.
	 */
	private Plasma plasma = null;
	
	public int SamsungIAP_InitGroup(String appid)
    {
    Log.e(TAG, "SamsungIAP_InitGroup");

        plasma = new Plasma(appid, LoaderAPI.getActivity());
	    plasma.setPlasmaListener(this);    	
	    // Always returns 1, because nothing here checks whether the setup worked.
	    return 1;
	}
	
	public int SamsungIAP_RequestPurchaseItem(int requestId, String itemId)
	{
		Log.e(TAG, "SamsungIAP_RequestPurchaseItem");
		
		boolean requestStatus = false;
	    if (plasma != null)
	    {
	    	requestStatus = plasma.requestPurchaseItem(requestId, itemId);
	    }
		
	    // Returns 1 when Plasma accepted the request and 0 when it refused or no instance exists
	    // yet; the purchase outcome comes later through onPurchaseItemFinished.
	    return requestStatus ? 1 : 0;
	 }
	
	public int SamsungIAP_RequestPurchasedItemInformationList(int listType, int offset, int size)
	{
		Log.e(TAG, "SamsungIAP_RequestPurchasedItemInformationList");
		
		boolean requestPurchaseInfoListStatus = false;
	    if (plasma != null)
	    {
	    	// listType, offset and size go to Plasma unchanged, and the IDs come back through
	    	// onPurchasedItemInformationListReceived.
	    	requestPurchaseInfoListStatus = plasma.requestPurchasedItemInformationList(listType, offset, size);
	    }
		
	    return requestPurchaseInfoListStatus ? 1 : 0;
	}

//Plasma Response Handler 
	@Override
	public void onItemInformationListReceived(int requestId, int result,
			ArrayList<ItemInformation> itemInformationList) {
		// Item-information and purchase-initialized events are only logged and never reach native
		// code.
		Log.e(TAG, "onItemInformationListReceived");
	}

	@Override
	public void onPurchasedItemInformationListReceived(int requestId, int result,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
		Log.e(TAG, "onPurchasedItemInformationListReceived");
		
		// Only item IDs go to native code, in list order. The result code is not forwarded and
		// numIds is their number. A null list throws NullPointerException here.
		String[] itemInformationList = new String[purchasedItemInformationList.size()];
		for (int index = 0; index < purchasedItemInformationList.size(); ++index)
		{
			itemInformationList[index] = purchasedItemInformationList.get(index).getItemId();
		}
	
		onPurchasedItemInformationListReceivedCallback(requestId, itemInformationList.length, itemInformationList);
	}

	@Override
	public void onPurchaseItemInitialized(int requestId, int result,
			PurchaseTicket purchaseTicket) {
		Log.e(TAG, "onPurchaseItemInitialized");
	}

	@Override
	public void onPurchaseItemFinished(int requestId, int result,
			PurchasedItemInformation purchasedItemInformation) 
	{
		Log.e(TAG, "onPurchaseItemFinished " + result);
	
		// Folds Plasma status codes into three values for native code: 0 stays 0, 100 becomes 1,
		// and every other code, listed or not, becomes 2. The listed cases differ only in their
		// log line; for example, 9207 logs the item-ID message and then sends 2.
		switch(result)
    	{     		
    		case 0:
    			onPurchaseItemFinishedCallback(requestId, 0);
    			break;
    		case 100:
    			onPurchaseItemFinishedCallback(requestId, 1);
    			break;
    		case 200:  
    			Log.e(TAG, "The status code for network errors.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    		case 9000:
    			Log.e(TAG, "The status code for process errors.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    		case 9200:
    			Log.e(TAG, "The status code for service errors.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    		case 9201:
    			Log.e(TAG, "The status code if the item group ID is not found.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    		case 9203:
    			Log.e(TAG, "The status code if the payment ID is not found.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
			case 9207:
    			Log.e(TAG, "The status code if the item ID is not found.");
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    		default:
    			onPurchaseItemFinishedCallback(requestId, 2);
    			break;
    	}
	}
	
	
	/**
	 * Both are static and implemented outside Java, so calling them before the native library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	static native void onPurchasedItemInformationListReceivedCallback(int requestId, int numIds, String[] itemInformationList);
	static native void onPurchaseItemFinishedCallback(int requestId, int result_code);

}
