/*
 * Wraps the Play Billing Library client for a native game layer: each public entry point starts an
 * asynchronous billing request and reports the outcome through one of the static native CPP*
 * callbacks. Every failure goes to CPPBillingError with an integer category naming the request
 * that failed. The constructor builds the client with a purchase-update listener and connects at
 * once; CPPOnInitBillingClient fires only after setup succeeds, and callers can poll
 * IsBillingReady before issuing requests. Product lookups go through FetchProductDetails, which
 * reads and fills a per-instance cache. Purchases from either a billing flow or a purchase check
 * pass through handlePurchase, which sorts them by state and records purchase tokens.
 */
package com.ixvitia.googleplaybilling;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GooglePlayBilling
{
    private final static String TAG = "UE4 mchae native billing log";

    // error types reported to CPPBillingError
    private final static int QueryProductDetailsError = 1;
    private final static int LaunchBillingFlowError = 2;
    private final static int CheckForPurchasesError = 3;
    private final static int QueryPurchaseHistoryError = 4;
    private final static int ShowInAppMessagesError = 5;
    /**
     * Values 1 through 6 are passed as the first argument of CPPBillingError so the native side
     * can tell which request failed; changing a value changes what that side receives.
     */
    private final static int QueryPurchasesError = 6;

    /**
     * Used as the builder context for the client, as the host for the purchase screen in
     * LaunchBillingFlow, and as the host for in-app messages.
     */
    private final Activity mGameActivity;
    private final BillingClient mBillingClient;
    /**
     * Keyed by product id; CacheProductDetails only adds absent ids, so the first details stored
     * for an id are kept for the life of this instance and are never refreshed or removed.
     */
    private final HashMap<String, ProductDetails> mProductDetailsCache = new HashMap<>();

    /**
     * Filled by handlePurchase for every PURCHASED purchase, with no duplicate check there, and by
     * the in-app message path, which checks contains before adding.
     */
    private final List<String> mPurchaseTokens = new ArrayList<>();

    public GooglePlayBilling(Activity gameActivity)
    {
        mGameActivity = gameActivity;
        Log.d(TAG,"InitBillingClient Called");

        // Shared by every purchase that arrives through the update listener, which is where
        // LaunchBillingFlow results land; successes go to CPPLaunchBillingFlow and failures to
        // CPPBillingError with LaunchBillingFlowError.
        final PurchaseHandler purchaseHandler = new PurchaseHandler() {

            @Override
            public void onPurchaseHandled(Purchase purchase) {
                Log.d(TAG, "LaunchBillingFlow onPurchaseHandled. state = { " + purchase.getPurchaseState() + " }");
                CPPLaunchBillingFlow(purchase);
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
                Log.d(TAG, "LaunchBillingFlow onPurchaseFailed.");
                CPPBillingError(LaunchBillingFlowError, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        };

        // Three outcomes: OK with a list sends each purchase through handlePurchase; a non-OK code
        // with a non-empty list sends one identical failure report per purchase; anything else
        // sends a single report. For example, a cancelled flow with a null list yields one
        // CPPBillingError(2, code, message).
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener(){
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
                    Log.d(TAG,"onPurchasesUpdated BillingResponseCode.OK");

                    for (Purchase purchase: purchases) {
                        handlePurchase(purchase, purchaseHandler);
                    }
                }else if(purchases != null && purchases.size() > 0){
                    Log.d(TAG,"onPurchasesUpdated fail purchases != null && purchases.size() > 0, ResponseCode = { " + billingResult.getResponseCode() + " }");

                    for (Purchase purchase: purchases) {
                        purchaseHandler.onPurchaseFailed(billingResult);
                    }

                } else {
                    Log.d(TAG,"onPurchasesUpdated fail ResponseCode = { " + billingResult.getResponseCode() + " }");
                    purchaseHandler.onPurchaseFailed(billingResult);
                }
            }
        };

        // enablePendingPurchases lets PENDING purchases reach the listener, where handlePurchase
        // routes them to CPPPendingNotification. The connection is started last, so the field and
        // the listener already exist when setup callbacks run.
        mBillingClient = BillingClient.newBuilder(gameActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        ConnectBillingClient();
    }

    public boolean IsBillingReady()
    {
        return mBillingClient.isReady();
    }

    public void OnDestroy()
    {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * featureType is a BillingClient.FeatureType string; only an OK response maps to true, and
     * every other code, including not-supported, maps to false.
     */
    public boolean IsFeatureSupported(String featureType)
    {
        return mBillingClient.isFeatureSupported(featureType).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * All details found go to the native side in a single CPPQueryProductDetails call. Ids that
     * are missing or cached under another product type are left out without notice. Only when a
     * network query finds none of them does CPPBillingError report ITEM_UNAVAILABLE.
     */
    public void QueryProductDetails(String[] productIds, String productType)
    {
        final ProductDetailsHandler productDetailsHandler = new ProductDetailsHandler()
        {
            @Override
            public void onRetrieved(ProductDetails[] productDetails) {
                // send result on success
                CPPQueryProductDetails(productDetails);

            }

            @Override
            public void onFailed(BillingResult billingResult) {
            	// send error code on fail
            	CPPBillingError(QueryProductDetailsError, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        };

        FetchProductDetails(productIds, productType, productDetailsHandler);
    }

    /**
     * Looks up details for the single product, from the cache if present, and then opens the
     * purchase screen. The purchase result does not come back here: it arrives later through the
     * constructor's update listener. This method reports only lookup or launch failures.
     */
    public void LaunchBillingFlow(String ProductName, String ProductType, boolean bOfferPersonalised, String ObfuscatedPID, String AccountID)
    {
        final ProductDetailsHandler productDetailsHandler = new ProductDetailsHandler()
        {
            @Override
            public void onRetrieved(ProductDetails[] productDetails) {
                // Only the first element of the returned array is used for the flow parameters.
                Log.d(TAG,"LaunchBillingFlow onRetrieved");

                // Launch the billing flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails[0])
                                        .build()
                        ))).setIsOfferPersonalized(bOfferPersonalised)
                        .setObfuscatedAccountId(AccountID)
                        .build();

                // setObfuscatedAccountId ex) player id

                BillingResult billingResult = mBillingClient.launchBillingFlow(mGameActivity, billingFlowParams);
                // A non-OK result means the purchase screen was not shown; OK means the outcome
                // will follow through onPurchasesUpdated.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) // fail
                {
                    // send error code on fail
                    CPPBillingError(LaunchBillingFlowError, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onFailed(BillingResult billingResult) {//error 발생
            	// send error code on fail
                CPPBillingError(LaunchBillingFlowError, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        };

        FetchProductDetails(new String[]{ProductName}, ProductType, productDetailsHandler);
    }

    /**
     * Queries purchases the user currently owns and sends each one through handlePurchase. The
     * native side therefore gets one CPPCheckForPurchases call per PURCHASED purchase. An OK
     * response with an empty list produces no callback at all.
     */
    public void CheckForPurchases(String ProductType)
    {
        final PurchaseHandler purchaseHandler = new PurchaseHandler() {
            @Override
            public void onPurchaseHandled(Purchase purchase) {
                Log.d(TAG, "CheckForPurchases onPurchaseHandled. state = { " + purchase.getPurchaseState() + " }");
                CPPCheckForPurchases(purchase);
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
            	// send error code on fail
            	Log.d(TAG,"CheckForPurchases onPurchaseFailed.");
                CPPBillingError(CheckForPurchasesError, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        };

        // ProductType is a BillingClient.ProductType value, for example the in-app or subscription
        // type.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // check billingResult
                // process returned purchase list
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase: purchases) {
                        handlePurchase(purchase, purchaseHandler);
                    }
                }else if(purchases != null && purchases.size() > 0){
                    // For a non-OK code with purchases present, each PENDING purchase is reported
                    // as BILLING_UNAVAILABLE with a fixed message, and every other purchase is
                    // reported with the original result, one error per purchase.
                    for (Purchase purchase: purchases) {
                        // there is a state where a user has successfully authorized payment but payment is still pending
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // The user has started the checkout process but has not completed it.
                        	purchaseHandler.onPurchaseFailed(BillingResult.newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                                .setDebugMessage("Purchase is still being processed.")
                                .build());
                        }else{
                        	//fail another error code
                        	purchaseHandler.onPurchaseFailed(billingResult);
                        }
                    }

                } else {
                	//fail another error code
                    purchaseHandler.onPurchaseFailed(billingResult);
                }
            }
        });
    }

    /**
     * Unlike CheckForPurchases, the whole list goes to the native side in one call, without state
     * sorting or token recording. An OK empty list still produces CPPQueryPurchases with a
     * zero-length array.
     */
    public void QueryPurchases(String ProductType)
    {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    if (purchases.size() > 0) {
                        // The first product of the first purchase is read only for the log line.
                        if (purchases.get(0) != null && purchases.get(0).getProducts().size() > 0) {
                            Log.d(TAG, "QueryPurchases Success productName = " + purchases.get(0).getProducts().get(0));
                        }
                    } else {
                        Log.d(TAG, "QueryPurchases Success but List is Empty!!");
                    }

                    // send result on success
                    CPPQueryPurchases(purchases.toArray(new Purchase[purchases.size()]));
                } else {
                    // The product name is used only in the failure log; the native side receives
                    // just the code and the debug message.
                    String productName = "";
                    if (purchases != null && purchases.size() > 0 && purchases.get(0) != null
                            && purchases.get(0).getProducts().size() > 0) {
                        productName = purchases.get(0).getProducts().get(0);
                    }
                    Log.d(TAG, "QueryPurchases Fail productName = " + productName);

                    // send error code on fail
                    CPPBillingError(QueryPurchasesError, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Asks for transactional in-app messages. Only the SUBSCRIPTION_STATUS_UPDATED response is
     * acted on; any other response code sends nothing to the native side.
     */
    public void ShowInAppMessages()
    {
        InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                .build();
        mBillingClient.showInAppMessages(mGameActivity, inAppMessageParams, new InAppMessageResponseListener()
        {
            @Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult)
            {
                if (inAppMessageResult.getResponseCode()
                        == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(inAppMessageResult.getPurchaseToken())
                                    .build();

                    // Acknowledges the purchase identified by the message result's token. On OK
                    // the token is recorded if it is new and CPPShowInAppMessages is called with
                    // no arguments; any other code goes to CPPBillingError with
                    // ShowInAppMessagesError.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                {
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                    {
                                        // purchase token 중복 체크
                                        if(!mPurchaseTokens.contains(inAppMessageResult.getPurchaseToken()))
                                        {
                                            mPurchaseTokens.add(inAppMessageResult.getPurchaseToken());
                                        }

                                        // send success(null)
                                        CPPShowInAppMessages();//null
                                    }
                                    else
                                    {
                                        // send error code
                                        CPPBillingError(ShowInAppMessagesError, billingResult.getResponseCode(), billingResult.getDebugMessage());
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Records go to the native side as one array. A null list is treated as a failure even when
     * the code is OK.
     */
    public void QueryPurchaseHistory(String ProductType)
    {
        QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(ProductType)
                .build();

        mBillingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                    Log.d(TAG, "QueryPurchaseHistory Success count = " + purchaseHistoryRecords.size());

                    // send result on success
                    CPPQueryPurchaseHistory(purchaseHistoryRecords.toArray(new PurchaseHistoryRecord[purchaseHistoryRecords.size()]));
                } else {
                    Log.d(TAG, "QueryPurchaseHistory Fail ResponseCode = { " + billingResult.getResponseCode() + " }");

                    // send error code on fail
                    CPPBillingError(QueryPurchaseHistoryError, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    ////////////////////////////internal

    private void ConnectBillingClient() {

        Log.d(TAG,"ConnectBillingClient Called");

        // On disconnect the listener calls ConnectBillingClient again at once, with no delay and
        // no retry limit. A setup result other than OK produces neither CPPOnInitBillingClient nor
        // an error report.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            	Log.d(TAG,"ConnectBillingClient Failure");
                // reconnect
                ConnectBillingClient();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG,"ConnectBillingClient Successed");
                    CPPOnInitBillingClient();
                }
            }
        });
    }

    /**
     * Only ids absent from the cache are queried, but the result is always rebuilt from the cache
     * for every requested id. For example, with ids {a, b} and a already cached, only b is
     * queried; after the response the handler gets [a, b] in request order.
     */
    private void FetchProductDetails(final String[] productIds, final String productType, final ProductDetailsHandler productDetailsHandler)
    {
        // Creates a QueryProductDetailsParams.Product object for each product ID not cached yet
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String sku : productIds)
        {
            if(!mProductDetailsCache.containsKey(sku))
            {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build());
            }
        }

        // When every id is cached, no query is made and the handler runs on the calling thread
        // before this method returns, so handlers must cope with being called inline.
        if(productList.isEmpty())//special case. productID list 전부 queried 된 상태.
        {
            // 해당 경우에는 queryProductDetails가 호출되지 않음..
            // 해당 경우를 핸들링하지 않을 경우 result listener가 호출되지 않아 contradictory case 발생.

            // send result on success
            // return success if all requested product details are cached.
            productDetailsHandler.onRetrieved(CacheProductDetails(productIds, productType, new ArrayList<>()));
        }
        else
        {
            // Query for the productDetailsParamsList object
            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                        BillingResult billingResult,
                        List<ProductDetails> productDetailsList)
                    {
                        // An OK code with a null list falls to the else branch and is reported
                        // with the original result.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                            ProductDetails[] productDetails = CacheProductDetails(productIds, productType, productDetailsList);

                            // The array is empty when the service returned none of the requested
                            // ids, or only ones of a different product type.
                            if(productDetails.length > 0) //요청한 productdetails found
                            {
                                // send result on success
                                productDetailsHandler.onRetrieved(productDetails);
                            }
                            else // 요청한 productdetails not found error code
                            {
                                // send error code on fail
                                productDetailsHandler.onFailed(BillingResult.newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                                        .setDebugMessage("No products found.")
                                        .build());
                            }
                        }
                        else
                        {
                            // send error code on fail(another)
                            productDetailsHandler.onFailed(billingResult);
                        }
                    }
                });
        }
    }

    /**
     * Stores each returned detail whose id is not cached yet, then collects cached details for the
     * requested ids in the order of productIds. A duplicated id therefore appears twice: {x, x}
     * yields two entries.
     */
    private ProductDetails[] CacheProductDetails(final String[] productIds, final String productType, final List<ProductDetails> productDetailsList)
    {
        for (ProductDetails productDetail : productDetailsList) {
            String id = productDetail.getProductId();
            if (!mProductDetailsCache.containsKey(id)) {
                mProductDetailsCache.put(id, productDetail);
            }
        }

        //이번에 요청한 productid의 productdeatils만 report
        List<ProductDetails> requestedProductDetails = new ArrayList<>();
        for(String sku : productIds){
            // The type filter drops an id cached under another product type. For example, an id
            // cached as a subscription is left out of an in-app request, and in the network path
            // this can turn into ITEM_UNAVAILABLE.
            if(mProductDetailsCache.containsKey(sku) && mProductDetailsCache.get(sku).getProductType().equals(productType))
            {
                requestedProductDetails.add(mProductDetailsCache.get(sku));
            }
        }

        return requestedProductDetails.toArray(new ProductDetails[requestedProductDetails.size()]);
    }

    private void handlePurchase(Purchase purchase, PurchaseHandler purchaseHandler) {

        // Only the first product id is taken, and only for logging; an empty product list leaves
        // it as an empty string.
        String productName = "";

        if(purchase.getProducts().size() > 0){
            productName = purchase.getProducts().get(0);
        }

        Log.d(TAG,"handlePurchase purchaseState = { " + purchase.getPurchaseState() + " }productName = {" + productName + " }");

        if(purchase.getAccountIdentifiers() != null)
        {
            Log.d(TAG,"handlePurchase AccountId = {" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + " }");
        }

        // A PURCHASED purchase has its token appended and the handler's success called; nothing
        // here acknowledges or consumes it.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG,"handlePurchase PURCHASED");

            mPurchaseTokens.add(purchase.getPurchaseToken());
            purchaseHandler.onPurchaseHandled(purchase);

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase bypasses the handler and goes straight to CPPPendingNotification,
            // so the calling path's success and error callbacks hear nothing for it.
            Log.d(TAG,"handlePurchase still pending state");
            CPPPendingNotification();
        } else {
            // Any other state is reported through the handler as BILLING_UNAVAILABLE with no debug
            // message.
            Log.d(TAG,"handlePurchase UNSPECIFIED_STATE");

            purchaseHandler.onPurchaseFailed(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .build());

        }
    }

    /**
     * Implemented on the native side; being static, these callbacks carry no instance, and they
     * are invoked from the billing listeners above.
     */
    public static native void CPPOnInitBillingClient();
    public static native void CPPQueryProductDetails(ProductDetails[] productDetails);
    public static native void CPPLaunchBillingFlow(Purchase purchase);
    public static native void CPPCheckForPurchases(Purchase purchase);
    public static native void CPPShowInAppMessages();
    public static native void CPPQueryPurchases(Purchase[] purchases);
    public static native void CPPQueryPurchaseHistory(PurchaseHistoryRecord[] purchaseHistoryRecords);
    public static native void CPPPendingNotification();
    public static native void CPPBillingError(int Type, int errorCode, String errorMsg);
}
