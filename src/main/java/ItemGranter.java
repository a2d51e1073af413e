/*
 * Extends PurchaseServiceClient so that each purchase event is logged and then passed unchanged to
 * the matching wildtangent call. The user ID is read from wildtangent.GAME_USER_ID.
 */
import android.content.Context;
import android.util.Log;

import com.wildtangent.igp.PurchaseServiceClient;

public class ItemGranter extends PurchaseServiceClient {

	private static final String TAG="ItemGranter";

	public ItemGranter (Context paramActivity, String createSource)
	{
		super(paramActivity, createSource);
		Log.e(TAG, "ItemGranter( "+createSource +" )");
	}

	public ItemGranter()
	{
		super();
		Log.e(TAG, "ItemGranter( )");
	}

	@Override
	public String grantItem(Context context, String itemName)
	{
		Log.e(TAG, "grantItem "+itemName);
	    // Every item name gets the same result: false goes to wildtangent.OnResult and the method
	    // returns null, so no item is granted here.
	    wildtangent.OnResult(false);
		return null;
	}

	@Override
	public String getUserId_2 ()
	{
		return wildtangent.GAME_USER_ID;
	}

	@Override
	public void onConfirmPurchase()
	{
		Log.e(TAG, "onConfirmPurchase()");
		wildtangent.onConfirmPurchase();
	}

	@Override
	public void onCancelPurchase()
	{
		Log.e(TAG, "onCancelPurchase()");
		wildtangent.onCancelPurchase();
	}

	@Override
	public void onInvalidRequest()
	{
		Log.e(TAG, "onInvalidRequest()");
		wildtangent.onInvalidRequest();
	}
}
