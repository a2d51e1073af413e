/*
 * Drives the Amazon ads extension: it initializes with a key, turns on logging and test mode,
 * loads twice, and checks that only one banner is placed. That banner must sit at the top, span
 * the screen width and be one sixth of the screen tall. Hiding removes it; a load with a null key
 * then fails, and the log records each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.cytelor.marmalade.LoaderAPI;
import com.lornevo.bonvoyagehiddenobject.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdsTest
{
    @Test
    public void bannerLoadsAcrossTheTopAndHides()
    {
        Engine.start();
        FrameLayout frame = LoaderAPI.getFrameLayout();
        s3eAmazonAds ads = new s3eAmazonAds();
        ads.s3eAmazonAds_Initialize("key");
        ads.s3eAmazonAds_EnableLogging(true);
        ads.s3eAmazonAds_EnableTesting(true);
        ads.s3eAmazonAds_LoadAd();
        // The second load must not add another view; the frame is checked for exactly one child.
        ads.s3eAmazonAds_LoadAd();
        // Runs the work that loading posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(AdRegistration.logging && AdRegistration.testing);
        assertEquals(1, frame.getChildCount());
        AdLayout ad = (AdLayout) frame.getChildAt(0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ad.getLayoutParams();
        DisplayMetrics m = new DisplayMetrics();
        LoaderAPI.getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, p.gravity);
        assertEquals(m.widthPixels, p.width);
        // Integer division, so an 800-pixel-tall display gives a 133-pixel banner.
        assertEquals(m.heightPixels / 6, p.height);
        ads.s3eAmazonAds_HideAd();
        assertEquals(0, frame.getChildCount());
        // A load with no key is expected to fail with REQUEST_ERROR rather than add a view.
        ads.s3eAmazonAds_Initialize(null);
        ads.s3eAmazonAds_LoadAd();
        ShadowLooper.idleMainLooper();
        String log = "";
        // Collects every message logged under the extension's tag into one string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eAmazonAds"))
        {
            log += item.msg + "\n";
        }
        assertTrue(log.contains("IMAGE_BANNER Ad loaded successfully."));
        assertTrue(log.contains("s3eAmazonAds_HideAd"));
        assertTrue(log.contains("Ad failed to load. Code: REQUEST_ERROR, Message: no app key set"));
    }
}
