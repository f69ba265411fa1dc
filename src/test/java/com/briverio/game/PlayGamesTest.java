/*
 * Drives the Play Games commands through the harness's send, in the way the engine would issue
 * them. It then checks what reaches the Games stub's static collections, the activities started on
 * the game and the engine entries recorded. GameHelper.signingIn decides whether a sign-in
 * succeeds. Games' collections are static and shared by every test, so each test clears the set it
 * inspects first or removes the map entries it asserts on.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PlayGamesTest extends GameHarness
{
  @Test
  public void signInFailsUnlessAPlayerIsNamedThenSucceeds() throws Exception
  {
    startGame();
    // The test relies on GameHelper.signingIn being null at this point, which makes a sign-in
    // through the stub fail. The checks below expect the renderer not to be left suspended and
    // authentication to read 0.
    send(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
    assertFalse(GameRenderer.mSuspendRun);
    assertEquals(0, send(NDKJavaLink.CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));

    // not connected: showing achievements starts a sign-in instead
    GameHelper.signingIn = new Player("p-1", "Anna");
    // The player is named only after the failed login, so this command's sign-in is the one that
    // succeeds.
    send(NDKJavaLink.CMD_GP_SHOW_ACHIEVEMENTS, null, 0, 0);
    // No screen starts, because while the client was not connected the command signed in instead
    // of opening achievements.
    assertNull(shadowOf(game).getNextStartedActivity());
    // The engine entries come in order: false from the failed login above, then true from the
    // sign-in this command started.
    assertEquals(Arrays.asList("GoogleAuthStopped(false)", "GoogleAuthStopped(true)"), engine("GoogleAuth"));
    assertFalse(GameRenderer.mSuspendRun);
    assertEquals(1, send(NDKJavaLink.CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));
  }

  @Test
  public void signedInPlayerReachesScreensAchievementsScoresAndEngine() throws Exception
  {
    startGame();
    GameHelper.signingIn = new Player("p-1", "Anna");
    // The player is named before the login, so every command below runs against a connected
    // client.
    send(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);

    send(NDKJavaLink.CMD_GP_SHOW_LEADERBOARDS, null, 0, 0);
    assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(game).getNextStartedActivity().getAction());
    send(NDKJavaLink.CMD_GP_SHOW_ACHIEVEMENTS, null, 0, 0);
    assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());

    // The unlocked set is static and may still hold ids from another test, so it is cleared before
    // comparing.
    Games.Achievements.unlocked.clear();
    // The third argument picks the id by index, so 1 gives achievement_1. The by-name variant
    // below passes the id itself as the string.
    send(NDKJavaLink.CMD_GP_UNLOCK_ACHIEVEMENT, null, 1, 0);
    send(NDKJavaLink.CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME, "by_name", 0, 0);
    assertEquals(new java.util.HashSet<>(Arrays.asList("achievement_1", "by_name")), Games.Achievements.unlocked);
    // Index 0 gives achievement_0, and the fourth argument is the step count. The stub sums the
    // two calls: 3 + 2 = 5.
    send(NDKJavaLink.CMD_GP_INCREMENT_ACHIEVEMENT, null, 0, 3);
    send(NDKJavaLink.CMD_GP_INCREMENT_ACHIEVEMENT, null, 0, 2);
    // remove both reads the total and drops the entry, so later tests start from none.
    assertEquals(5, (int) Games.Achievements.steps.remove("achievement_0"));

    // The by-index variant takes the score in the fourth argument (1200 on leaderboard_1). The
    // by-name variant below takes it in the third (900 on weekly).
    send(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD, null, 1, 1200);
    send(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "weekly", 900, 0);
    assertEquals(1200L, (long) Games.Leaderboards.scores.remove("leaderboard_1"));
    assertEquals(900L, (long) Games.Leaderboards.scores.remove("weekly"));

    send(NDKJavaLink.CMD_GET_PLAYER_ID, null, 0, 0);
    send(NDKJavaLink.CMD_GET_PLAYER_ALIAS, null, 0, 0);
    assertEquals(Collections.singletonList("SendPlayerID(p-1)"), engine("SendPlayerID"));
    assertEquals(Collections.singletonList("SendPlayerAlias(Anna)"), engine("SendPlayerAlias"));
  }

  @Test
  public void signedOutCommandsRecordNothing() throws Exception
  {
    startGame();
    Games.Achievements.unlocked.clear();
    // No login is sent in this test, so both commands are expected to reach neither the Games stub
    // nor the activity stack.
    send(NDKJavaLink.CMD_GP_UNLOCK_ACHIEVEMENT, null, 0, 0);
    send(NDKJavaLink.CMD_GP_SHOW_LEADERBOARDS, null, 0, 0);
    assertTrue(Games.Achievements.unlocked.isEmpty());
    assertNull(shadowOf(game).getNextStartedActivity());
  }
}
