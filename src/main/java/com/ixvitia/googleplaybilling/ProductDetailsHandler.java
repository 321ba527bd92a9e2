/*
 * Declares the two callbacks of a product details request: one receives the retrieved details, the
 * other the BillingResult of a failure.
 */
package com.ixvitia.googleplaybilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

public interface ProductDetailsHandler
{
    void onRetrieved(ProductDetails[] productDetails);

    void onFailed(BillingResult billingResult);
}
