/*
 * Shows Amazon banner ads inside the app's frame layout. s3eAmazonAds_Initialize registers the app
 * key. s3eAmazonAds_LoadAd replaces any current ad view with a new 300x50 AdLayout placed at the
 * top of the screen and starts a load, and s3eAmazonAds_HideAd destroys the view and removes it
 * from the layout. Listener events are only logged.
 */
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.cytelor.marmalade.LoaderAPI;

class s3eAmazonAds implements AdListener
{
	 /**
	  * Holds the most recently created ad view, or null before the first load; s3eAmazonAds_HideAd
	  * does not clear it.
	  */
	 private AdLayout adView;
	 
	 private static final String LOG_TAG="s3eAmazonAds";
	 private String             mAppKey;   

	 //=========================================================
	 
	 public int s3eAmazonAds_Initialize ( String appKey)
		{
		 	Log.d(LOG_TAG, "s3eAmazonAds_Initialize");
		 	adView = null;
		 	
		    try
		    {
		        AdRegistration.setAppKey(LoaderAPI.getActivity(), appKey);
		    }
		    catch(Exception e)
		    {
		        Log.e(LOG_TAG, "Exception thrown: " + e.toString());
		    }
		    // Returns 0 whether or not setAppKey threw, so a registration failure shows up only in
		    // the log.
		    return 0;
		}
	 public void s3eAmazonAds_EnableLogging (boolean enable)
		{
		 	Log.d(LOG_TAG, "s3eAmazonAds_EnableLogging ["+enable+"]");
		 	AdRegistration.enableLogging(LoaderAPI.getActivity(), enable);
		 	
		}
	 public void s3eAmazonAds_EnableTesting (boolean enable)
		{
		 	Log.d(LOG_TAG, "s3eAmazonAds_EnableTesting ["+enable+"]");
		 	AdRegistration.enableTesting(LoaderAPI.getActivity(), enable);
		}
	 public int s3eAmazonAds_LoadAd ()
		{
			Log.d(LOG_TAG, "s3eAmazonAds_LoadAd");
			
	    	// Create an ad.
	    	if (adView != null)
	    	{
	    		// The previous view is destroyed and taken off the frame layout before the field is
	    		// overwritten, because after that nothing here holds a reference to it.
	    		adView.destroy();
	    		LoaderAPI.getFrameLayout().removeView(adView);
	    	}
	    	
	        adView = new AdLayout(LoaderAPI.getActivity(), AdLayout.AdSize.AD_SIZE_300x50);
	        adView.setListener(this);
	        
	        LoaderAPI.getFrameLayout().addView(adView);
	    	
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	LoaderAPI.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
  
	    	// The view spans the full screen width and one sixth of its height, centred at the
	    	// top. For example, a 1080x1920 display gives a 1080x320 slot, while the requested ad
	    	// size stays 300x50.
	    	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    	
	    	param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	    	param.width = metrics.widthPixels;
	    	param.height = metrics.heightPixels / 6;
	    	adView.setLayoutParams(param);
	    	
	    	Log.d(LOG_TAG, Integer.toString(adView.getWidth()) + " " + Integer.toString(adView.getHeight()));
	    	
	        // A load starts only when the view reports none in progress, and the targeting options
	        // keep their defaults.
	        if(!adView.isAdLoading())
	        {
	        	AdTargetingOptions adOptions = new AdTargetingOptions();
		        adView.loadAd(adOptions);
	        }
			return 0;
		}
	 public int s3eAmazonAds_HideAd()
		{
			Log.d(LOG_TAG, "s3eAmazonAds_HideAd");
			// Stop the ad from refreshing.
			if (adView != null)
			{
				// Afterwards adView still refers to the destroyed view, so the next load destroys
				// and removes it again before creating a new one.
				adView.destroy();
				LoaderAPI.getFrameLayout().removeView(adView);
			}
			
			return 0;
		}
	//=============== AMAZON EVENTS ============================
	@Override
	public void onAdCollapsed(AdLayout adlayout) {
	
		Log.d(LOG_TAG, "Ad collapsed.");
		
	}

	@Override
	public void onAdFailedToLoad(AdLayout adlayout, AdError adError) {
		// Failures are logged with their code and message only; native code is not told that no ad
		// appeared.
		Log.w(LOG_TAG, "Ad failed to load. Code: " + adError.getCode()
				+ ", Message: " + adError.getMessage());
		
	}
	
	@Override
	public void onAdLoaded(AdLayout adlayout, AdProperties adProperties) {
		Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");
		
	}
	
	@Override
	public void onAdExpanded(AdLayout adlayout) {
		
		Log.d(LOG_TAG, "Ad expanded.");
		
	}
}
