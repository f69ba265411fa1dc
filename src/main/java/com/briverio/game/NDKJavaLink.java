/*
 * Serves as the static bridge that native game code calls into for file access and platform
 * services. ObbContainsFile opens the expansion archive the first time it runs and keeps it in
 * expansionFile. ObbGetFile then reads whole entries from that archive, so it must only run after
 * ObbContainsFile has run at least once. SendCommand takes an integer command code plus three
 * strings, three ints and three floats, and routes each code to Google Play Games, billing,
 * keyboard, display, preference or network helpers. Most results come back as an int, while player
 * data and purchase failures are pushed back through Utils callbacks.
 */
package com.briverio.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.atypicalgames.chernobyl.R;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.briverio.game.natives.Utils;

import java.io.IOException;
import java.io.InputStream;

public class NDKJavaLink
{
  /**
   * Opened lazily by ObbContainsFile and then reused by every later lookup and read; ObbGetFile
   * never opens it itself.
   */
  static ZipResourceFile expansionFile = null;
  static ZipResourceFile.ZipEntryRO[] zipFiles;
  /**
   * A 1 MiB chunk buffer shared by every ObbGetFile call; each read fills it and copies it onward
   * into file.
   */
  static byte[] data = new byte[1048576];
  /**
   * Holds the result of the most recent ObbGetFile call; each call resets it to null first.
   */
  static byte[] file = null;

  /**
   * Counts loads between explicit garbage collections in ObbGetFile.
   */
  static int call_gc = 0;

  /**
   * Returns 1 when "bin/" + filename opens as an entry of the expansion archive, and 0 when the
   * stream is null or an IOException is thrown; the probe stream is closed straight away.
   */
  static public int ObbContainsFile(String filename)
  {
    int return_val = 0;

    String path_app = GameActivity.getObbPath();
    try
    {
      // The archive and its entry list are built only once, because expansionFile stays set for
      // the life of the process.
      if (expansionFile == null)
      {
        expansionFile = new ZipResourceFile(path_app);
        zipFiles = expansionFile.getAllEntries();
      }

      InputStream fs = expansionFile.getInputStream("bin/"+filename);

      if (fs!=null)
      {
        return_val=1;
        fs.close();
      }
    }
    catch (IOException e) { e.printStackTrace(); }

    return return_val;
  }

