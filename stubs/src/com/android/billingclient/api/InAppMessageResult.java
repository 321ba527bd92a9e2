// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class InAppMessageResult
{
    public interface InAppMessageResponseCode
    {
        int NO_ACTION_NEEDED = 0;
        int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    private final int mResponseCode;
    private final String mPurchaseToken;

    InAppMessageResult(int responseCode, String purchaseToken)
    {
        mResponseCode = responseCode;
        mPurchaseToken = purchaseToken;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }
}
