// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One in-process client: it answers each listener at once, on the calling thread. Its store listing is
 * stubs/catalogue.txt, one "id type" per line; the purchases it owns live as long as it does.
 */
public class BillingClient
{
    public interface BillingResponseCode
    {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType
    {
        String SUBSCRIPTIONS = "subscriptions";
        String IN_APP_MESSAGING = "bbb";
    }

    /**
     * The state a purchase flow ends in. UNSPECIFIED_STATE, the default, means the user does not pay.
     * Only tests set PURCHASED or PENDING, and reset it.
     */
    public static int sFlowEndState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private PurchasesUpdatedListener mListener;
    private final List<Purchase> mOwnedPurchases = new ArrayList<>();
    private boolean mConnected;

    /**
     * The context is ignored here; the library builds its client from it.
     */
    public static BillingClient newBuilder(Context context)
    {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener)
    {
        mListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases()
    {
        return this;
    }

    /**
     * Checks nothing here, while the library's build throws without a purchases listener or
     * without enablePendingPurchases().
     */
    public BillingClient build()
    {
        return this;
    }

    /**
     * Always reports OK, while the library's setup can fail, for example with BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener listener)
    {
        mConnected = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady()
    {
        return mConnected;
    }

    public void endConnection()
    {
        mConnected = false;
    }

    public BillingResult isFeatureSupported(String feature)
    {
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK
                || FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.IN_APP_MESSAGING.equals(feature)) {
            return result;
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProductList) {
            BillingResult result = check(product.mProductType);
            if (result.getResponseCode() != BillingResponseCode.OK) {
                listener.onProductDetailsResponse(result, Collections.emptyList());
                return;
            }
            // The catalogue is reread from the working directory for every product queried, and a
            // missing file throws UncheckedIOException instead of giving a result; the library
            // asks Google Play instead.
            if (catalogue().contains(product.mProductId + " " + product.mProductType)) {
                found.add(new ProductDetails(product.mProductId, product.mProductType));
            }
        }
        listener.onProductDetailsResponse(check(), found);
    }

    /**
     * The activity is ignored and no screen is shown. An inapp product already owned is sold
     * again, where the library answers ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        if (sFlowEndState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user did not pay."), null);
        } else {
            ProductDetails product = params.mProductDetailsParamsList.get(0).mProductDetails;
            Purchase purchase = new Purchase(product.getProductId(), product.getProductType(), sFlowEndState,
                    UUID.randomUUID().toString(), new AccountIdentifiers(params.mObfuscatedAccountId));
            mOwnedPurchases.add(purchase);
            mListener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        }
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        listener.onQueryPurchasesResponse(check(params.mProductType), owned(params.mProductType));
    }

    /**
     * Gives one record per owned purchase, repeats included, where the library gives the latest
     * purchase of each product.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener)
    {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned(params.mProductType)) {
            records.add(new PurchaseHistoryRecord(purchase.getProducts(), purchase.getPurchaseToken()));
        }
        listener.onPurchaseHistoryResponse(check(params.mProductType), records);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token.");
            for (Purchase purchase : mOwnedPurchases) {
                if (purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                    purchase.mAcknowledged = true;
                    result = check();
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(result);
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener)
    {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (Purchase purchase : owned(ProductType.SUBS)) {
                if (!purchase.mAcknowledged) {
                    listener.onInAppMessageResponse(new InAppMessageResult(
                            InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED, purchase.getPurchaseToken()));
                    return result;
                }
            }
            listener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
        }
        return result;
    }

    // OK while connected and each product type is inapp or subs
    private BillingResult check(String... productTypes)
    {
        if (!mConnected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
        }
        for (String productType : productTypes) {
            if (!ProductType.INAPP.equals(productType) && !ProductType.SUBS.equals(productType)) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown product type: " + productType);
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    private List<Purchase> owned(String productType)
    {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : mOwnedPurchases) {
            if (purchase.mProductType.equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private static List<String> catalogue()
    {
        try {
            return Files.readAllLines(Paths.get("stubs", "catalogue.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
