// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
    String mProductType;

    public static QueryPurchasesParams newBuilder()
    {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType)
    {
        mProductType = productType;
        return this;
    }

    public QueryPurchasesParams build()
    {
        return this;
    }
}