  /**
   * Reads the whole entry "bin/" + filename into a fresh array and returns it, or returns null
   * when an IOException occurs; the stream is closed in every case.
   */
  static public byte[] ObbGetFile(String filename)
  {
    file = null;

    // call GarbageCollector each 30 loading
    if (call_gc++>30)
    {
      call_gc = 0;
      System.gc();
    }

    InputStream fs = null;
    try
    {
      boolean adaptResolution = false;
      if (adaptResolution)
        fs = expansionFile.getInputStream("bin/"+filename.replace(".etc", "L.etc"));
      else
        fs = expansionFile.getInputStream("bin/"+filename);

      call_gc = 30;
      System.gc();
      // The target array is sized from available(); the loop then copies each chunk of up to
      // 1048576 bytes at the running offset until read returns -1.
      file = new byte[fs.available()];
      int nRead, offset = 0;
      while ( (nRead = fs.read(data, 0, data.length)) != -1 )
      {
        System.arraycopy(data, 0, file, offset, nRead);
        offset+=nRead;
      }
    }

    catch (IOException e) { e.printStackTrace(); file = null; }
    finally
    {
      if (fs != null)
        try { fs.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    return file;
  }

  /**
   * Command codes for SendCommand; a code with no case there, such as CMD_OF_SHOWDASH, falls
   * through and returns -1.
   */
  final static int CMD_INAPPPURCHASE = 1;
  final static int CMD_OF_ACHIEVUNLOCK = 2;
  final static int CMD_OF_LEADERBOARDPUBLISH = 3;
  final static int CMD_OF_SHOWDASH = 4;
  final static int CMD_OF_SHOWLEADERBOARDS = 5;
  final static int CMD_OF_SHOWACHIEVEMENTS = 6;
  final static int CMD_OF_LOGGEDIN = 7;
  final static int CMD_NETWORKSTATUS = 8;
  final static int CMD_OPENLINK = 9;
  final static int CMD_FLURRY_EVENT = 10;
  final static int CMD_SHOW_OFGF = 11;
  final static int CMD_HIDE_OFGF = 12;
  final static int CMD_SHOW_NAB = 13;
  final static int CMD_HIDE_NAB = 14;
  final static int CMD_TMOB_IAP_VALIDATE = 15;
  final static int CMD_SHOW_MNG = 16;
  final static int CMD_SET_KEEPSCREENON = 17;
  final static int CMD_RESTART = 18;
  final static int CMD_SHOW_INTERSTITIALAD = 19;
  final static int CMD_RESTOREALL = 20;
  final static int CMD_ENABLE_SCREEN_ROTATION = 21;
  final static int CMD_DISABLE_SCREEN_ROTATION = 22;
  final static int CMD_POST_GOOGLE_PLUS = 23;
  final static int CMD_POST_FACEBOOK = 24;
  final static int CMD_GP_SHOW_LEADERBOARDS = 25;
  final static int CMD_GP_SHOW_ACHIEVEMENTS = 26;
  final static int CMD_GP_UPDATE_SCORE = 27;
  final static int CMD_GP_INCREMENT_ACHIEVEMENT = 28;
  final static int CMD_SAVE_DATA_TO_CLOUD = 29;
  final static int CMD_GP_STARTNETWORK_GAME = 30;
  final static int CMD_LOGIN_TO_GOOGLE_GAMES = 31;
  final static int CMD_ONLINESTATUS = 32;
  final static int CMD_PHREQUESTPLACEMENT = 33;
  final static int CMD_RESULTSCREEN_SHARE = 34;
  final static int CMD_SHOW_KEYBOARD = 35;
  final static int CMD_HIDE_KEYBOARD = 36;
  final static int CMD_GET_KBD_STATUS = 37;
  final static int CMD_GET_KBD_OUTPUT_CHAR = 38;
  final static int CMD_GET_KBD_OUTPUT_LENGTH = 39;
  final static int CMD_CLEAR_KBD_OUTPUT = 40;
  final static int CMD_IS_GOOGLE_AUTHENTICATED = 41;
  final static int CMD_GET_PLAYER_ID = 42;
  final static int CMD_GET_PLAYER_ALIAS = 43;
  final static int CMD_GET_DEVICE_RAM_MB = 44;
  final static int CMD_GET_NATIVE_RESOLUTION = 45;
  final static int CMD_SET_RESOLUTION = 46;
  final static int CMD_GET_RESOLUTION = 47;
  final static int CMD_GP_UNLOCK_ACHIEVEMENT = 48;
  final static int CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME = 49;
  final static int CMD_GP_UPDATE_LEADERBOARD = 50;
  final static int CMD_GP_UPDATE_LEADERBOARD_BY_NAME = 51;
  final static int CMD_CHECKPURCHASE = 52;

  /**
   * Result codes passed to Utils.PurchaseResponse; PurchaseListener also uses
   * CBPURCHASE_PURCHASED.
   */
  public static int CBPURCHASE_USERCANCELLED = 0;
  public static int CBPURCHASE_FAILED = 1;
  public static int CBPURCHASE_PURCHASED = 2;
  public static int CBPURCHASE_REFUNDED = 3;

  /**
   * Values returned by GetNetworkStatus.
   */
  public static int NETSTATUS_WIFI = 2;
  public static int NETSTATUS_TELSERV = 1;
  public static int NETSTATUS_UNKNOWN=0;

  /**
   * Values returned by GetOnlineStatus; WAIT means a check has been started but no answer is
   * stored yet.
   */
  public static int ONLINESTATUS_WAIT = 2;
  public static int ONLINESTATUS_TRUE = 1;
  public static int ONLINESTATUS_FALSE = 0;

  /**
   * Last known online status, shared by GetOnlineStatus and the CheckOnlinStatus thread it starts.
   */
  static int return_status = ONLINESTATUS_WAIT;

  /**
   * Dispatches one command from native code; each command uses only the arguments it needs.
   * Commands that return a value return it directly, while commands that only act, and unknown
   * codes, return -1.
   */
  public static int SendCommand(int command, String s_val0, String s_val1, String s_val2, int i_val0, int i_val1, int i_val2, float f_val0, float f_val1, float f_val2)
  {

    switch (command)
    {
      // In App purchase request
      case CMD_INAPPPURCHASE:
        return MakeInAppPurchase(i_val0, s_val0);

      // Achievement unlock
      case CMD_OF_ACHIEVUNLOCK:
        OFUnlockAchievement(s_val0, i_val0 == 1);
        break;

      // publish scores to leaderboard
      case CMD_OF_LEADERBOARDPUBLISH:
        // A non-null s_val1 picks the overload that takes s_val1 as the display string and s_val0
        // as the leaderboard id.
        if (null != s_val1)
        {
          OFReportScore(i_val0, s_val1, s_val0);
        }

        else
        {
          OFReportScore(i_val0, s_val0);
        }

        break;

      // Show leaderboards
      case CMD_OF_SHOWLEADERBOARDS:
        ShowOFLeaderboard();
        break;

      // Show achievements
      case CMD_OF_SHOWACHIEVEMENTS:
        ShowOFAchievements();
        break;

      // Get logged in status
      case CMD_OF_LOGGEDIN:
        // OFLoggedInStatus always returns false, so this command yields 0.
        return (OFLoggedInStatus() ? 1 : 0);

      // Get network status
      case CMD_NETWORKSTATUS:
        return GetNetworkStatus();

      // Open link
      case CMD_OPENLINK:
        // s_val0 is parsed as a URI and handed to any app that handles ACTION_VIEW, for example a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_val0));
        GameActivity.selfreference.startActivity(browserIntent);
        break;

      case CMD_HIDE_NAB:
        GameActivity.selfreference.showAds = false;
        break;

      case CMD_SET_KEEPSCREENON:
        if (i_val0 == 0)
        {
          System.out.println("###########################################################");
          System.out.println("###########    setKeepScreenOn(false)    ##################");
          System.out.println("###########################################################");
          GameActivity.selfreference.gameView.setKeepScreenOn(false);
        }
        else
        {
          System.out.println("###########################################################");
          System.out.println("###########    setKeepScreenOn(true)    ##################");
          System.out.println("###########################################################");
          GameActivity.selfreference.gameView.setKeepScreenOn(true);
        }

        break;

      case CMD_RESTART:
        GameActivity.selfreference.Restart();
        break;

      case CMD_SHOW_INTERSTITIALAD:
        // The interstitial always uses this fixed placement name, whatever arguments are passed.
        String placement = "Online Multiplayer Access Gate AS";
        GameActivity.selfreference.openInterstitial(placement);
        break;

      case CMD_RESTOREALL:
        return RestoreAllInAppPurchases(i_val0);

      case CMD_ENABLE_SCREEN_ROTATION:
        GameActivity.selfreference.enableScreenRotation();
        break;

      case CMD_DISABLE_SCREEN_ROTATION:
        GameActivity.selfreference.disableScreenRotation();
        break;

      case CMD_GP_SHOW_LEADERBOARDS:
        {
          GoogleApiClient googleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient.isConnected())
          {
            // Both the leaderboard and achievement screens use request code 2016.
            Intent i = Games.Leaderboards.getLeaderboardIntent(googleApiClient, "");
            GameActivity.selfreference.startActivityForResult(i, 2016);
          }
        }

        break;

      case CMD_GP_UPDATE_LEADERBOARD:
        {
          GoogleApiClient googleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient.isConnected())
          {
            // leaderboard ids are consecutive string resources
            String lID = GameActivity.selfreference.getString(R.string.leaderboard_0 + i_val0);
            // For example, i_val0 = 3 reads the resource whose id is leaderboard_0 + 3, and i_val1
            // is submitted as the score.
            Games.Leaderboards.submitScore(googleApiClient, lID, i_val1);
          }
        }

        break;

      case CMD_GP_UPDATE_LEADERBOARD_BY_NAME:
        {
          GoogleApiClient googleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient.isConnected())
          {
            Games.Leaderboards.submitScore(googleApiClient, s_val0, i_val0);
          }
        }

        break;

      case CMD_GP_SHOW_ACHIEVEMENTS:
        GoogleApiClient googleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
        // The else below belongs to the inner isConnected check. A non-null client that is neither
        // connected nor connecting therefore starts a sign-in instead of showing achievements.
        if(googleApiClient != null)
          if (googleApiClient.isConnected())
          {
            Intent i = Games.Achievements.getAchievementsIntent(googleApiClient);
            GameActivity.selfreference.startActivityForResult(i, 2016);
          }
          else if (!GameActivity.selfreference.mGoogleGameHelp.isConnecting())
          {
            // The renderer is suspended before the sign-in UI takes over.
            GameRenderer.mSuspendRun = true;
            GameActivity.selfreference.mGoogleGameHelp.beginUserInitiatedSignIn();
          }

        break;

      case CMD_GP_UNLOCK_ACHIEVEMENT:
        {
          GoogleApiClient googleApiClient_a = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient_a.isConnected())
          {
            // achievement ids are consecutive string resources
            String aID = GameActivity.selfreference.getString(R.string.achievement_0 + i_val0);
            Games.Achievements.unlock(googleApiClient_a, aID);
          }
        }

