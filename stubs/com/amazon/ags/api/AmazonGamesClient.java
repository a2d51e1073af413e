// Stand-in for Amazon GameCircle (a sign-in and game service; not rebuilt): initialize answers at once,
// ready with a client that keeps the features asked for, scores and achievement progress in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames
{
    /** Used only by tests: the not-ready status that the next initialize answers instead of ready. */
    public static AmazonGamesStatus nextStatus;

    public final EnumSet<AmazonGamesFeature> features;
    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final AchievementsClient achievements = new AchievementsClient();

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features)
    {
        this.features = features;
    }

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
    {
        AmazonGamesStatus status = nextStatus;
        nextStatus = null;
        if (status == null)
        {
            callback.onServiceReady(new AmazonGamesClient(features));
        }
        else
        {
            callback.onServiceNotReady(status);
        }
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        return leaderboards;
    }

    public AchievementsClient getAchievementsClient()
    {
        return achievements;
    }
}
