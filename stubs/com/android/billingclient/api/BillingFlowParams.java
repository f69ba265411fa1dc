package com.android.billingclient.api;

/** Stand-in for the billing library's purchase flow parameters (see BillingClient). */
public class BillingFlowParams
{
    private String sku;

    public String getSku()
    {
        return sku;
    }

    public static final class Builder
    {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku)
        {
            params.sku = sku;
            return this;
        }

        /**
         * The type is ignored here, unlike the billing library, which records it.
         */
        public Builder setType(String type)
        {
            return this;
        }

        public BillingFlowParams build()
        {
            return params;
        }
    }
}
