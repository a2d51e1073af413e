/*
 * Runs the app as an activity built on the Marmalade Google Play billing activity, and links
 * native code to payment and licensing flows. Native code calls the public Java methods to start a
 * purchase or a license check. Results come back through listener callbacks, which forward them to
 * native methods as an integer code plus a string. The Amazon purchasing helper is created in
 * onCreate and receives the start and resume events, so RequestPayment does nothing before
 * onCreate has run. Window focus changes are also passed to native code as 1 or 0.
 */
package com.solvito;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.lornevo.viewer.amazoninappbilling.AbsAmazonPurchasing;
import com.lornevo.viewer.amazoninappbilling.AbsAmazonPurchasingListener;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.cytelor.marmalade.LoaderAPI;
import com.cytelor.marmalade.s3eAbsGooglePlayBilling.s3eAbsGooglePlayBilling;

public class MainActivity extends s3eAbsGooglePlayBilling  implements AbsAmazonPurchasingListener// note that the class extends the marmalade activity
{
	private static final String TAG = "Abs_MainActivity";
	/**
	 * Set in onCreate to the most recently created instance and returned by GetMainActivity; it
	 * stays null until the first onCreate.
	 */
	private static MainActivity m_Activity;
	static final int RC_REQUEST = 10001;

	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private String mPackageName;
	// placeholder salt; replace with app-specific random bytes
	private static final byte[] SALT = new byte[]
										   {
											   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
										   };
	/**
	 * Created in onCreate with this activity as its listener, so purchase outcomes arrive at
	 * AmazonIapOnPurchaseGotten and AmazonIapOnPurchaseError.
	 */
	private AbsAmazonPurchasing absAmazonPurchasing;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Log.d(TAG, "onCreate");
		m_Activity = this;
		if ( absAmazonPurchasing == null )
		{
			absAmazonPurchasing = new AbsAmazonPurchasing();
			absAmazonPurchasing.setListener(this);
		}

