package com.ixvitia.googleplaybilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest
{
    private Activity mActivity;
    private GooglePlayBilling mBilling;

    @Before
    public void SetUp()
    {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBilling = new GooglePlayBilling(mActivity);
        // Drops the CPPOnInitBillingClient line the constructor caused, and any lines left by
        // earlier tests, since sCalls is static; each test then sees only its own calls.
        ShadowEngine.sCalls.clear();
    }

    @After
    public void TearDown()
    {
        // sFlowEndState is static, so without this reset a paid or pending flow would carry into
        // the next test's LaunchBillingFlow.
        BillingClient.sFlowEndState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    // a flow that the user pays, as only tests may set it, ending in the given purchase state
    private void Buy(String product, String type, int purchaseState)
    {
        BillingClient.sFlowEndState = purchaseState;
        mBilling.LaunchBillingFlow(product, type, false, "", "player-7");
    }

    // the engine's calls since the last check, each beginning as expected
    private static void AssertCalls(String... expected)
    {
        // Copies and then clears, so the next check starts empty. Lines are matched by prefix
        // because each purchase line ends with a random token.
        List<String> calls = new ArrayList<>(ShadowEngine.sCalls);
        ShadowEngine.sCalls.clear();
        // The count check shows the whole list in its message. A call with no expected lines
        // asserts that nothing reached the engine.
        assertEquals(calls.toString(), expected.length, calls.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(calls.get(i), calls.get(i).startsWith(expected[i]));
        }
    }

    @Test
    public void ConnectReportsInit()
    {
        new GooglePlayBilling(mActivity);
        AssertCalls("CPPOnInitBillingClient()");
    }

    @Test
    public void IsBillingReadyOnceConnected()
    {
        assertTrue(mBilling.IsBillingReady());
    }

    @Test
    public void OnDestroyEndsConnection()
    {
        mBilling.OnDestroy();
        assertFalse(mBilling.IsBillingReady());
    }

    @Test
    public void IsFeatureSupported()
    {
        assertTrue(mBilling.IsFeatureSupported("subscriptions"));
        assertFalse(mBilling.IsFeatureSupported("unknown"));
    }

    @Test
    public void QueryProductDetails()
    {
        mBilling.QueryProductDetails(new String[]{"gem_100", "gem_500"}, "inapp");
        AssertCalls("CPPQueryProductDetails([gem_100 inapp, gem_500 inapp])");
    }

    @Test
    public void QueryProductDetailsOfUnlistedIdsFails()
    {
        // For an id missing from its catalogue, the stub answers OK with no details. The engine
        // must still get code 4, the stub's ITEM_UNAVAILABLE.
        mBilling.QueryProductDetails(new String[]{"gem_999"}, "inapp");
        AssertCalls("CPPBillingError(type=1, code=4,");
    }

    @Test
    public void QueryProductDetailsAnswersFetchedIdsFromCache()
    {
        mBilling.QueryProductDetails(new String[]{"gem_100"}, "inapp");
        mBilling.OnDestroy();
        ShadowEngine.sCalls.clear();
        // With the client disconnected, gem_100, fetched before, still reaches the engine. gem_500
        // was never fetched, so it fails with -1, SERVICE_DISCONNECTED.
        mBilling.QueryProductDetails(new String[]{"gem_100"}, "inapp");
        mBilling.QueryProductDetails(new String[]{"gem_500"}, "inapp");
        AssertCalls("CPPQueryProductDetails([gem_100 inapp])", "CPPBillingError(type=1, code=-1,");
    }

    @Test
    public void LaunchBillingFlowPaid()
    {
        Buy("gem_100", "inapp", Purchase.PurchaseState.PURCHASED);
        AssertCalls("CPPLaunchBillingFlow([gem_100] state=1 account=player-7 token=");
    }

    @Test
    public void LaunchBillingFlowUnpaidFails()
    {
        // sFlowEndState is left at its default, so the stub reports USER_CANCELED, code 1, with no
        // purchase.
        mBilling.LaunchBillingFlow("gem_100", "inapp", false, "", "player-7");
        AssertCalls("CPPBillingError(type=2, code=1,");
    }

    @Test
    public void LaunchBillingFlowPendingNotifies()
    {
        // A pending purchase yields only the notification, never CPPLaunchBillingFlow.
        Buy("gem_100", "inapp", Purchase.PurchaseState.PENDING);
        AssertCalls("CPPPendingNotification()");
    }

    @Test
    public void CheckForPurchases()
    {
        Buy("gem_100", "inapp", Purchase.PurchaseState.PURCHASED);
        // Clears the flow's own CPPLaunchBillingFlow line, so only the check's calls are compared.
        ShadowEngine.sCalls.clear();
        mBilling.CheckForPurchases("inapp");
        AssertCalls("CPPCheckForPurchases([gem_100] state=1 account=player-7 token=");
        // An empty product type fails the stub's type check with code 5, DEVELOPER_ERROR.
        mBilling.CheckForPurchases("");
        AssertCalls("CPPBillingError(type=3, code=5,");
    }

    @Test
    public void QueryPurchases()
    {
        Buy("gem_100", "inapp", Purchase.PurchaseState.PURCHASED);
        ShadowEngine.sCalls.clear();
        mBilling.QueryPurchases("inapp");
        AssertCalls("CPPQueryPurchases([[gem_100] state=1 account=player-7 token=");
        mBilling.QueryPurchases("");
        AssertCalls("CPPBillingError(type=6, code=5,");
    }

    @Test
    public void QueryPurchaseHistory()
    {
        Buy("vip_monthly", "subs", Purchase.PurchaseState.PURCHASED);
        ShadowEngine.sCalls.clear();
        mBilling.QueryPurchaseHistory("subs");
        AssertCalls("CPPQueryPurchaseHistory([[vip_monthly] token=");
        mBilling.QueryPurchaseHistory("");
        AssertCalls("CPPBillingError(type=4, code=5,");
    }

    @Test
    public void ShowInAppMessagesAcknowledgesOnce()
    {
        Buy("vip_monthly", "subs", Purchase.PurchaseState.PURCHASED);
        ShadowEngine.sCalls.clear();
        // The stub flags the first unacknowledged subs purchase and answers NO_ACTION_NEEDED once
        // none is left. For the second check to be empty, the first message must lead to the
        // purchase being acknowledged, and no action needed must send nothing to the engine.
        mBilling.ShowInAppMessages();
        AssertCalls("CPPShowInAppMessages()");
        mBilling.ShowInAppMessages();
        AssertCalls();
    }
}
