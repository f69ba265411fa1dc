/*
 * Renders the game on the GLSurfaceView render thread and bridges Android input and billing
 * requests to the native game library. The first frame after OpenGL is ready runs init, which
 * registers natives, picks the save, OBB and patch directories and starts the game at the size
 * recorded by onSurfaceChanged. Later frames either reload textures after a surface re-creation or
 * drain queued input, track controllers, run a pending billing request, pace the frame and call
 * Game.Update and Game.Render. Other threads hand work over through the synchronized event queues
 * and the static request fields.
 */
package com.briverio.game;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;

import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	public static boolean lib_loaded = false;
	public static boolean mSuspendRun = false;
	public static boolean called_init = false;
	/**
	 * Native callback handle for billing results; each request method overwrites it, so responses
	 * go to whichever request came last.
	 */
	public static int		cbMarketPtr = 0;
	/**
	 * Non-null marks a pending purchase or check for the next frame, which clears it once handled.
	 */
	public static String	billingProductId = null;
	public static String	billingDevPayload = null;
	public static boolean	restoreAllPurchases = false;
	public static boolean	checkPurchase = false;
	/**
	 * Recursion depth for Process; starting at -1 makes the top-level call depth 0.
	 */
	static int	spc_count = -1;
	private AssetManager assetManager = null;
	private ArrayList<MyTouchEvent> myTouchEventQueue = new ArrayList<MyTouchEvent>();
	private ArrayList<MyKeyEvent> myKeyEventQueue = new ArrayList<MyKeyEvent>();
	public boolean initDone;
	private int scrHeight;
	private int scrWidth;
	private long endTime = 0;
	private long startTime = 0;
	/**
	 * Frames still owed a texture reload; onSurfaceCreated sets it to 1 once the library has been
	 * loaded.
	 */
	int callReloading = 0;
	/**
	 * Last orientation permission seen from the game, so rotation is toggled only when the game's
	 * answer changes.
	 */
	boolean allowChangeOrientation = true;
	/**
	 * Last reported controller state; the native side is told only on transitions.
	 */
	private boolean ctrlConnected = false;

	public GameRenderer(AssetManager asset_manager)
	{
		assetManager = asset_manager;
		initDone = false;
		called_init = false;
	}

	public void init(AssetManager asset_manager)
	{
		called_init = true;
		Utils.Register();
		Utils.InitAll();
		String docPath = Environment.getExternalStorageDirectory() + "/ExampleStudio/" + GameActivity.selfreference.getPackageName() + ".save/";
		String docPathOld = Environment.getExternalStorageDirectory() + "/Android/" + GameActivity.selfreference.getPackageName() + ".save/";
		File docDir = new File(docPath);
		File docDirOld = new File(docPathOld);
		// An existing save folder at the old location takes priority over the new one; the new
		// folder is created only when neither exists.
		if (docDirOld.exists())
		{
			FileMgr.SetDocDir(docPathOld);
		}
		else if (docDir.exists())
		{
			FileMgr.SetDocDir(docPath);
		}
		else
		{
			docDir.mkdirs();
			FileMgr.SetDocDir(docPath);
		}

		String obbPath = GameActivity.getMountedObbPath();
		if (obbPath != null)
		{
			FileMgr.SetAppDir(obbPath+"/");
		}

		// && binds tighter than ||, so the patch directory is set when the patch flag of the
		// matching activity is set: TvActivity on TV devices, StartupActivity elsewhere.
		if(GameActivity.isGoogleTV(GameActivity.selfreference) && TvActivity.OBBHasPatch || !GameActivity.isGoogleTV(GameActivity.selfreference) && StartupActivity.OBBHasPatch)
		{
			obbPath = GameActivity.getMountedObbPatchPath();
			if (obbPath != null)
			{
				FileMgr.SetPatchDir(obbPath+"/");
			}
		}

		Utils.SetDeviceLanguage(Utils.DevLocale);
		FileMgr.SetApkPath(GameActivity.apkFilePath);
		Utils.SetDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
		Log.d("WIDTH", String.valueOf(scrWidth));
		Log.d("HEIGHT", String.valueOf(scrHeight));
		boolean tvMode = GameActivity.isGoogleTV(GameActivity.selfreference);
		Game.Init(scrWidth, scrHeight, (GameActivity.selfreference.T) ? 1 : 0, tvMode);
		initDone = true;
		lib_loaded = true;
	}

	/**
	 * Walks a directory tree depth first, recursing into each subdirectory; listFiles can return
	 * null on an I/O error, and that case is skipped.
	 */
	static void Process(File aFile)
	{
		spc_count++;

		String spcs = "";

		for(int i = 0; i < spc_count; i++)
		spcs += " ";

        if(!aFile.isFile() && aFile.isDirectory())
        {
            File[] listOfFiles = aFile.listFiles();
            if(listOfFiles != null)
            {
                for(int i = 0; i < listOfFiles.length; i++)
                    Process(listOfFiles[i]);
            }
        }

        spc_count--;
	}

	public static void logHeap()
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if(GameActivity.selfreference.IsOpenGLInitialized())
		{
			if(!called_init)
			{
				init(assetManager);
				return;
			}
			else if(!initDone)
			{
				return;
			}
			else if(callReloading > 0)
			{
				// While textures are reloaded, input, billing and game updates wait until the
				// following frame.
				callReloading--;

				Game.ReloadTextures();

				return;
			}
			else if(callReloading <= 0)
			{
				// Touch events, key events and orientation control are handled only off TV; on TV
				// the queues are not drained here.
				if(!GameActivity.isGoogleTV(GameActivity.selfreference))
				{
					if (allowChangeOrientation != Game.AllowChangeOrientation())
					{
						allowChangeOrientation = Game.AllowChangeOrientation();

						if (allowChangeOrientation)
							GameActivity.selfreference.enableScreenRotation();
						else
							GameActivity.selfreference.disableScreenRotation();
					}

					MyTouchEvent t;
					while((t = getTouchEvent()) != null)
					{
						InputMgr.AddTouchEvent(t.x, t.y, t.type, t.id);
					}

					MyKeyEvent k;
					while((k = getKeyEvent()) != null)
					{
						InputMgr.AddKeyEvent(k.keyCode, k.type);
					}
				}

				// Any joystick or gamepad source among the attached devices counts as a connected
				// controller.
				int[] deviceIds = InputDevice.getDeviceIds();
				boolean controllerFound = false;

				for(int deviceId : deviceIds)
				{

					InputDevice dev = InputDevice.getDevice(deviceId);
					int sources = dev.getSources();
					if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
						|| ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))
					{
						controllerFound = true;
						break;
					}
				}
				if (controllerFound && !ctrlConnected)
				{
					ctrlConnected = true;
					Utils.SetControllerState(ctrlConnected);
				}
				else if(!controllerFound && ctrlConnected)
				{
					ctrlConnected = false;

					Utils.SetControllerState(ctrlConnected);
				}

				// ProcessPurchase
				if (billingProductId != null)
				{
					// A pending product id is either checked or bought, depending on
					// checkPurchase; a restore request waits while a product id is pending.
					if (checkPurchase)
					{
						GameActivity.GetContext().CheckPurchase(billingProductId);

						checkPurchase = false;
					}
					else
					{
						GameActivity.GetContext().ExecPurchase(billingProductId);
					}
					// Clearing after the call makes each request run once.
					billingProductId = null;
					billingDevPayload = null;
				}
				else if (restoreAllPurchases)
				{
					GameActivity.GetContext().RestorePurchases();

					restoreAllPurchases = false;
				}
				// EndProcessPurchase

				endTime = SystemClock.elapsedRealtime();
				// startTime was taken before the previous frame's update, so the difference covers
				// update, render and everything since; e.g. 20 ms elapsed gives a 13 ms sleep.
				final long msDiff = endTime - startTime;

				// cap the frame rate at roughly 30 fps
				if (!GameActivity.isGoogleTV(null) && msDiff < 33)
				{
					SystemClock.sleep(33-msDiff);
				}

				startTime = SystemClock.elapsedRealtime();

				if(!mSuspendRun)
				{
					Game.Update();
				}

				Game.Render();


				ActivityManager mgr = (ActivityManager) GameActivity.selfreference.getSystemService(Context.ACTIVITY_SERVICE);

				MemoryInfo mi = new MemoryInfo();
				mgr.getMemoryInfo(mi);

				if (Game.ForceQuit())
				{
					GameActivity.selfreference.quitApp();
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		int tmp;

		// Swapping keeps width as the longer side, e.g. a 720x1280 surface is stored as 1280x720.
		if(width < height)
		{
			tmp = width;
			width = height;
			height = tmp;
		}

		scrWidth = width;
		scrHeight = height;

		// map reduced surface sizes to the nominal screen resolution
		if(height == 562)
		scrHeight = 600;
		else if(height == 762)
		scrHeight = 800;
		else if(height == 986)
		scrHeight = 1024;
		else if(height == 580)
		scrHeight = 600;

		if(width == 562)
		scrWidth = 600;
		else if(width == 762)
		scrWidth = 800;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A new surface after the library is loaded means a new GL context, so the next frame
		// reloads textures instead of updating.
		if(lib_loaded)
		{
			callReloading = 1;
		}
	}

	public void queueTouchEvent(MyTouchEvent e)
	{
		// Events arriving before init completes are dropped rather than queued.
		if(initDone)
		{
			synchronized(this)
			{
				myTouchEventQueue.add(e);
			}
		}
	}
	public void queueKeyEvent(MyKeyEvent e)
	{
		if(initDone)
		{
			synchronized(this)
			{
				myKeyEventQueue.add(e);
			}
		}
	}

	/**
	 * Removes from the front, so events come out in arrival order; returns null when empty, which
	 * ends the drain loop in onDrawFrame.
	 */
	public MyTouchEvent getTouchEvent()
	{
		synchronized(this)
		{
			MyTouchEvent t;

			if(myTouchEventQueue.size() > 0)
			{
				t = myTouchEventQueue.remove(0);
			}
			else
			{
				t = null;
			}

			return t;
		}
	}
	public MyKeyEvent getKeyEvent()
	{
		synchronized(this)
		{
			MyKeyEvent k;

			if(myKeyEventQueue.size() > 0)
			{
				k = myKeyEventQueue.remove(0);
			}
			else
			{
				k = null;
			}

			return k;
		}
	}

	/**
	 * Only records the request; onDrawFrame launches the purchase on the render thread, and a
	 * later request made before that frame replaces this one.
	 */
	public void MakePurchase(String productId, String developerPayload, int purchasePtr)
	{
		cbMarketPtr = purchasePtr;
		billingProductId = productId;
		billingDevPayload = developerPayload;
	}
	public void CheckPurchased(int checkPurchasePtr, String productId)
	{
		cbMarketPtr = checkPurchasePtr;
		checkPurchase = true;
		billingProductId = productId;
	}

	/**
	 * The restore runs on the next frame that has no product id pending.
	 */
	public void RestoreAllPurchases(int restorePurchasesPtr)
	{
		cbMarketPtr = restorePurchasesPtr;
		restoreAllPurchases = true;
	}

	public static void appDestroy()
	{
		GameActivity.selfreference.quitApp();
	}
}
