package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games (a sign-in service, not served): it keeps the unlocks, increments and
 * scores it is given, and its screens are plain intents.
 */
public final class Games
{
    public static final class Leaderboards
    {
        public static final Map<String, Long> scores = new HashMap<String, Long>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            // The stub keeps only the last score per id, in memory. Play Games keeps the player's
            // best.
            scores.put(leaderboardId, score);
        }
    }

    public static final class Achievements
    {
        public static final Set<String> unlocked = new HashSet<String>();
        public static final Map<String, Integer> steps = new HashMap<String, Integer>();

        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id)
        {
            unlocked.add(id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps)
        {
            // Steps add up without limit, whereas Play Games caps them at the achievement's total.
            steps.merge(id, numSteps, Integer::sum);
        }
    }

    public static final class Players
    {
        public static Player getCurrentPlayer(GoogleApiClient client)
        {
            return client.player;
        }
    }
}
