// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase
{
    public interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /**
     * Type and acknowledgement are package fields here; the library's Purchase has no type getter
     * and offers isAcknowledged().
     */
    final String mProductType;
    boolean mAcknowledged;
    private final List<String> mProducts;
    private final int mPurchaseState;
    private final String mPurchaseToken;
    private final AccountIdentifiers mAccountIdentifiers;

    Purchase(String productId, String productType, int purchaseState, String purchaseToken, AccountIdentifiers accountIdentifiers)
    {
        mProducts = Collections.singletonList(productId);
        mProductType = productType;
        mPurchaseState = purchaseState;
        mPurchaseToken = purchaseToken;
        mAccountIdentifiers = accountIdentifiers;
    }

    public List<String> getProducts()
    {
        return mProducts;
    }

    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers()
    {
        return mAccountIdentifiers;
    }
}
