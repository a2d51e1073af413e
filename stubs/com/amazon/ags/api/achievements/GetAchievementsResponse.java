// Stand-in for Amazon GameCircle (not rebuilt): the outcome of getAchievements.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetAchievementsResponse extends RequestResponse
{
    private final List<Achievement> achievements;

    GetAchievementsResponse(List<Achievement> achievements)
    {
        this.achievements = achievements;
    }

    public List<Achievement> getAchievementsList()
    {
        return achievements;
    }
}
