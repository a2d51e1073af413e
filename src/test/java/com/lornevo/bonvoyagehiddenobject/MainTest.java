/*
 * Robolectric tests that take Main through its full setup lifecycle and check what it hands to the
 * engine side. They cover the activity it registers, the focus changes it writes to the
 * "Marmalade" log, and a tagged pop-up view it keeps on the decor view. Each test builds its own
 * Main, so what one test does to the activity does not carry into the next.
 */
package com.lornevo.bonvoyagehiddenobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.cytelor.marmalade.LoaderAPI;
import com.muzhiwan.embed.sdk.PopUtils;
import com.solvito.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void startSetsTheActivities()
    {
        Main main = Engine.start();
        // Both lookups must return the very instance that setup created, not merely some Main.
        assertSame(main, MainActivity.GetMainActivity());
        assertSame(main, LoaderAPI.getActivity());
    }

    @Test
    public void windowFocusReachesTheEngine()
    {
        // Engine.log() is called with an empty prefix, so every line logged under the engine tag
        // since setup must match; any extra line from setup would fail the test.
        Main main = Engine.start();
        main.onWindowFocusChanged(true);
        main.onWindowFocusChanged(false);
        View decor = main.getWindow().getDecorView();
        // The two visibility dispatches together must add exactly one more report of 1, so the
        // expected list has three lines, not four.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertEquals(Arrays.asList("MainActivity.native_viewer_onWindowFocusChanged 1",
                "MainActivity.native_viewer_onWindowFocusChanged 0",
                "MainActivity.native_viewer_onWindowFocusChanged 1"), Engine.log());
    }

    @Test
    public void popUpShowsOnlyWhileResumed()
    {
        // Keeps the controller rather than using Engine.start, because the test needs to drive
        // pause and resume itself.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // Exactly one tagged child after setup, none while paused, and again one after resume, so
        // resuming must re-add the pop-up without leaving a duplicate.
        assertEquals(1, popUps(decor));
        controller.pause();
        assertEquals(0, popUps(decor));
        controller.resume();
        assertEquals(1, popUps(decor));
    }

    /**
     * Counts only direct children of the decor view; a tagged view nested deeper would not be
     * counted.
     */
    private static int popUps(ViewGroup decor)
    {
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++)
        {
            // Calls equals on POPUP_TAG, so a child with a null tag simply counts as zero.
            count += PopUtils.POPUP_TAG.equals(decor.getChildAt(i).getTag()) ? 1 : 0;
        }
        return count;
    }
}
