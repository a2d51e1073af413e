// Stand-in for Google Play's licensing library (a licence service; not rebuilt): its checker
// always refuses. It answers dontAllow later on the main thread, unless destroyed first.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker
{
    private static final int NOT_LICENSED = 0x0231;

    private final Handler handler;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
    {
        handler = new Handler(context.getMainLooper());
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
    }
}
