/*
 * Boots the launcher under Robolectric and follows each started activity until it reaches
 * GameActivity. It then plays the OBB mount and the GL thread's callbacks by hand. Before
 * launching, it grants storage permission and creates a main OBB file of the size StartupActivity
 * expects. Each screen is built from the intent the one before it started.
 */
package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.RandomAccessFile;

/**
 * The start (mvn -q test -Dtest=StartGame): the launcher on a phone already set up, followed
 * screen by screen to the game, with the device's and the GL thread's parts played here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception
  {
    // Routes Android log output to the console, so each screen's logging shows beside the printed
    // screen names.
    ShadowLog.stream = System.out;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    // The name follows main.<version>.<package>.obb with version 1, in the form the Helpers stub
    // builds.
    java.io.File obb = new java.io.File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
    obb.getParentFile().mkdirs();
    try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
    {
      // Only the length is set, to match StartupActivity.OBBMainFileSize.
      file.setLength(StartupActivity.OBBMainFileSize);
    }

    Activity screen = Robolectric.buildActivity(StartupActivity.class).setup().get();
    System.out.println("screen: " + screen.getClass().getSimpleName());
    Intent next;
    // The loop ends at GameActivity or at a screen that starts nothing. In the second case the
    // cast below throws ClassCastException.
    while (!(screen instanceof GameActivity) && (next = shadowOf(screen).getNextStartedActivity()) != null)
    {
      // This needs an explicit intent: an intent without a component would throw a
      // NullPointerException here.
      Class<?> type = Class.forName(next.getComponent().getClassName());
      screen = Robolectric.buildActivity((Class<? extends Activity>) type, next).setup().get();
      System.out.println("screen: " + screen.getClass().getSimpleName());
    }

    GameActivity game = (GameActivity) screen;
    // The test reports the mount of the game's OBB path itself.
    game.obbObserver.onObbStateChange(GameActivity.getObbPath(), OnObbStateChangeListener.MOUNTED);
    // Surface creation and a 1920x1080 size come before the frames, as the GL thread would deliver
    // them.
    game.gameView.mRenderer.onSurfaceCreated(null, null);
    game.gameView.mRenderer.onSurfaceChanged(null, 1920, 1080);
    for (int frame = 0; frame < 3; frame++)
      game.gameView.mRenderer.onDrawFrame(null);
  }
}
