package com.lornevo.bonvoyagehiddenobject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the engine would: Main created, started, resumed, focused, then paused. */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume();
        main.get().onWindowFocusChanged(true);
        main.pause();
    }
}
