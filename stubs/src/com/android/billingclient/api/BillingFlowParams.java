// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.List;

/** The stand-in shows no purchase screen, so whether the offer is personalised is not kept. */
public final class BillingFlowParams
{
    List<ProductDetailsParams> mProductDetailsParamsList;
    String mObfuscatedAccountId;

    /**
     * Returns the params object itself, not a separate Builder as in the library.
     */
    public static BillingFlowParams newBuilder()
    {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
    {
        mProductDetailsParamsList = productDetailsParamsList;
        return this;
    }

    public BillingFlowParams setIsOfferPersonalized(boolean isOfferPersonalized)
    {
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String obfuscatedAccountId)
    {
        mObfuscatedAccountId = obfuscatedAccountId;
        return this;
    }

    public BillingFlowParams build()
    {
        return this;
    }

    public static final class ProductDetailsParams
    {
        ProductDetails mProductDetails;

        public static ProductDetailsParams newBuilder()
        {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails)
        {
            mProductDetails = productDetails;
            return this;
        }

        public ProductDetailsParams build()
        {
            return this;
        }
    }
}
