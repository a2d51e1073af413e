// Stand-in for the Amazon Mobile Ads registration (an ad service; not rebuilt): keeps the app key that
// banners need to load, and the logging and testing switches.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration
{
    static String appKey;
    public static boolean logging;
    public static boolean testing;

    public static void setAppKey(Context context, String key)
    {
        appKey = key;
    }

    public static void enableLogging(Context context, boolean enable)
    {
        logging = enable;
    }

    public static void enableTesting(Context context, boolean enable)
    {
        testing = enable;
    }
}
