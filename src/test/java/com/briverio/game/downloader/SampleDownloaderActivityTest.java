/*
 * Serves generated bytes over a local HTTP server and checks that the downloader screen fetches
 * the main OBB into the package's obb folder and then starts StartupActivity. With a patch file
 * also required, the server has no body for it. The screen is then expected to show an HTTP 404
 * status with its retry button visible, and to start nothing.
 */
package com.briverio.game.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.briverio.game.GameHarness;
import com.briverio.game.LaunchTest;
import com.briverio.game.StartupActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class SampleDownloaderActivityTest extends GameHarness
{
  @Test
  public void downloaderFetchesTheMissingFileThenShowsAFailure() throws Exception
  {
    byte[] body = new byte[200000];
    // Seed 1 gives the same 200000 bytes on every run, and the saved file is compared with them
    // byte for byte.
    new Random(1).nextBytes(body);
    // Only the main OBB path gets a body. Every other path maps to null.
    HttpServer server = serve(path -> path.equals("/obb/main.1." + LaunchTest.PKG + ".obb") ? body : null);
    try
    {
      File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + LaunchTest.PKG);
      obbDir.mkdirs();
      SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
      // The loop polls at most 100 times of about 50 ms each, roughly 5 seconds, until a screen is
      // started.
      for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++)
        idleAWhile();
      assertEquals(StartupActivity.class.getName(), LaunchTest.started(screen));
      assertArrayEquals(body, Files.readAllBytes(new File(obbDir, "main.1." + LaunchTest.PKG + ".obb").toPath()));

      // This static flag makes the downloader want a patch file too, which the server cannot
      // supply.
      StartupActivity.OBBHasPatch = true;
      screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
      for (int i = 0; i < 100 && screen.retryBtn.getVisibility() != View.VISIBLE; i++)
        idleAWhile();
      assertTrue(screen.statusText.getText().toString().contains("HTTP 404"));
      assertNull(LaunchTest.started(screen));
    }
    finally
    {
      // The server is stopped in finally, so its port is freed even when an assertion fails.
      server.stop(0);
    }
  }

  /**
   * The sleep gives the download thread time to progress, and idle then runs whatever it posted to
   * the main looper.
   */
  static void idleAWhile() throws InterruptedException
  {
    Thread.sleep(50);
    shadowOf(Looper.getMainLooper()).idle();
  }

}
