/*
 * Shows a status line, a progress bar and a retry button, and runs the work on a background
 * thread. download checks which of the main and patch files are missing, using TvActivity's checks
 * on TV and StartupActivity's otherwise. It fetches each missing file over HTTP and then reopens
 * the matching launcher. Every UI change from that thread goes through show, which posts it to the
 * UI thread. A failure shows its message and brings the retry button back.
 */
package com.briverio.game.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.atypicalgames.chernobyl.R;
import com.briverio.game.GameActivity;
import com.briverio.game.StartupActivity;
import com.briverio.game.TvActivity;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the missing expansion files from the host in the obb_host_url setting into the obb
 * folder that the launcher made, then goes back to the launcher, which checks them again.
 */
public class SampleDownloaderActivity extends Activity
{
  TextView statusText = null;
  ProgressBar progressBar = null;
  Button retryBtn = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    statusText = new TextView(this);
    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setMax(100);
    retryBtn = new Button(this);
    retryBtn.setText("Retry");
    retryBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        startDownload();
      }
    });

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(statusText);
    layout.addView(progressBar);
    layout.addView(retryBtn);
    setContentView(layout);

    startDownload();
  }

  void startDownload()
  {
    // Hidden while a run is in progress; show makes it visible again only when the run fails.
    retryBtn.setVisibility(View.INVISIBLE);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        download();
      }
    }).start();
  }

  private void download()
  {
    // Read once, so the file checks and the launcher that is reopened agree.
    final boolean tv = GameActivity.IsAndroidTV();
    try
    {
      int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      // Each file is fetched only if its check fails, so a retry skips a file that already passes.
      if (tv ? !TvActivity.mainExpansionFilesDelivered(this) : !StartupActivity.mainExpansionFilesDelivered(this))
        fetch(Helpers.getExpansionAPKFileName(this, true, version));
      if (tv ? !TvActivity.patchExpansionFilesDelivered(this) : !StartupActivity.patchExpansionFilesDelivered(this))
        fetch(Helpers.getExpansionAPKFileName(this, false, version));
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          startActivity(new Intent(SampleDownloaderActivity.this, tv ? TvActivity.class : StartupActivity.class));
          finish();
        }
      });
    }
    catch (Exception e)
    {
      // Every failure ends here, including a non-200 status thrown by fetch; the bar resets to 0
      // and retry reappears.
      show("Download failed: " + e.getMessage(), 0, View.VISIBLE);
    }
  }

  private void fetch(String fileName) throws IOException
  {
    show("Downloading " + fileName, 0, View.INVISIBLE);
    HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.obb_host_url) + fileName).openConnection();
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      throw new IOException(fileName + ": HTTP " + connection.getResponseCode());

    long total = connection.getContentLengthLong();
    long done = 0;
    int shown = 0;
    byte[] buffer = new byte[65536];
    // This is the Android/obb/<package>/ folder, one of the places the launcher searches.
    File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName() + "/" + fileName);
    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
    {
      for (int n; (n = in.read(buffer)) != -1; )
      {
        out.write(buffer, 0, n);
        done += n;
        // For example, with total 2,000,000 and done 1,000,000 this gives 50. done * 100 is
        // computed as a long, so it does not overflow on files over about 21 MB.
        int percent = (int) (done * 100 / total);
        // The UI is updated only when the whole percent changes, not on every 64 KB read.
        if (percent != shown)
        {
          shown = percent;
          show("Downloading " + fileName, shown, View.INVISIBLE);
        }
      }
    }
  }

  private void show(final String status, final int percent, final int retryVisibility)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        statusText.setText(status);
        progressBar.setProgress(percent);
        retryBtn.setVisibility(retryVisibility);
      }
    });
  }
}
