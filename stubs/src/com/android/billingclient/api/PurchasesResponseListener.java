// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
