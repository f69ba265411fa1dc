/*
 * Checks the game screen end to end on Robolectric. The tests cover the engine's start-up calls on
 * the first frame, the per-frame calls and texture reload, and the wait on the expansion mount.
 * They also cover touch and key delivery, soft-keyboard text, screen commands with restart, and
 * the engine's exit request. The assertions read the ordered engine log from GameHarness, so they
 * depend on the exact order of calls.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.briverio.game.natives.Utils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class GameScreenTest extends GameHarness
{
  @Test
  public void firstFrameInitsTheEngineInLandscapeThenFramesRun() throws Exception
  {
    startGame();
    String ext = Environment.getExternalStorageDirectory().getPath();
    // no expansion file is mounted, so the engine gets no app folder
    assertEquals(Arrays.asList("Register()", "InitAll()",
        "SetDocDir(" + ext + "/ExampleStudio/com.atypicalgames.chernobyl.save/)",
        "SetDeviceLanguage(en)", "SetApkPath(" + GameActivity.apkFilePath + ")",
        "SetDeviceInfo(" + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT + ")",
        "Init(1024, 600, 0, false)"), engine());
    // The save folder is created on disk when missing, not only passed to the engine.
    assertTrue(new File(ext, "ExampleStudio/com.atypicalgames.chernobyl.save").isDirectory());

    frame();
    // The first seven entries are start-up; each later frame adds these four calls in this order.
    assertEquals(Arrays.asList("AllowChangeOrientation()", "Update()", "Render()", "ForceQuit()"), engine().subList(7, 11));

    // a new surface reloads the textures before the next frames
    game.gameView.mRenderer.onSurfaceCreated(null, null);
    frame();
    // Index 11 is the first call of the frame after the new surface, so the reload comes before
    // AllowChangeOrientation.
    assertEquals("ReloadTextures()", engine().get(11));

    // an old save folder is kept
    new File(ext, "Android/com.atypicalgames.chernobyl.save").mkdirs();
    startGame();
    // get(1) is the SetDocDir from the second startGame, which now points at that folder.
    assertEquals("SetDocDir(" + ext + "/Android/com.atypicalgames.chernobyl.save/)", engine("SetDocDir").get(1));
  }

  @Test
  public void nothingStartsWhileTheExpansionFileIsMounting() throws Exception
  {
    File obb = new File(Environment.getExternalStorageDirectory(), "main.1.obb");
    obb.createNewFile();
    GameActivity.setObbPath(obb.getPath());
    // The mount is never reported here, so the observer stays waiting.
    game = org.robolectric.Robolectric.buildActivity(GameActivity.class).setup().get();
    assertFalse(game.IsOpenGLInitialized());
    frame();
    // A frame drawn before the mount ends must not register or initialise the engine.
    assertTrue(engine().isEmpty());
  }

  @Test
  public void touchesAndKeysReachTheEngineOnTheNextFrame() throws Exception
  {
    startGame();
    long now = SystemClock.uptimeMillis();
    game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
    game.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
    // The view only queues events; they reach the engine during the renderer's next frame.
    assertFalse(engine().contains("AddTouchEvent(12, 34, 0, 0)"));
    frame();
    // The arguments are x, y, the masked action (0 is ACTION_DOWN) and the pointer id.
    assertTrue(engine().contains("AddTouchEvent(12, 34, 0, 0)"));
    assertTrue(engine().contains("AddKeyEvent(" + KeyEvent.KEYCODE_BUTTON_A + ", 0)"));
  }

  @Test
  public void typedTextIsReadBackAndClearedByTheEngine() throws Exception
  {
    startGame();
    controller.windowFocusChanged(true);
    send(NDKJavaLink.CMD_SHOW_KEYBOARD, null, 0, 0);
    assertEquals(1, send(NDKJavaLink.CMD_GET_KBD_STATUS, null, 0, 0));

    InputConnection input = game.gameView.onCreateInputConnection(new EditorInfo());
    input.commitText("ok", 1);
    input.commitText("!", 1);
    // The looper is idled so both commits are applied before the delete.
    shadowOf(game.getMainLooper()).idle();
    input.deleteSurroundingText(1, 0);
    // "ok" plus "!" makes three characters. Deleting one before the cursor leaves "ok", with
    // length 2 and 'k' at index 1.
    assertEquals(2, send(NDKJavaLink.CMD_GET_KBD_OUTPUT_LENGTH, null, 0, 0));
    assertEquals('k', send(NDKJavaLink.CMD_GET_KBD_OUTPUT_CHAR, null, 1, 0));

    send(NDKJavaLink.CMD_CLEAR_KBD_OUTPUT, null, 0, 0);
    assertEquals(0, send(NDKJavaLink.CMD_GET_KBD_OUTPUT_LENGTH, null, 0, 0));
    send(NDKJavaLink.CMD_HIDE_KEYBOARD, null, 0, 0);
    assertEquals(0, send(NDKJavaLink.CMD_GET_KBD_STATUS, null, 0, 0));

    // the player closes the keyboard with back
    send(NDKJavaLink.CMD_SHOW_KEYBOARD, null, 0, 0);
    // A back release seen before the input method clears the visible flag and tells the engine to
    // hide its keyboard.
    game.gameView.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(0, send(NDKJavaLink.CMD_GET_KBD_STATUS, null, 0, 0));
    assertEquals(Arrays.asList("HideRevoKbd()"), engine("HideRevoKbd"));
  }

  @Test
  public void screenCommandsRotateKeepOnOpenAndRestart() throws Exception
  {
    startGame();
    send(NDKJavaLink.CMD_DISABLE_SCREEN_ROTATION, null, 0, 0);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());
    send(NDKJavaLink.CMD_ENABLE_SCREEN_ROTATION, null, 0, 0);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

    // An i0 of 1 turns keep-screen-on on for the view.
    send(NDKJavaLink.CMD_SET_KEEPSCREENON, null, 1, 0);
    assertTrue(game.gameView.getKeepScreenOn());

    send(NDKJavaLink.CMD_OPENLINK, "https://example.org/", 0, 0);
    Intent link = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("https://example.org/", link.getDataString());

    send(NDKJavaLink.CMD_RESTART, null, 0, 0);
    assertTrue(game.isFinishing());
    // StartupActivity is started only in onDestroy, so the lifecycle is driven through to destroy
    // before the check.
    controller.pause().stop().destroy();
    assertEquals(null, GameActivity.selfreference);
    assertEquals(StartupActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void engineExitEndsTheGameScreen() throws Exception
  {
    startGame();
    // The exit request is taken up on the next frame. The log then holds the calls quitApp makes,
    // and the activity is finishing.
    Utils.Exit(true);
    frame();
    Utils.Exit(false);
    assertTrue(engine().containsAll(Arrays.asList("StopFMod()", "DestroyAll()")));
    assertTrue(game.isFinishing());
  }
}
