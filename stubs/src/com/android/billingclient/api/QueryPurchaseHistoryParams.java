// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams
{
    String mProductType;

    public static QueryPurchaseHistoryParams newBuilder()
    {
        return new QueryPurchaseHistoryParams();
    }

    public QueryPurchaseHistoryParams setProductType(String productType)
    {
        mProductType = productType;
        return this;
    }

    public QueryPurchaseHistoryParams build()
    {
        return this;
    }
}
