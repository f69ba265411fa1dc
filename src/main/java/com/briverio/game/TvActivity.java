/*
 * Android TV entry point that mirrors the phone launcher, but first marks the process as a TV
 * launch. It checks for storage permission, then looks for the expansion files. If any are missing
 * it prepares the obb folder and opens SampleDownloaderActivity. Otherwise it starts GameActivity
 * when GameActivity.selfreference is unset. The path checks hand any file they find to
 * GameActivity, so they must run before it starts.
 */
package com.briverio.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.os.UnityPlayerup;

import com.crashlytics.android.Crashlytics;
import com.google.android.vending.expansion.downloader.Helpers;
import com.briverio.game.downloader.SampleDownloaderActivity;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class TvActivity extends Activity {
	
	/**
	 * Exact byte length the main expansion file must have; a file of any other size counts as
	 * absent.
	 */
	public static long OBBMainFileSize = 2083070011;
	/**
	 * Zero here. It is read only when OBBHasPatch is true, and then only an empty patch file would
	 * match.
	 */
	public static long OBBPatchFileSize = 0;
	/**
	 * Highest version code tried when building expansion file names, counting up from 1.
	 */
	public static int APKCodeVersion = 1000;
    public static boolean OBBHasPatch = false;
    /**
     * Static and set only by onCreate here, so once true it stays true for the rest of the
     * process.
     */
    public static boolean IsAndroidTV = false;

    private static String extDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Probed in order, each both directly and under a folder named after the package, giving six
     * candidate paths per version.
     */
    private static String[] paths = {extDir + "/", extDir + "/Android/", extDir + "/Android/obb/"};
	
    /**
     * Version-major search that stops at the first file of the right size. For example, a
     * correctly sized file under <storage>/Android/obb/<package>/ for version 1 is found on the
     * fifth probe.
     */
    public static boolean mainExpansionFilesDelivered(Context _context) {
		for (int _v = 1; _v <= APKCodeVersion; _v++) {
            String fileName = Helpers.getExpansionAPKFileName(_context, true, _v);
            for (String path: paths) {
                File mainFile1 = new File(path + _context.getPackageName() + "/" + fileName);
                if (mainFile1.exists() && mainFile1.length() == OBBMainFileSize) {
                    GameActivity.setObbPath(mainFile1.getAbsolutePath());
                    return true;
                }
                File mainFile2 = new File(path + fileName);
                if (mainFile2.exists() && mainFile2.length() == OBBMainFileSize) {
                    GameActivity.setObbPath(mainFile2.getAbsolutePath());
                    return true;
                }
            }
		}
		return false;
	}
	
	/**
	 * Returns true at once when no patch is expected, so onCreate's combined check then rests on
	 * the main file alone.
	 */
	public static boolean patchExpansionFilesDelivered(Context _context) {
		if (!OBBHasPatch)
            return true;

		for (int _v = 1; _v <= APKCodeVersion; _v++) {
            String fileName = Helpers.getExpansionAPKFileName(_context, false, _v);
            for (String path: paths) {
                File patchFile1 = new File(path + _context.getPackageName() + "/" + fileName);
                if (patchFile1.exists() && patchFile1.length() == OBBPatchFileSize) {
                    GameActivity.setObbPatchPath(patchFile1.getAbsolutePath());
                    return true;
                }
                File patchFile2 = new File(path + fileName);
                if (patchFile2.exists() && patchFile2.length() == OBBPatchFileSize) {
                    GameActivity.setObbPatchPath(patchFile2.getAbsolutePath());
                    return true;
                }
            }
		}
		return false;
	}
		  
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before any activity is started, so the flag is already
        // true when later screens in this process read it.
        IsAndroidTV = true;

		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

        // Permission is checked first because the file search below reads external storage.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
        } else if (!mainExpansionFilesDelivered(this) || !patchExpansionFilesDelivered(this)) {
            Intent intent = new Intent(this, SampleDownloaderActivity.class);
            // paths[2] is the obb root, giving <storage>/Android/obb/<package>; mkdirs also
            // creates missing parent folders.
            File pathfold = new File(paths[2] + this.getPackageName());
            if (!pathfold.exists()) {
                pathfold.mkdirs();
            }
            startActivity(intent);
        } else if (GameActivity.selfreference == null) {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }

        // Reached on every branch, so this activity and the ones below it in the task that share
        // its affinity are closed.
        this.finishAffinity();
        UnityPlayerup.c(this, 23469);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(null);
    }
}
