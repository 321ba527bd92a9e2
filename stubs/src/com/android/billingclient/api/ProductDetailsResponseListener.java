// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
