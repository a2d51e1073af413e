// Stand-in for Amazon GameCircle's achievements (not rebuilt): keeps each achievement's progress in
// memory, in the order first updated; the overlay shows nothing and is only counted.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient
{
    private final Map<String, Float> progress = new LinkedHashMap<String, Float>();
    public int overlaysShown;

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Object... userData)
    {
        progress.put(achievementId, percentComplete);
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
    }

    public AGResponseHandle<GetAchievementsResponse> getAchievements(Object... userData)
    {
        List<Achievement> list = new ArrayList<Achievement>();
        for (Map.Entry<String, Float> entry : progress.entrySet())
        {
            list.add(new Achievement(entry.getKey(), entry.getValue()));
        }
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(list));
    }

    public void showAchievementsOverlay()
    {
        overlaysShown++;
    }
}
