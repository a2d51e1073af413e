// Stand-in for the Amazon Mobile Ads banner view (an ad service; not rebuilt): loadAd answers on the
// main looper through the listener, loaded as a plain placeholder banner (one solid colour with the
// word "Ad") once AdRegistration has an app key, failed before that; destroy clears the banner and
// drops a pending load, and leaves the view where it is.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView
{
    public enum AdSize
    {
        AD_SIZE_300x50
    }

    private AdListener listener;
    private boolean loading;
    private boolean destroyed;

    public AdLayout(Context context, AdSize size)
    {
        super(context);
    }

    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    public boolean isAdLoading()
    {
        return loading;
    }

    public boolean loadAd(AdTargetingOptions options)
    {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                loading = false;
                if (destroyed)
                {
                    return;
                }
                if (AdRegistration.appKey == null)
                {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key set"));
                    return;
                }
                setText("Ad");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(0x23, 0x2F, 0x3E));
                setGravity(Gravity.CENTER);
                listener.onAdLoaded(AdLayout.this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy()
    {
        destroyed = true;
        setText(null);
        setBackground(null);
    }
}
