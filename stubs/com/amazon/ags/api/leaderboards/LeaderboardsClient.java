// Stand-in for Amazon GameCircle's leaderboards (not rebuilt): keeps the last score sent to each
// leaderboard in memory; the overlay shows nothing and is only counted.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    public final Map<String, Long> scores = new HashMap<String, Long>();
    public int overlaysShown;

    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object... userData)
    {
        scores.put(leaderboardId, score);
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
    }

    public void showLeaderboardsOverlay()
    {
        overlaysShown++;
    }
}
