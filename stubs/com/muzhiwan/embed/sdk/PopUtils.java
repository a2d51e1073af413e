// Stand-in for the Muzhiwan app store SDK's pop-up: a small plain view with a word on it, added to
// the activity's window on show and taken away on hide, never two at once.
package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PopUtils
{
    public static final String POPUP_TAG = "muzhiwan_popup";

    public static void showWindow(Activity activity)
    {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewWithTag(POPUP_TAG) != null)
        {
            return;
        }
        TextView popup = new TextView(activity);
        popup.setTag(POPUP_TAG);
        popup.setText("Store");
        popup.setTextColor(Color.WHITE);
        popup.setBackgroundColor(Color.rgb(0xE6, 0x5C, 0x00));
        popup.setGravity(Gravity.CENTER);
        decor.addView(popup, new FrameLayout.LayoutParams(160, 64, Gravity.BOTTOM | Gravity.END));
    }

    public static void hideWindow(Activity activity)
    {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(decor.findViewWithTag(POPUP_TAG));
    }
}
