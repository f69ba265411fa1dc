package com.briverio.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Finds out whether the device is online, for the later calls of NDKJavaLink.GetOnlineStatus. */
class CheckOnlinStatus implements Runnable
{
  @Override
  public void run()
  {
    ConnectivityManager cm = (ConnectivityManager) GameActivity.selfreference.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    NDKJavaLink.return_status = (info != null && info.isConnected()) ? NDKJavaLink.ONLINESTATUS_TRUE : NDKJavaLink.ONLINESTATUS_FALSE;
  }
}
