// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
    String mPurchaseToken;

    public static AcknowledgePurchaseParams newBuilder()
    {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken)
    {
        mPurchaseToken = purchaseToken;
        return this;
    }

    /**
     * Unlike the library's builder, this throws nothing when no token was set.
     */
    public AcknowledgePurchaseParams build()
    {
        return this;
    }
}
