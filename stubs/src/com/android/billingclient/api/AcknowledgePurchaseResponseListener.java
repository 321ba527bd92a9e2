// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
