package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the early Play Billing library, whose shape is not served. It answers unpaid:
 * nothing is owned and a purchase flow ends without payment, unless a test's own call puts a SKU
 * in {@link #owned} or {@link #payable}. Response codes keep the library's published values.
 */
public class BillingClient
{
    public static final class BillingResponse
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
    }

    /** SKUs the player owns, and SKUs whose next purchase flow is paid: set by tests only. */
    public static final Set<String> owned = new LinkedHashSet<String>();
    public static final Set<String> payable = new LinkedHashSet<String>();

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder(Context context)
        {
        }

        public Builder setListener(PurchasesUpdatedListener l)
        {
            listener = l;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener l)
    {
        listener = l;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void startConnection(BillingClientStateListener l)
    {
        ready = true;
        l.onBillingSetupFinished(BillingResponse.OK);
    }

    /** The flow's outcome reaches the listener later, as the store's screen closes. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final String sku = params.getSku();
        if (owned.contains(sku))
            return BillingResponse.ITEM_ALREADY_OWNED;
        final boolean paid = payable.remove(sku);
        if (paid)
            owned.add(sku);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (paid)
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
                else
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> list = new ArrayList<Purchase>();
        for (String sku : owned)
            list.add(new Purchase(sku));
        return new Purchase.PurchasesResult(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, list);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l)
    {
        l.onPurchaseHistoryResponse(queryPurchases(skuType));
    }
}
