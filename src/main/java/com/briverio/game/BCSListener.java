/*
 * Logs billing service connection events: a disconnect is always logged, and setup completion only
 * when its response code is OK.
 */
package com.briverio.game;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;

class BCSListener implements BillingClientStateListener
{
    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d("REVO", "billing disconnected");
    }


    @Override
    public void onBillingSetupFinished(int code)
    {
        if (code == BillingClient.BillingResponse.OK)
            Log.d("REVO", "billing setup finished");
    }
}
