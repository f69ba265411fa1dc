/*
 * Hosts the game screen and serves as the Java side that the engine and helper classes reach
 * through static state. onCreate loads the engine library, publishes itself as selfreference,
 * starts mounting the main and patch expansion files, sets up sign-in and billing, and then shows
 * the GL view. Commands relayed through NDKJavaLink for purchases, ads, rotation, the keyboard,
 * quitting and restarting land on the public methods, and UI work is posted to the UI thread.
 * IsOpenGLInitialized holds engine start until the mounts end, and onDestroy clears selfreference
 * and reopens StartupActivity after Restart.
 */
package com.briverio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.view.inputmethod.InputMethodManager;

import com.briverio.game.natives.Utils;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Locale;

import ads.InterstitialAd;

public class GameActivity extends Activity implements GameHelper.GameHelperListener
{
	/**
	 * Set in onCreate and cleared in onDestroy. Other classes read it directly or through
	 * GetContext, so it is null before the first create and after destroy.
	 */
	public static GameActivity selfreference = null;
	public static String apkFilePath = null;
	public static boolean mKeyboardVisible = false;
	/**
	 * Must be set before onCreate, which reads it to mount the file. Null means nothing is mounted
	 * and the matching observer stays null.
	 */
	private static String obbPath = null;
	private static String obbPatchPath = null;
	private static StorageManager storageManager = null;

	public GameView gameView = null;
	public GameHelper mGoogleGameHelp = null;
	public boolean showAds = true;
	public boolean T = false;
	ObbObserver obbObserver = null;
	ObbObserver obbPatchObserver = null;
	private BillingActivity billing = null;
	private boolean restarting = false;

	public static String getObbPath()
	{
		return obbPath;
	}

	public static void setObbPath(String path)
	{
		obbPath = path;
	}

	public static void setObbPatchPath(String path)
	{
		obbPatchPath = path;
	}

	/**
	 * Valid only after onCreate has set storageManager; before that, this throws
	 * NullPointerException.
	 */
	public static String getMountedObbPath()
	{
		return storageManager.getMountedObbPath(obbPath);
	}

	public static String getMountedObbPatchPath()
	{
		return storageManager.getMountedObbPath(obbPatchPath);
	}

	public static boolean isGoogleTV(Context context)
	{
		return TvActivity.IsAndroidTV;
	}

	public static boolean IsAndroidTV()
	{
		return TvActivity.IsAndroidTV;
	}

	public static GameActivity GetContext()
	{
		return selfreference;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Loaded before anything else, so native calls from this activity and its view resolve
		// instead of throwing UnsatisfiedLinkError.
		System.loadLibrary("engine");
		selfreference = this;
		Utils.DevLocale = Locale.getDefault().getLanguage();
		apkFilePath = getApplicationInfo().sourceDir;

		storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		obbObserver = mountObb(obbPath);
		obbPatchObserver = mountObb(obbPatchPath);

		mGoogleGameHelp = new GameHelper(this, GameHelper.CLIENT_GAMES);
		mGoogleGameHelp.setup(this);
		billing = new BillingActivity();
		billing.TryConnect();

		gameView = new GameView(this);
		setContentView(gameView);
	}

	/**
	 * Starts an asynchronous mount and returns the observer that reports its end. A null path
	 * returns null, which IsOpenGLInitialized treats as nothing to wait for.
	 */
	private ObbObserver mountObb(String path)
	{
		if (path == null)
			return null;
		ObbObserver observer = new ObbObserver();
		storageManager.mountObb(path, null, observer);
		return observer;
	}

	/** The engine starts once no expansion file is still being mounted. */
	public boolean IsOpenGLInitialized()
	{
		// With only a main file, the patch observer is null and the result depends on the main
		// observer alone.
		return (obbObserver == null || !obbObserver.IsWaiting()) && (obbPatchObserver == null || !obbPatchObserver.IsWaiting());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleGameHelp.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mGoogleGameHelp.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mGoogleGameHelp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		gameView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		selfreference = null;
		// This runs after selfreference is cleared, because the launcher starts no game while one
		// is still registered.
		if (restarting)
			startActivity(new Intent(this, StartupActivity.class));
	}

	@Override
	public void onSignInFailed()
	{
		// Both sign-in outcomes clear the renderer's suspend flag and then tell the engine the
		// result, with false meaning failure.
		GameRenderer.mSuspendRun = false;
		Utils.GoogleAuthStopped(false);
	}

	@Override
	public void onSignInSucceeded()
	{
		GameRenderer.mSuspendRun = false;
		Utils.GoogleAuthStopped(true);
	}

	public void ExecPurchase(String itemID)
	{
		billing.ExecPurchase(itemID);
	}

	public void CheckPurchase(String itemID)
	{
		billing.CheckPurchase(itemID);
	}

	public void RestorePurchases()
	{
		billing.RestorePurchases();
	}

	public void openInterstitial(final String placement)
	{
		// With ads off, the engine still gets an answer of 0 at once, so it never waits on an ad
		// that will not open.
		if (!showAds)
		{
			Utils.AdResponse(0);
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				InterstitialAd.show(GameActivity.this, placement, Utils::AdResponse);
			}
		});
	}

	public void enableScreenRotation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void disableScreenRotation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void quitApp()
	{
		Utils.StopFMod();
		Utils.DestroyAll();
		finish();
	}

	/** Back to StartupActivity, which starts a new game once this one is gone. */
	public void Restart()
	{
		// onDestroy reads this flag; finish() alone ends the screen without a relaunch.
		restarting = true;
		finish();
	}

	public void showSystemKeyboard(final boolean show)
	{
		// Set at once on the calling thread, before the posted UI work runs, so GameView's key
		// handlers see the new state immediately.
		mKeyboardVisible = show;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (show)
				{
					// The view takes focus so the input method attaches to it.
					gameView.requestFocus();
					imm.showSoftInput(gameView, InputMethodManager.SHOW_FORCED);
				}
				else
					imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
			}
		});
	}
}
