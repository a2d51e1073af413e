// Stand-in for the Marmalade engine's LoaderAPI (the host's Java side; not rebuilt).
package com.cytelor.marmalade;

import android.widget.FrameLayout;

public class LoaderAPI
{
    public static LoaderActivity getActivity()
    {
        return LoaderActivity.m_Activity;
    }

    public static FrameLayout getFrameLayout()
    {
        return LoaderActivity.m_Activity.m_FrameLayout;
    }
}
