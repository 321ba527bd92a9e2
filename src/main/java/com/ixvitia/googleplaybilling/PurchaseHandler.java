/*
 * Declares the two callbacks of a purchase: one receives the handled Purchase, the other the
 * BillingResult of a failure.
 */
package com.ixvitia.googleplaybilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PurchaseHandler
{
    void onPurchaseHandled(Purchase purchase);

    void onPurchaseFailed(BillingResult billingResult);
}
