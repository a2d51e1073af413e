// Stand-in for the Marmalade engine's Java activity (the host that loads this code; not rebuilt).
// It loads the engine's native stand-in (stubs/jni/marmalade.c) and gives the engine's frame layout.
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity
{
    static
    {
        System.loadLibrary("marmalade");
    }

    public static LoaderActivity m_Activity;
    FrameLayout m_FrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_FrameLayout = new FrameLayout(this);
        setContentView(m_FrameLayout);
    }
}
