// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
