/*
 * Checks the GameCircle extension against Amazon's games client. One test checks which features
 * initialize asks for under each combination of its three flags, and the status each outcome
 * reports to native code. The other two check that score, leaderboard and achievement calls made
 * before initialize leave no trace, and that the same calls afterwards reach the clients and
 * native callbacks. Each test reads the native calls back from the engine log.
 */
import static org.junit.Assert.assertEquals;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.lornevo.bonvoyagehiddenobject.Engine;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCircleTest
{
    /**
     * The native callback with status 0, logged once for each successful initialize.
     */
    static final String READY = "gameCircle.native_onResponseCallback 0";

    static List<String> log()
    {
        return Engine.log("gameCircle.");
    }

    @Test
    public void initializeAsksForFeaturesAndReportsStatus()
    {
        Engine.start();
        // m from 0 to 7 covers all eight combinations of the three flags, with bit i standing for
        // the feature whose ordinal is i.
        for (int m = 0; m < 8; m++)
        {
            gameCircle gc = new gameCircle();
            gc.gameCircleInitialize((m & 1) != 0, (m & 2) != 0, (m & 4) != 0);
            EnumSet<AmazonGamesFeature> want = EnumSet.allOf(AmazonGamesFeature.class);
            for (AmazonGamesFeature f : AmazonGamesFeature.values())
            {
                // With no flag set, every feature is expected; otherwise a feature stays only if
                // its bit is set, so m = 5 keeps ordinals 0 and 2.
                if (m != 0 && (m >> f.ordinal() & 1) == 0)
                    want.remove(f);
            }
            assertEquals(want, ((AmazonGamesClient) gc.agsClient).features);
        }
        // Each status is set before a fresh initialize; the log must end with codes 1 to 4 after
        // the eight READY lines.
        for (AmazonGamesStatus s : AmazonGamesStatus.values())
        {
            AmazonGamesClient.nextStatus = s;
            new gameCircle().gameCircleInitialize(true, true, true);
        }
        String r = "gameCircle.native_onResponseCallback ";
        assertEquals(Arrays.asList(READY, READY, READY, READY, READY, READY, READY, READY,
                r + 1, r + 2, r + 3, r + 4), log());
    }

    @Test
    public void scoreAndLeaderboardsOnlyOnceInitialized()
    {
        Engine.start();
        gameCircle gc = new gameCircle();
        // Before initialize, neither the score nor the overlay may log anything or reach the
        // client.
        gc.gameCircleSendScore("lb", 5, "a");
        gc.gameCircleShowLeaderboardsOverlay();
        gc.gameCircleInitialize(false, true, false);
        gc.gameCircleSendScore("lb", 42, "b");
        gc.gameCircleShowLeaderboardsOverlay();
        assertEquals(Arrays.asList(READY, "gameCircle.native_onSendScoreCallback 0"), log());
        // Only the score sent after initialize, 42, is recorded under "lb".
        assertEquals(42L, (long) gc.lbClient.scores.get("lb"));
        assertEquals(1, gc.lbClient.overlaysShown);
    }

    @Test
    public void achievementsOnlyOnceInitialized()
    {
        Engine.start();
        gameCircle gc = new gameCircle();
        // These three calls come before initialize and are expected to be ignored.
        gc.gameCircleSendAchievementUpdate("a0", 1);
        gc.gameCircleGetAchievements();
        gc.gameCircleShowAchievementsOverlay();
        gc.gameCircleInitialize(true, false, false);
        gc.gameCircleSendAchievementUpdate("a1", 50);
        // A fractional progress is logged as 12.5 and a whole one as 50.
        gc.gameCircleSendAchievementUpdate("a2", 12.5f);
        gc.gameCircleGetAchievements();
        gc.gameCircleShowAchievementsOverlay();
        String sent = "gameCircle.native_onSendAchievmentsCallback 0";
        // One send callback for each update, then the get callback, then one line for each
        // achievement in the order sent.
        assertEquals(Arrays.asList(READY, sent, sent, "gameCircle.native_onGetAchievmentsCallback 0",
                "gameCircle.native_onGetAchievmentCallback a1 50",
                "gameCircle.native_onGetAchievmentCallback a2 12.5"), log());
        assertEquals(1, gc.acClient.overlaysShown);
    }
}
