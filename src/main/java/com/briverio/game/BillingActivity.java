/*
 * Drives Google Play in-app purchases through one BillingClient and reports each outcome to native
 * code through Utils callbacks. The constructor builds the client with a PurchaseListener, and
 * TryConnect opens the service connection with a BCSListener. ExecPurchase, CheckPurchase and
 * RestorePurchases launch or query billing for INAPP items and turn the response codes into native
 * status values. Purchase and restore results go to the handle in GameRenderer.cbMarketPtr. HasSku
 * is the shared lookup CheckPurchase applies to both its cached and its history results.
 */
package com.briverio.game;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.briverio.game.natives.Utils;

public class BillingActivity
{
    private BCSListener		m_BCSListener = null;
    private BillingClient	m_BillingClient = null;

    public BillingActivity()
    {
        m_BCSListener = new BCSListener();
        m_BillingClient = new BillingClient.Builder(GameActivity.GetContext())
            .setListener(new PurchaseListener())
            .build();
    }


    public void TryConnect()
    {
        // Skipping when ready avoids starting a second connection on a client that is already
        // connected.
        if (!m_BillingClient.isReady())
            m_BillingClient.startConnection(m_BCSListener);
    }


    public void ExecPurchase(final String itemID)
    {
        Log.d("REVO", "exec purchase for " + itemID);

        try
        {
            BillingFlowParams.Builder	paramsBuilder = new BillingFlowParams.Builder().setSku(itemID).setType(BillingClient.SkuType.INAPP);
            int							responseCode = m_BillingClient.launchBillingFlow(GameActivity.GetContext(), paramsBuilder.build());

            // Response codes map to native status this way: already owned reports purchased, OK
            // reports CBPURCHASE_FAILED with flag 0, and any other code reports the negated
            // failure value with flag 1.
            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
            {
                Log.d("REVO", "item already owned " + responseCode);
                Utils.PurchaseResponse(GameRenderer.cbMarketPtr, itemID, NDKJavaLink.CBPURCHASE_PURCHASED, 0);
            }
            else if (responseCode == BillingClient.BillingResponse.OK)
            {
                Log.d("REVO", "item not owned; response code " + responseCode);
                Utils.PurchaseResponse(GameRenderer.cbMarketPtr, itemID, NDKJavaLink.CBPURCHASE_FAILED, 0);
            }
            else
            {
                Log.d("REVO", "purchase error code " + responseCode);
                Utils.PurchaseResponse(GameRenderer.cbMarketPtr, itemID, -NDKJavaLink.CBPURCHASE_FAILED, 1);
            }
        }
        catch (Exception e)
        {
            // An exception while building or launching the flow reports the negated failure value
            // with flag 0, unlike a rejected response, which carries flag 1.
            Log.d("REVO", "billing flow failed");
            Utils.PurchaseResponse(GameRenderer.cbMarketPtr, itemID, -NDKJavaLink.CBPURCHASE_FAILED, 0);
        }
    }


    /**
     * Returns true on the first purchase whose SKU equals itemID exactly; a null result or
     * purchase list counts as not found, and each SKU scanned before the match is logged.
     */
    boolean HasSku(final String itemID, Purchase.PurchasesResult result)
    {
        if (result == null || result.getPurchasesList() == null)
            return false;

        for (Purchase p : result.getPurchasesList())
        {
            Log.d("REVO", "already purchased " + p.getSku());

            if (p.getSku().equals(itemID))
            {
                Log.d("REVO", "found purchase");

                return true;
            }
        }

        return false;
    }


    public void CheckPurchase(final String itemID)
    {
        Purchase.PurchasesResult	purchases = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        // The history query runs only when the local query fails or lacks the SKU; a hit here
        // answers synchronously.
        if (purchases.getResponseCode() == BillingClient.BillingResponse.OK && HasSku(itemID, purchases))
        {
            Utils.CheckResponse(itemID, NDKJavaLink.CBPURCHASE_PURCHASED);
        }
        else
        {
            m_BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
            {
                @Override
                public void onPurchaseHistoryResponse(Purchase.PurchasesResult result)
                {
                    Log.d("REVO", "result code for queryPurchaseHistoryAsync " + result.getResponseCode());

                    // The history response code is only logged, so a failed query that returns no
                    // list is reported as not purchased.
                    boolean		found = HasSku(itemID, result);

                    if (found)
                    {
                        Utils.CheckResponse(itemID, NDKJavaLink.CBPURCHASE_PURCHASED);
                    }
                    else
                    {
                        Log.d("REVO", "purchase not done for " + itemID);
                        Utils.CheckResponse(itemID, NDKJavaLink.CBPURCHASE_FAILED);
                    }
                }
            });
        }
    }


    public void RestorePurchases()
    {
        Purchase.PurchasesResult	purchases = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        // On a failed query nothing is reported per item, and native code only receives the
        // failure notice.
        if (purchases.getResponseCode() != BillingClient.BillingResponse.OK)
        {
            Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);
            return;
        }

        // Each owned SKU is reported as purchased before the count, e.g. two purchases give two
        // PurchaseResponse calls and then PurchasesRestored(2).
        for (Purchase p : purchases.getPurchasesList())
            Utils.PurchaseResponse(GameRenderer.cbMarketPtr, p.getSku(), NDKJavaLink.CBPURCHASE_PURCHASED, 0);

        Utils.PurchasesRestored(purchases.getPurchasesList().size());
    }
}
