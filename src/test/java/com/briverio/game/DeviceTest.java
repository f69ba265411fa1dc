/*
 * Drives device queries through NDKJavaLink.SendCommand, with Robolectric shadows setting the
 * device state. The tests cover network type, online status, RAM, screen resolution, the async
 * server request, analytics logging and interstitial ads. Most tests start the game first, and
 * results that reach the engine are read from the log lines GameHarness collects. Polling loops
 * wait for work done on other threads or posted to the UI thread.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DeviceTest extends GameHarness
{
  @Test
  public void networkStatusWifiThenMobileThenNone() throws Exception
  {
    startGame();
    WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(true);
    // Wi-Fi on gives the Wi-Fi status. With it off, the answer follows the telephony network type:
    // LTE gives the phone-service status and an unknown type gives the unknown status.
    assertEquals(NDKJavaLink.NETSTATUS_WIFI, send(NDKJavaLink.CMD_NETWORKSTATUS, null, 0, 0));
    wifi.setWifiEnabled(false);
    shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    assertEquals(NDKJavaLink.NETSTATUS_TELSERV, send(NDKJavaLink.CMD_NETWORKSTATUS, null, 0, 0));
    shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    assertEquals(NDKJavaLink.NETSTATUS_UNKNOWN, send(NDKJavaLink.CMD_NETWORKSTATUS, null, 0, 0));
  }

  /**
   * Starts a check, then polls up to 100 times at 20 ms, about two seconds, while the status still
   * reads WAIT, and returns the final reading.
   */
  int checkOnline() throws InterruptedException
  {
    // the check's thread may answer before "CHECK" returns, so its own return is not read
    send(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", 0, 0);
    for (int i = 0; i < 100 && send(NDKJavaLink.CMD_ONLINESTATUS, "", 0, 0) == NDKJavaLink.ONLINESTATUS_WAIT; i++)
      Thread.sleep(20);
    return send(NDKJavaLink.CMD_ONLINESTATUS, "", 0, 0);
  }

  @Test
  public void onlineStatusIsCheckedThenRead() throws Exception
  {
    startGame();
    // Before any check runs, the status is WAIT, the value resetStatics restores.
    assertEquals(NDKJavaLink.ONLINESTATUS_WAIT, send(NDKJavaLink.CMD_ONLINESTATUS, "", 0, 0));
    assertEquals(NDKJavaLink.ONLINESTATUS_TRUE, checkOnline());
    // With no active network, CheckOnlinStatus stores FALSE.
    shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals(NDKJavaLink.ONLINESTATUS_FALSE, checkOnline());
  }

  @Test
  public void deviceRamResolutionAndUserResolution() throws Exception
  {
    startGame();
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 3072L * 1048576L;
    shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    // For 3072 MB of total memory, the command answers 2972, 100 under the total.
    assertEquals(2972, send(NDKJavaLink.CMD_GET_DEVICE_RAM_MB, null, 0, 0));

    shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1080);
    shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(2340);
    // The expected answer, 2340, is the real height set here.
    assertEquals(2340, send(NDKJavaLink.CMD_GET_NATIVE_RESOLUTION, null, 0, 0));

    // Reads -1 until a resolution is set; a set of 720 passed in i0 then reads back as 720.
    assertEquals(-1, send(NDKJavaLink.CMD_GET_RESOLUTION, null, 0, 0));
    send(NDKJavaLink.CMD_SET_RESOLUTION, null, 720, 0);
    assertEquals(720, send(NDKJavaLink.CMD_GET_RESOLUTION, null, 0, 0));
  }

  @Test
  public void analyticsEventKeepsTheAttributesCounted()
  {
    // A count of 2 keeps only the first two name/value pairs, level=3 and time=42; "unused", "x"
    // and the nulls are dropped.
    NDKJavaLink.FlurryLogEvent("level_done", 2, "level", "time", "unused", null, "3", "42", "x", null);
    assertEquals("level_done {level=3, time=42}", ShadowLog.getLogsForTag("Answers").get(0).msg);
  }

  @Test
  public void asyncRequestHandsTheServersAnswerOrNothingToTheEngine() throws Exception
  {
    startGame();
    // /broken gets a 404, so that request must hand the engine an empty answer.
    HttpServer server = serve(path -> path.equals("/broken") ? null : ("answer to " + path).getBytes());
    try
    {
      Utils.StartAsyncHttpRequest("abc", 4);
      // Waits for the first answer before sending the second, so the two CheckResponse lines
      // arrive in a known order.
      for (int i = 0; i < 100 && engine("CheckResponse").isEmpty(); i++)
        Thread.sleep(20);
      Utils.StartAsyncHttpRequest("broken", 5);
      for (int i = 0; i < 100 && engine("CheckResponse").size() < 2; i++)
        Thread.sleep(20);
      assertEquals(Arrays.asList("CheckResponse(answer to /abc, 4)", "CheckResponse(, 5)"), engine("CheckResponse"));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  public void interstitialShownUntilAdsAreTurnedOff() throws Exception
  {
    startGame();
    send(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, 0, 0);
    // The ad is shown from a runnable posted to the UI thread, so the main looper must run before
    // the toast exists.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.getTextOfLatestToast().contains("Online Multiplayer Access Gate AS"));
    // After this command, the next request is answered 0 without showing anything, so the toast
    // count stays at 1.
    send(NDKJavaLink.CMD_HIDE_NAB, null, 0, 0);
    send(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, 0, 0);
    assertEquals(Arrays.asList("AdResponse(1)", "AdResponse(0)"), engine("AdResponse"));
    assertEquals(1, ShadowToast.shownToastCount());
  }
}
