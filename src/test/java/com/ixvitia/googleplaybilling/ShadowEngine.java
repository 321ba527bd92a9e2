/*
 * Each CPP* implementation formats its arguments into one line and appends it to sCalls.
 * ExampleHost prints those lines and GooglePlayBillingTest matches them by prefix; nothing here
 * clears the list, so both of them do. Purchases are written through Describe, which puts the
 * random token last so that a prefix can stop just before it.
 */
package com.ixvitia.googleplaybilling;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the engine's native side (its C++): a Robolectric shadow of GooglePlayBilling that
 * receives every CPP* native call and records it as one readable line in sCalls.
 */
@Implements(GooglePlayBilling.class)
public class ShadowEngine
{
    /**
     * Static, so the lines outlive each GooglePlayBilling and each test until a caller clears
     * them.
     */
    public static final List<String> sCalls = new ArrayList<>();

    @Implementation
    protected static void CPPOnInitBillingClient()
    {
        sCalls.add("CPPOnInitBillingClient()");
    }

    @Implementation
    protected static void CPPQueryProductDetails(ProductDetails[] productDetails)
    {
        List<String> products = new ArrayList<>();
        for (ProductDetails details : productDetails) {
            // Id then type, so a query for gem_100 and gem_500 of type inapp prints [gem_100
            // inapp, gem_500 inapp].
            products.add(details.getProductId() + " " + details.getProductType());
        }
        sCalls.add("CPPQueryProductDetails(" + products + ")");
    }

    @Implementation
    protected static void CPPLaunchBillingFlow(Purchase purchase)
    {
        sCalls.add("CPPLaunchBillingFlow(" + Describe(purchase) + ")");
    }

    @Implementation
    protected static void CPPCheckForPurchases(Purchase purchase)
    {
        sCalls.add("CPPCheckForPurchases(" + Describe(purchase) + ")");
    }

    @Implementation
    protected static void CPPShowInAppMessages()
    {
        sCalls.add("CPPShowInAppMessages()");
    }

    @Implementation
    protected static void CPPQueryPurchases(Purchase[] purchases)
    {
        List<String> described = new ArrayList<>();
        for (Purchase purchase : purchases) {
            described.add(Describe(purchase));
        }
        sCalls.add("CPPQueryPurchases(" + described + ")");
    }

    @Implementation
    protected static void CPPQueryPurchaseHistory(PurchaseHistoryRecord[] purchaseHistoryRecords)
    {
        List<String> described = new ArrayList<>();
        for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
            // History records carry no state or account, so only the product list and the token
            // are written.
            described.add(record.getProducts() + " token=" + record.getPurchaseToken());
        }
        sCalls.add("CPPQueryPurchaseHistory(" + described + ")");
    }

    @Implementation
    protected static void CPPPendingNotification()
    {
        sCalls.add("CPPPendingNotification()");
    }

    @Implementation
    protected static void CPPBillingError(int Type, int errorCode, String errorMsg)
    {
        // In the tests, Type follows the operation: 1 product details, 2 billing flow, 3 check for
        // purchases, 4 purchase history and 6 query purchases.
        sCalls.add("CPPBillingError(type=" + Type + ", code=" + errorCode + ", " + errorMsg + ")");
    }

    private static String Describe(Purchase purchase)
    {
        // A bought gem_100 reads "[gem_100] state=1 account=player-7 token=" followed by its
        // token; state 1 is PURCHASED.
        return purchase.getProducts() + " state=" + purchase.getPurchaseState()
                + " account=" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + " token=" + purchase.getPurchaseToken();
    }
}
