// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
    List<Product> mProductList;

    public static QueryProductDetailsParams newBuilder()
    {
        return new QueryProductDetailsParams();
    }

    /**
     * Takes any list, where the library's setProductList throws on an empty list or on mixed
     * product types.
     */
    public QueryProductDetailsParams setProductList(List<Product> productList)
    {
        mProductList = productList;
        return this;
    }

    public QueryProductDetailsParams build()
    {
        return this;
    }

    public static final class Product
    {
        String mProductId;
        String mProductType;

        public static Product newBuilder()
        {
            return new Product();
        }

        public Product setProductId(String productId)
        {
            mProductId = productId;
            return this;
        }

        public Product setProductType(String productType)
        {
            mProductType = productType;
            return this;
        }

        public Product build()
        {
            return this;
        }
    }
}
