// Stand-in for Samsung's Plasma in-app purchase SDK (a billing service; not rebuilt): requests are
// taken at once and answered later through the listener on the main thread. Nobody pays here, so a
// purchase ends unpaid (100, no item) unless a test called sell(itemId) first; what was sold is kept
// per item group and listed in order from offset, at most size items.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Plasma
{
	private static final HashSet<String> paid = new HashSet<>();
	private static final HashMap<String, ArrayList<PurchasedItemInformation>> sold = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<PurchasedItemInformation> purchased;
	private PlasmaListener listener;
	private int listRequests = 0;

	public Plasma(String itemGroupId, Activity activity)
	{
		purchased = sold.computeIfAbsent(itemGroupId, k -> new ArrayList<>());
	}

	/** For tests: the next purchase of itemId is paid. */
	public static void sell(String itemId)
	{
		paid.add(itemId);
	}

	public void setPlasmaListener(PlasmaListener listener)
	{
		this.listener = listener;
	}

	public boolean requestPurchaseItem(int requestId, String itemId)
	{
		if (listener == null)
		{
			return false;
		}
		PurchasedItemInformation item = paid.remove(itemId) ? new PurchasedItemInformation(itemId) : null;
		if (item != null)
		{
			purchased.add(item);
		}
		handler.post(() -> listener.onPurchaseItemFinished(requestId, item != null ? 0 : 100, item));
		return true;
	}

	public boolean requestPurchasedItemInformationList(int listType, int offset, int size)
	{
		if (listener == null)
		{
			return false;
		}
		int requestId = ++listRequests;
		int end = Math.min(purchased.size(), offset + size);
		ArrayList<PurchasedItemInformation> list = new ArrayList<>(purchased.subList(Math.min(offset, end), end));
		handler.post(() -> listener.onPurchasedItemInformationListReceived(requestId, 0, list));
		return true;
	}
}
