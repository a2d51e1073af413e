// Stand-in for Amazon GameCircle's games service (not rebuilt): the clients of its features.
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

public interface AmazonGames
{
    LeaderboardsClient getLeaderboardsClient();

    AchievementsClient getAchievementsClient();
}
