package com.lornevo.bonvoyagehiddenobject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The host's part in tests: starts Main as the engine does, and reads the engine stand-in's log. */
public class Engine
{
    public static Main start()
    {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The lines that the engine's native side logged, in order. */
    public static List<String> log()
    {
        return log("");
    }

    /** The engine's lines that start with the prefix, in order. */
    public static List<String> log(String prefix)
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Marmalade"))
        {
            if (item.msg.startsWith(prefix))
            {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
