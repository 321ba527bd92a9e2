// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord
{
    private final List<String> mProducts;
    private final String mPurchaseToken;

    PurchaseHistoryRecord(List<String> products, String purchaseToken)
    {
        mProducts = products;
        mPurchaseToken = purchaseToken;
    }

    public List<String> getProducts()
    {
        return mProducts;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }
}
