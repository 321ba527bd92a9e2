// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class BillingResult
{
    private int mResponseCode;
    private String mDebugMessage = "";

    /**
     * Gives the result itself, not a BillingResult.Builder as in the library.
     */
    public static BillingResult newBuilder()
    {
        return new BillingResult();
    }

    public BillingResult setResponseCode(int responseCode)
    {
        mResponseCode = responseCode;
        return this;
    }

    public BillingResult setDebugMessage(String debugMessage)
    {
        mDebugMessage = debugMessage;
        return this;
    }

    public BillingResult build()
    {
        return this;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public String getDebugMessage()
    {
        return mDebugMessage;
    }
}
