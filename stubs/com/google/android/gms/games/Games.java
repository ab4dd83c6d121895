// Stand-in for Google Play Games: the signed-in player is the local player; submitted scores and
// unlocked achievements are kept in memory; the leaderboard and achievement intents name what they
// would show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final PlayersApi Players = new PlayersApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static class Player {
        public String getDisplayName() {
            return "Local Player";
        }
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player() : null;
        }
    }

    public static class LeaderboardsApi {
        /** Best score submitted for each leaderboard id. */
        public final Map<String, Long> scores = new LinkedHashMap<>();

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (client.isConnected() && (!scores.containsKey(leaderboardId) || scores.get(leaderboardId) < score)) {
                scores.put(leaderboardId, score);
            }
        }
    }

    public static class AchievementsApi {
        /** Unlocked achievement ids, in order. */
        public final List<String> unlocked = new ArrayList<>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public synchronized void unlock(GoogleApiClient client, String achievementId) {
            if (client.isConnected() && !unlocked.contains(achievementId)) {
                unlocked.add(achievementId);
            }
        }
    }
}
