/*
 * Receives billing results and forwards each one to native code through Utils.PurchaseResponse
 * with GameRenderer.cbMarketPtr. Non-OK responses other than already-owned, and null lists, are
 * dropped without a callback.
 */
package com.briverio.game;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.briverio.game.natives.Utils;

import java.util.List;

class PurchaseListener implements PurchasesUpdatedListener
{
  @Override
  public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
  {
    Log.d("REVO", "on purchase updated; response "+responseCode);
    if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
    {
      Log.d("REVO", "item already owned "+responseCode);
      // Already-owned is reported as purchased, with the sku "owned" and a final argument of 0,
      // while new purchases below pass 1.
      Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "owned", NDKJavaLink.CBPURCHASE_PURCHASED, 0);
      return;
    }
    if (responseCode != BillingClient.BillingResponse.OK || purchases == null)
    {
      return;
    }
    for (Purchase purchase : purchases)
    {
      Log.d("REVO", "purchase finished for " + purchase.getSku());
      Utils.PurchaseResponse(GameRenderer.cbMarketPtr, purchase.getSku(), NDKJavaLink.CBPURCHASE_PURCHASED, 1);
    }
    }
}
