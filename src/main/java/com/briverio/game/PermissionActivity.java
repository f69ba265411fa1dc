/*
 * Gates app start on the storage write permission. onCreate builds a code-only layout with an info
 * text, a title image and two buttons. The grant button requests the permission, and the result
 * handler then starts the main activity or shows whichever button can still help. After a plain
 * deny, the grant button is shown again. After a "never ask again" deny, a button that opens the
 * app's settings page is shown instead. onResume checks again, so granting the permission in
 * settings and coming back continues the launch.
 */
package com.briverio.game;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atypicalgames.chernobyl.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class PermissionActivity extends AppCompatActivity
{
  ImageView img;
  RelativeLayout rl = null;
  TextView infoText = null;
  Button goToSettingsBtn = null;
  Button permissionsBtn = null;

  /**
   * Uses request code 0, which onRequestPermissionsResult checks for.
   */
  void requestPermissions()
  {
    // ask for storage access, or go on if it is already granted
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions(this,
          new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }
          , 0);
    }
    else
      startMainActivity();
  }

  /**
   * Picks TvActivity on Android TV and StartupActivity otherwise. finishAffinity then closes this
   * activity and the rest of its task stack, so Back does not return to the permission screen.
   */
  void startMainActivity()
  {
    Intent appIntent = null;
    if (!GameActivity.IsAndroidTV())
    {
      appIntent = new Intent(PermissionActivity.this, StartupActivity.class);
    }
    else // tv
    {
      appIntent = new Intent(PermissionActivity.this, TvActivity.class);
    }
    startActivity(appIntent);
    finishAffinity();
  }

  /**
   * Builds wrap-content layout params carrying the two given RelativeLayout rules.
   */
  RelativeLayout.LayoutParams newRlParams(int rule1, int rule2)
  {
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    rlp.addRule(rule1);
    rlp.addRule(rule2);
    return rlp;
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // The isFinishing guard stops a second launch after startMainActivity has already run.
    if (!isFinishing() && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    {
      startMainActivity(); // close this activity and all related activities from stack
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());

    img = new ImageView(this);
    rl = new RelativeLayout(this);
    infoText = new TextView(this);
    goToSettingsBtn = new Button(this);
    goToSettingsBtn.setText("Go To Settings");
    // The settings button starts hidden and is shown only after a permanent deny.
    goToSettingsBtn.setVisibility(View.INVISIBLE);

    permissionsBtn = new Button(this);
    permissionsBtn.setText("Grant permissions");
    permissionsBtn.setVisibility(View.VISIBLE);

    img.setImageResource(R.drawable.titletreatment);

    infoText.setText(R.string.require_rw_permissions);

    RelativeLayout.LayoutParams layoutparamsText = newRlParams(RelativeLayout.CENTER_IN_PARENT, 0);
    layoutparamsText.setMargins(100, 0, 100, 0);
    rl.addView(infoText, layoutparamsText);

    rl.addView(img, newRlParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP));

    RelativeLayout.LayoutParams layoutparams1 = newRlParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
    layoutparams1.setMargins(0, 0, 0, 30);
    rl.addView(permissionsBtn, layoutparams1);

    RelativeLayout.LayoutParams layoutparams2 = newRlParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutparams2.setMargins(0, 0, 100, 30);
    rl.addView(goToSettingsBtn, layoutparams2);

    setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    permissionsBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        requestPermissions();
      }
    });

    goToSettingsBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent i = new Intent();
        // The settings screen opens in its own task, with no history or recents entry, for this
        // app's package.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        startActivity(i);
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(null);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Received permission result for storage permission.
    // Check if the only required permission has been granted
    if (requestCode == 0
        && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    {
      // User observes a drop-down menu "Do you want to allow this application to..."
      // and he selects "Allow", thus granted permission
      infoText.setText(R.string.starting);
      // Both buttons are hidden while the main activity starts.
      permissionsBtn.setVisibility(View.INVISIBLE);
      goToSettingsBtn.setVisibility(View.INVISIBLE);
      startMainActivity();
    }
    else
    {
      // User observes a drop-down menu "Do you want to allow this application to..."
      // and he selects "Deny", manually or "Never ask again" selected previously
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        // this was manual deny selection
        permissionsBtn.setVisibility(View.VISIBLE);
        // shouldShowRequestPermissionRationale is true after a plain deny, so the user can be
        // asked again.
        goToSettingsBtn.setVisibility(View.INVISIBLE);
      }
      else
      {
        // this was auto deny "Never ask again"
        permissionsBtn.setVisibility(View.INVISIBLE);
        // After "never ask again" the system no longer shows the prompt, so only the settings
        // route is left.
        goToSettingsBtn.setVisibility(View.VISIBLE);
      }
    }
  }
}