        break;

      case CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME:
        {
          GoogleApiClient googleApiClient_b = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient_b.isConnected())
          {
            Games.Achievements.unlock(googleApiClient_b, s_val0);
          }
        }

        break;

      case CMD_GP_INCREMENT_ACHIEVEMENT:
        {
          GoogleApiClient googleApiClient_d = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
          if (googleApiClient_d.isConnected())
          {
            // Uses the same consecutive-id lookup as unlock and increments the achievement by
            // i_val1 steps.
            String aID = GameActivity.selfreference.getString(R.string.achievement_0 + i_val0);
            Games.Achievements.increment(googleApiClient_d, aID, i_val1);
          }
        }

        break;

      case CMD_LOGIN_TO_GOOGLE_GAMES:
        // Sign-in starts only when it is neither in progress nor already done, so repeated calls
        // don't stack sign-in flows.
        if (!GameActivity.selfreference.mGoogleGameHelp.isConnecting()  &&  !GameActivity.selfreference.mGoogleGameHelp.isSignedIn())
        {
          GameRenderer.mSuspendRun = true;
          GameActivity.selfreference.mGoogleGameHelp.beginUserInitiatedSignIn();
        }

        break;

      case CMD_ONLINESTATUS:
        // s_val0 must be non-null. "CHECK" starts a fresh background check and returns WAIT, and
        // any other string just reads the stored status.
        return GetOnlineStatus(s_val0.equals("CHECK"));

      case CMD_SHOW_KEYBOARD:
        GameActivity.selfreference.showSystemKeyboard(true);
        break;

      case CMD_HIDE_KEYBOARD:
        GameActivity.selfreference.showSystemKeyboard(false);
        break;

      case CMD_GET_KBD_STATUS:
        return GameActivity.mKeyboardVisible ? 1 : 0;

      case CMD_GET_KBD_OUTPUT_CHAR:
        int out_char = 0;
        // Returns the UTF-16 code of the character at index i_val0, or 0 when there is no output
        // or the index is past its end.
        if (GameView.nativeKbdOutput != null && !GameView.nativeKbdOutput.isEmpty() && i_val0 < GameView.nativeKbdOutput.length()) out_char = GameView.nativeKbdOutput.charAt(i_val0);
        return out_char;

      case CMD_GET_KBD_OUTPUT_LENGTH:
        return (GameView.nativeKbdOutput == null || GameView.nativeKbdOutput.isEmpty()) ? 0 : GameView.nativeKbdOutput.length();

      case CMD_CLEAR_KBD_OUTPUT:
        // Native code reads the length and characters first, then clears the buffer so the same
        // input is not read twice.
        GameView.nativeKbdOutput = "";
        break;

      case CMD_IS_GOOGLE_AUTHENTICATED:
        return GameActivity.selfreference.mGoogleGameHelp.isSignedIn() ? 1 : 0;

      case CMD_GET_PLAYER_ID:
        // The player id is pushed to native code through Utils rather than returned, so this
        // command returns -1.
        Player p = Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient());
        Utils.SendPlayerID(p.getPlayerId());
        break;

      case CMD_GET_PLAYER_ALIAS:
        Player p2 = Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient());
        Utils.SendPlayerAlias(p2.getDisplayName());
        break;

      case CMD_GET_DEVICE_RAM_MB:
        ActivityManager actManager = (ActivityManager) GameActivity.selfreference.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes. For example, 3221225472 bytes / 1048576 = 3072 MB, and 3072 - 100
        // returns 2972.
        long totalMemory =  memInfo.totalMem / 1048576L; // megabytes
        return (int)(totalMemory-100L);

      case CMD_GET_NATIVE_RESOLUTION:
        Display display = GameActivity.selfreference.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // Returns the longer side of the full display size, for example 2340 for a 1080x2340
        // screen, so the result does not depend on orientation.
        return Math.max(size.x, size.y);

      case CMD_SET_RESOLUTION:
        SharedPreferences userPref = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putInt("UserResolution", i_val0);
        // commit writes synchronously, so a following CMD_GET_RESOLUTION reads the new value.
        editor.commit();
        break;

      case CMD_GET_RESOLUTION:
        SharedPreferences userPref2 = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE);
        // Returns -1 when no resolution has ever been saved.
        return userPref2.getInt("UserResolution", -1);

      case CMD_CHECKPURCHASE:
          return CheckPurchase(i_val0, s_val0);
    }

    // Reached by every case that breaks and by unknown codes.
    return -1;
  }


  /**
   * Sends a Crashlytics Answers custom event named event. arg_count limits how many name/value
   * pairs are attached, and a null name skips its pair. For example, arg_count = 2 attaches at
   * most s_arg0 and s_arg1.
   */
  static public void FlurryLogEvent(String event, int arg_count, String s_arg0, String s_arg1, String s_arg2, String s_arg3, String s_arg0_val, String s_arg1_val, String s_arg2_val, String s_arg3_val)
  {
    CustomEvent ce = new CustomEvent(event);

    if (arg_count>0 && s_arg0 != null) ce.putCustomAttribute(s_arg0, s_arg0_val);
    if (arg_count>1 && s_arg1 != null) ce.putCustomAttribute(s_arg1, s_arg1_val);
    if (arg_count>2 && s_arg2 != null) ce.putCustomAttribute(s_arg2, s_arg2_val);
    if (arg_count>3 && s_arg3 != null)  ce.putCustomAttribute(s_arg3, s_arg3_val);

    Answers.getInstance().logCustom(ce);
  }

  static public void ShowOFDashBoard()
  {
  }

  static public void ShowOFAchievements()
  {
  }

  static public void ShowOFLeaderboard()
  {
  }

  static public void OFReportScore(int score, String leaderboard_id)
  {
  }

  static public void OFReportScore(int score, String str_display, String leaderboard_id)
  {
  }

  static public void OFUnlockAchievement(String ach_id, boolean show_of_anim)
  {
  }

  static public boolean OFLoggedInStatus()
  {

    return false;
  }

  /**
   * Returns WIFI whenever the Wi-Fi radio is enabled, even if it is not connected. Otherwise it
   * returns TELSERV when the telephony network type is above 0, the unknown type, and UNKNOWN when
   * it is not.
   */
  static public int GetNetworkStatus()
  {
    // This local shadows the static return_status field, so network checks never change the stored
    // online status.
    int return_status = NETSTATUS_UNKNOWN;

    WifiManager wm = (WifiManager)GameActivity.selfreference.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wm.isWifiEnabled())
    {
      return_status = NETSTATUS_WIFI;
    }
    else
    {
      TelephonyManager tm = (TelephonyManager)GameActivity.selfreference.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm.getNetworkType()>0)
      {
        return_status = NETSTATUS_TELSERV;
      }
    }

    return return_status;
  }

  /**
   * Sets the shared status to WAIT before the thread starts, so a caller polling right after a
   * CHECK sees WAIT and not a stale answer.
   */
  static public int GetOnlineStatus(boolean checknow)
  {
    if (checknow)
    {
      return_status = ONLINESTATUS_WAIT;
      CheckOnlinStatus myRunnable = new CheckOnlinStatus();
      Thread myThread = new Thread(myRunnable);
      myThread.start();
    }

    return return_status;
  }

  /**
   * Asks the renderer to check whether sku is owned and always returns 0. If the call throws, a
   * restore failure is reported to native code.
   */
  public static int CheckPurchase(int marketptr, String sku)
  {
    android.util.Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::CheckPurchase(): sku = " + sku);
    try
    {
      GameActivity.selfreference.gameView.mRenderer.CheckPurchased(marketptr, sku);
    }

    catch (Exception e)
    {
      Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::CheckPurchase() failed");
      // The failure goes to GameRenderer.cbMarketPtr and not to the marketptr argument.
      Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);
    }

    return 0;
  }

  /**
   * Starts a purchase through the renderer with a fixed payload string and always returns 0. If
   * the call throws, FAILED is reported for the sku at once.
   */
  public static int MakeInAppPurchase(int marketptr, String sku)
  {
    Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::MakeInAppPurchase(): marketptr = " + marketptr + ", sku = " + sku);
    try
    {
      GameActivity.selfreference.gameView.mRenderer.MakePurchase(sku, "DEVPAYLOAD", marketptr);
    }

    catch (Exception e)
    {
      Utils.PurchaseResponse(GameRenderer.cbMarketPtr, sku, CBPURCHASE_FAILED, 1);
    }

    return 0;
  }

  /**
   * Asks the renderer to restore all purchases and always returns 0. If the call throws, it
   * reports FAILED with an empty sku.
   */
  public static int RestoreAllInAppPurchases(int marketptr)
  {
    Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::RestoreAllInAppPurchases()");
    try
    {
      GameActivity.selfreference.gameView.mRenderer.RestoreAllPurchases(marketptr);
    }

    catch (Exception e)
    {
      Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "", CBPURCHASE_FAILED, 1);
    }
    return 0;
  }
};
