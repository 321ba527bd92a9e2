// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

/**
 * Keeps only id and type; the library's details also carry title, description and offers.
 */
public final class ProductDetails
{
    private final String mProductId;
    private final String mProductType;

    ProductDetails(String productId, String productType)
    {
        mProductId = productId;
        mProductType = productType;
    }

    public String getProductId()
    {
        return mProductId;
    }

    public String getProductType()
    {
        return mProductType;
    }
}
