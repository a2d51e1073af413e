// Stand-in for Amazon GameCircle (not rebuilt): an achievement and its progress.
package com.amazon.ags.api.achievements;

public class Achievement
{
    private final String id;
    private final float progress;

    Achievement(String id, float progress)
    {
        this.id = id;
        this.progress = progress;
    }

    public String getId()
    {
        return id;
    }

    public float getProgress()
    {
        return progress;
    }
}
