/*
 * Tests the launch path that runs before the game. StartupActivity and TvActivity send the player
 * to PermissionActivity until storage write access is granted. They then search storage for the
 * main expansion file of the expected size. When it is found they start GameActivity with its
 * path; when a file is missing or wrongly sized they start SampleDownloaderActivity. The tests
 * also cover the permission screen's outcomes and reading files from the expansion zip through
 * NDKJavaLink. Each launcher is judged by the next activity it started.
 */
package com.briverio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.atypicalgames.chernobyl.R;
import com.briverio.game.downloader.SampleDownloaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LaunchTest extends GameHarness
{
  /**
   * The application id, used in expansion file names and in the obb folder path.
   */
  public static final String PKG = "com.atypicalgames.chernobyl";

  /** The storage root that the launcher class searches (fixed when the class is loaded). */
  static String extDir(Class<?> launcher) throws Exception
  {
    // The field is private, so it is read by reflection; it is static, so get takes null.
    Field f = launcher.getDeclaredField("extDir");
    f.setAccessible(true);
    return (String) f.get(null);
  }

  /**
   * Makes a file of the given length without writing its bytes, so the size check can be met
   * cheaply. Missing parent folders are created.
   */
  static File sparse(String path, long size) throws Exception
  {
    File file = new File(path);
    file.getParentFile().mkdirs();
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
    {
      raf.setLength(size);
    }
    return file;
  }

  public static String started(Activity activity)
  {
    Intent next = shadowOf(activity).getNextStartedActivity();
    // Returns null when the activity started nothing.
    return next == null ? null : next.getComponent().getClassName();
  }

  static void grantStorage()
  {
    // Without this grant, each launcher goes straight to PermissionActivity.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Test
  public void launcherAsksForPermissionFirst()
  {
    assertEquals(PermissionActivity.class.getName(), started(Robolectric.buildActivity(StartupActivity.class).setup().get()));
  }

  @Test
  public void missingOrWrongSizedExpansionFilesGoToTheDownloader() throws Exception
  {
    grantStorage();
    String ext = extDir(StartupActivity.class);
    // The folder is deleted first (this succeeds only when it is empty), so the assertion below
    // shows the launcher makes it again.
    new File(ext + "/Android/obb/" + PKG).delete();
    assertEquals(SampleDownloaderActivity.class.getName(), started(Robolectric.buildActivity(StartupActivity.class).setup().get()));
    assertTrue(new File(ext + "/Android/obb/" + PKG).isDirectory());

    // A 1000-byte main file fails the size check, so the downloader is still chosen.
    sparse(ext + "/Android/obb/" + PKG + "/main.1." + PKG + ".obb", 1000);
    assertEquals(SampleDownloaderActivity.class.getName(), started(Robolectric.buildActivity(StartupActivity.class).setup().get()));

    // the main file found, the patch asked for and missing
    sparse(ext + "/Android/obb/" + PKG + "/main.1." + PKG + ".obb", StartupActivity.OBBMainFileSize);
    // With a patch expected but absent, a correct main file alone is not enough.
    StartupActivity.OBBHasPatch = true;
    assertEquals(SampleDownloaderActivity.class.getName(), started(Robolectric.buildActivity(StartupActivity.class).setup().get()));
    new File(ext + "/Android/obb/" + PKG + "/main.1." + PKG + ".obb").delete();
  }

  @Test
  public void foundExpansionFileStartsTheGameFromEachPlaceSearched() throws Exception
  {
    grantStorage();
    String ext = extDir(StartupActivity.class);
    // Covers six places: the storage root, Android and Android/obb, each with and without a
    // package subfolder.
    for (String folder : new String[] { "/", "/Android/", "/Android/obb/" })
      for (String layout : new String[] { PKG + "/", "" })
      {
        File obb = sparse(ext + folder + layout + "main.7." + PKG + ".obb", StartupActivity.OBBMainFileSize);
        assertEquals(GameActivity.class.getName(), started(Robolectric.buildActivity(StartupActivity.class).setup().get()));
        // The launcher hands GameActivity the absolute path of the file it found.
        assertEquals(obb.getAbsolutePath(), GameActivity.getObbPath());
        obb.delete();
      }

    // no second game while one runs
    sparse(ext + "/main.7." + PKG + ".obb", StartupActivity.OBBMainFileSize);
    // A registered selfreference, even one whose onCreate never ran, makes the launcher start
    // nothing.
    GameActivity.selfreference = Robolectric.buildActivity(GameActivity.class).get();
    assertEquals(null, started(Robolectric.buildActivity(StartupActivity.class).setup().get()));
    new File(ext + "/main.7." + PKG + ".obb").delete();
  }

  @Test
  public void tvLauncherMarksTheTvAndIsComeBackTo() throws Exception
  {
    // The TV launcher sets IsAndroidTV even when it only sends the player on to the permission
    // screen.
    assertEquals(PermissionActivity.class.getName(), started(Robolectric.buildActivity(TvActivity.class).setup().get()));
    assertTrue(GameActivity.IsAndroidTV());
    assertTrue(GameActivity.isGoogleTV(null));

    grantStorage();
    // With the TV flag still set and the grant already in place, the permission screen goes back
    // to TvActivity.
    assertEquals(TvActivity.class.getName(), started(Robolectric.buildActivity(PermissionActivity.class).setup().get()));
  }

  @Test
  public void permissionScreenGrantDenyAndNeverAskAgain()
  {
    PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    screen.permissionsBtn.performClick();
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

    String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    // With the rationale true, the player may be asked again, so the grant button stays and the
    // settings button stays hidden.
    shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
    screen.onRequestPermissionsResult(0, storage, new int[] { PackageManager.PERMISSION_DENIED });
    assertEquals(View.VISIBLE, screen.permissionsBtn.getVisibility());
    assertEquals(View.INVISIBLE, screen.goToSettingsBtn.getVisibility());

    // With the rationale false after a denial, only the settings route is left, and it opens this
    // app's details page.
    shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
    screen.onRequestPermissionsResult(0, storage, new int[] { PackageManager.PERMISSION_DENIED });
    assertEquals(View.INVISIBLE, screen.permissionsBtn.getVisibility());
    screen.goToSettingsBtn.performClick();
    Intent settings = shadowOf(screen).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + PKG, settings.getDataString());

    // A grant shows the starting text and returns to StartupActivity.
    screen.onRequestPermissionsResult(0, storage, new int[] { PackageManager.PERMISSION_GRANTED });
    assertEquals(screen.getString(R.string.starting), screen.infoText.getText().toString());
    assertEquals(StartupActivity.class.getName(), started(screen));
  }

  @Test
  public void engineReadsFilesFromTheExpansionZip() throws Exception
  {
    // The 1,500,000 random bytes come from a fixed seed, so the data is the same on every run and
    // compresses poorly.
    byte[] level = new byte[1500000];
    new Random(2).nextBytes(level);
    File zip = new File(Environment.getExternalStorageDirectory(), "main.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      // The entry is stored under bin/, while the lookups below pass only the file name.
      out.putNextEntry(new ZipEntry("bin/level1.dat"));
      out.write(level);
    }
    GameActivity.setObbPath(zip.getPath());
    // expansionFile is cleared so the next lookup opens the zip at the new path; it is cleared
    // again at the end so later tests start fresh.
    NDKJavaLink.expansionFile = null;

    assertEquals(1, NDKJavaLink.ObbContainsFile("level1.dat"));
    assertEquals(0, NDKJavaLink.ObbContainsFile("level2.dat"));
    assertArrayEquals(level, NDKJavaLink.ObbGetFile("level1.dat"));
    NDKJavaLink.expansionFile = null;
  }
}