		// Installed only on API 19 and above, on the decor view of the activity that LoaderAPI
		// returns. When the system bars become fully visible again, native code is told the window
		// has focus (1).
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) // 4.4
		{
			LoaderAPI.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					Log.d(TAG, "onSystemUiVisibilityChange " + visibility);
					if ( visibility == View.SYSTEM_UI_FLAG_VISIBLE )
					{
						// Each failure here, including a missing native method, is only logged, so
						// the UI callback never throws.
						try
						{
							MainActivity.this.native_viewer_onWindowFocusChanged(1);
						}
						catch (UnsatisfiedLinkError e)
						{
							Log.d(TAG, e.getMessage());
						}
						catch (Exception e)
						{
							Log.d(TAG, e.getMessage());
						}

					}
				}
			});
		}

	}

	public static MainActivity GetMainActivity()
	{
		return m_Activity;
	}

	public void onRestart()
	{
		super.onRestart();
		Log.d(TAG, "onRestart");
	}


	public void onStart()
	{
		super.onStart();
		Log.d(TAG, "onStart");
		if ( absAmazonPurchasing != null)
		{
			// Forwards the lifecycle event so the Amazon helper can track the activity's start;
			// onActivityResume below does the same for resume.
			absAmazonPurchasing.onActivityStart();
		}
	}

	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		if ( absAmazonPurchasing != null)
		{
			absAmazonPurchasing.onActivityResume();
		}

	}

	/**
	 * Notifies the native side of a window focus change
	 * @param hasFocus 1 if the window has focus, 0 otherwise
	 */
	public native void native_viewer_onWindowFocusChanged(int hasFocus);

	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");

	}
	protected void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop");
	}
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		// mChecker exists only after checkLicense has been called, so it is released here only in
		// that case.
		if (mChecker != null)
		{
			mChecker.onDestroy();
		}

	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged " + hasFocus);
		// The native side takes an int, so true becomes 1 and false becomes 0.
		int h = hasFocus ? 1 : 0;

		try
		{
			native_viewer_onWindowFocusChanged(h);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.d(TAG, "No native handlers installed for native_viewer_onWindowFocusChanged");
			Log.d(TAG, e.getMessage());
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Only logs; the result is passed to the billing base class unchanged.
		super.onActivityResult(requestCode, resultCode, data);
	}


	// Marmalade  API calls

	//FORTUMO CALLS
	//Billing API's
	public void buyFortumoConsumable(String productName, String serviceId, String appSecret, String displayString)
	{
		// Puts the four arguments into extras and starts MyFortumoActivivy with consumable set to
		// true. The payment outcome comes back later through the onFortumoPayment methods, not
		// from this call. The secret is masked in the log but passed as given in the extra.
		Log.e(TAG, "buyFortumoConsumable");
		Log.e(TAG, "productName = [" + productName + "]");
		Log.e(TAG, "serviceId = [" + serviceId + "]");
		Log.e(TAG, "appSecret = [***]");
		Log.e(TAG, "displayString = [" + displayString + "]");

		Intent intent = new Intent(this,MyFortumoActivivy.class);
		intent.putExtra("productName", productName);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("appSecret", appSecret);
		intent.putExtra("displayString", displayString);
		intent.putExtra("consumable", true);
		startActivity(intent);
	}


	public void buyFortumoNonConsumable(String productName, String serviceId, String appSecret, String displayString)
	{
		Log.e(TAG, "buyFortumoNonConsumable");
		Log.e(TAG, "productName = [" + productName + "]");
		Log.e(TAG, "serviceId = [" + serviceId + "]");
		Log.e(TAG, "appSecret = [***]");
		Log.e(TAG, "displayString = [" + displayString + "]");


		// Identical to the consumable flow except that the consumable extra is false.
		Intent intent = new Intent(this,MyFortumoActivivy.class);
		intent.putExtra("productName", productName);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("appSecret", appSecret);
		intent.putExtra("displayString", displayString);
		intent.putExtra("consumable", false);
		startActivity(intent);

	}
	public void getFortumoNonConsumablePaymentStatus(String productName, String serviceId,String appSecret)
	{
		// The answer does not come from this call; it arrives later through
		// onFortumoPaymentStatusResponse.
		MyFortumoActivivy.getNonConsumablePaymentStatus(productName, serviceId, appSecret);
	}

	public void onFortumoPaymentCanceled(String message)
	{
		Log.e(TAG, "onFortumoPaymentCanceled " + message);
		// Result codes sent to native code: success 1, failed 0, canceled -1, pending -2. The
		// message is passed through unchanged.
		fortumoPaymentResult(-1, message);
	}

	public void onFortumoPaymentSuccess(String message)
	{
		Log.e(TAG, "onFortumoPaymentSuccess " + message);
		fortumoPaymentResult(1, message);
	}

	public void onFortumoPaymentFailed(String message)
	{
		Log.e(TAG, "onFortumoPaymentFailed " + message);
		fortumoPaymentResult(0, message);
	}

	public void onFortumoPaymentPending(String message)
	{
		Log.e(TAG, "onFortumoPaymentPending " + message);
		fortumoPaymentResult(-2, message);
	}

	public void onFortumoPaymentStatusResponse(int status, String sku)
	{
		Log.e(TAG, "onFortumoPaymentStatusResponse " + sku);
		fortumoPaymentStatusResponse(status, sku);
	}

	public native static void fortumoPaymentResult(int good, String message);
	public native static void fortumoPaymentStatusResponse(int status,String sku);


	// licensing stuff
	public native void licenseResult(int allow, int applicationError);
	/**
	 * Reports to licenseResult as (allow, applicationError): allow sends (1,0), dontAllow sends
	 * (0,0) and applicationError sends (0,1). Native code must check the second value to tell a
	 * denial from an error. No callback reaches native code once the activity is finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow(int policyReason)
		{
			if (isFinishing())
			{
				// Activity is finishing, just exit
				return;
			}
			// Should allow user access.
			licenseResult(1,0);
		}

		public void dontAllow(int policyReason)
		{
			if (isFinishing())
			{
				// Activity is finishing, just exit
				return;
			}
			// Should not allow access.
			licenseResult(0,0);
		}

		public void applicationError(int errorCode)
		{
			if (isFinishing())
			{
				// Activity is finishing, just exit
				return;
			}
			licenseResult(0,1);
		}

	}


	public void checkLicense(String key)
	{
		String deviceId =
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();


		mChecker = new LicenseChecker(
				this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, this.getPackageName(), deviceId)),key);

		// Runs asynchronously; the outcome arrives through MyLicenseCheckerCallback, not as a
		// return value.
		mChecker.checkAccess(mLicenseCheckerCallback);

	}

	/**
	 * If the Amazon helper is null, the request is dropped without any result being sent to native
	 * code.
	 */
	public void RequestPayment(String sku)
	{

		Log.e(TAG, "RequestPayment " + sku);

		if ( absAmazonPurchasing != null )
		{
			absAmazonPurchasing.requestPayment(sku);
		}
	}
	/**
	 * Receives 1 with the purchased sku on success, or 0 with the error message on failure.
	 */
	public native static void amazonPaymentResult(int good, String message);


	@Override
	public void AmazonIapOnPurchaseGotten(String sku)
	{
		Log.e(TAG, "AmazonIapOnPurchaseGotten " + sku);
		amazonPaymentResult(1, sku);
	}

	@Override
	public void AmazonIapOnPurchaseError(String errorMessage)
	{
		Log.e(TAG, "AmazonIapOnPurchaseError " + errorMessage);
		amazonPaymentResult(0, errorMessage);
	}
}
