/*
 * Serves as the base for the Robolectric tests. startGame builds GameActivity with an empty main
 * expansion file and reports that file mounted, so IsOpenGLInitialized turns true. It then creates
 * and sizes the GL surface by hand and draws one frame, which is when the engine starts. The
 * helpers send commands as the engine would, read the engine's calls back from the "engine" log
 * tag, and answer HTTP locally. resetStatics restores each static the tests touch, so one test's
 * state does not leak into the next.
 */
package com.briverio.game;

import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;

import com.android.billingclient.api.BillingClient;
import com.google.example.games.basegameutils.GameHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Runs the game screen as the device would: the expansion file mounted, the GL thread's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness
{
  protected ActivityController<GameActivity> controller;
  protected GameActivity game;

  protected GameActivity startGame() throws Exception
  {
    // Only the path matters, because the mount is reported by hand below, so an empty file is
    // enough.
    File obb = new File(Environment.getExternalStorageDirectory(), "main.1.com.atypicalgames.chernobyl.obb");
    obb.createNewFile();
    GameActivity.setObbPath(obb.getPath());
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    game = controller.get();
    // Without this call the observer stays waiting and the renderer starts nothing, as
    // nothingStartsWhileTheExpansionFileIsMounting shows.
    game.obbObserver.onObbStateChange(obb.getPath(), OnObbStateChangeListener.MOUNTED);
    game.gameView.mRenderer.onSurfaceCreated(null, null);
    // The surface is 562 x 1024, yet GameScreenTest expects the engine to receive Init(1024, 600,
    // 0, false), in landscape order.
    game.gameView.mRenderer.onSurfaceChanged(null, 562, 1024);
    frame();
    return game;
  }

  protected void frame()
  {
    game.gameView.mRenderer.onDrawFrame(null);
  }

  protected static int send(int command, String s, int i0, int i1)
  {
    // Only the string and the first two ints vary; every other argument is null or 0.
    return NDKJavaLink.SendCommand(command, s, null, null, i0, i1, 0, 0, 0, 0);
  }

  /** What the engine stand-in was handed, in order. */
  protected static List<String> engine()
  {
    return ShadowLog.getLogsForTag("engine").stream().map(l -> l.msg).collect(Collectors.toList());
  }

  /** The engine's lines that start with prefix. */
  protected static List<String> engine(String prefix)
  {
    return engine().stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
  }

  /** A local server at the settings' address: each path answered with answers' bytes, or 404 for null. */
  protected static HttpServer serve(Function<String, byte[]> answers) throws IOException
  {
    // Uses a fixed port, so callers stop the server in a finally block to free it for the next
    // test.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
    server.createContext("/", exchange -> {
      byte[] body = answers.apply(exchange.getRequestURI().getPath());
      // A length of -1 sends the 404 with no body; for a 200, the exact length is declared before
      // the body is written.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null)
        exchange.getResponseBody().write(body);
      // Closing the exchange ends the response, so the client's read loop reaches end of stream.
      exchange.close();
    });
    server.start();
    return server;
  }

  @After
  public void resetStatics()
  {
    GameActivity.selfreference = null;
    GameActivity.setObbPath(null);
    GameActivity.setObbPatchPath(null);
    GameActivity.mKeyboardVisible = false;
    GameView.nativeKbdOutput = "";
    GameRenderer.lib_loaded = false;
    GameRenderer.mSuspendRun = false;
    TvActivity.IsAndroidTV = false;
    StartupActivity.OBBHasPatch = false;
    NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_WAIT;
    // Owned and payable items and the sign-in state are also held in statics and are emptied here.
    BillingClient.owned.clear();
    BillingClient.payable.clear();
    GameHelper.signingIn = null;
  }
}
