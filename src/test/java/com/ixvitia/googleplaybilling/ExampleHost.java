/*
 * Drives one GooglePlayBilling through every public call in turn on a Robolectric activity. Each
 * call is printed with its return value, if any, followed by the engine calls it caused. Print
 * drains ShadowEngine.sCalls after each call, so the lines shown under a call are those recorded
 * since the previous Print. That includes the line the constructor itself causes.
 */
package com.ixvitia.googleplaybilling;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: plays the game engine's part. A Robolectric Activity stands in for the engine's activity, this
 * class for its C++ calling the public jobs, and ShadowEngine for its C++ receiving the CPP* results.
 * Inputs are the system properties products, type, feature and account. It asserts nothing and sets nothing to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
    @Test
    public void Run()
    {
        String[] products = System.getProperty("products", "gem_100,gem_500").split(",");
        String type = System.getProperty("type", "inapp");
        String feature = System.getProperty("feature", "subscriptions");
        String account = System.getProperty("account", "player-7");
        // setup() takes the activity through create, start and resume, so the billing object gets
        // a running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GooglePlayBilling billing = new GooglePlayBilling(activity);
        Print("new GooglePlayBilling(activity)", null);
        Print("IsBillingReady()", billing.IsBillingReady());
        Print("IsFeatureSupported(\"" + feature + "\")", billing.IsFeatureSupported(feature));
        billing.QueryProductDetails(products, type);
        Print("QueryProductDetails(" + Arrays.toString(products) + ", \"" + type + "\")", null);
        // Only the first id is bought. As in LaunchBillingFlowUnpaidFails, the engine should get a
        // billing error with code 1, the stub's USER_CANCELED.
        billing.LaunchBillingFlow(products[0], type, false, "", account);
        Print("LaunchBillingFlow(\"" + products[0] + "\", \"" + type + "\", false, \"\", \"" + account + "\")", null);
        billing.CheckForPurchases(type);
        Print("CheckForPurchases(\"" + type + "\")", null);
        billing.QueryPurchases(type);
        Print("QueryPurchases(\"" + type + "\")", null);
        billing.QueryPurchaseHistory(type);
        Print("QueryPurchaseHistory(\"" + type + "\")", null);
        billing.ShowInAppMessages();
        Print("ShowInAppMessages()", null);
        billing.OnDestroy();
        Print("OnDestroy()", null);
        Print("IsBillingReady()", billing.IsBillingReady());
    }

    /**
     * A null return and a void call print alike. IsBillingReady() returning true prints
     * "IsBillingReady() returned true", while the calls that pass null print their text alone.
     */
    private static void Print(String call, Object returned)
    {
        System.out.println(call + (returned == null ? "" : " returned " + returned));
        for (String line : ShadowEngine.sCalls) {
            System.out.println("    engine receives " + line);
        }
        ShadowEngine.sCalls.clear();
    }
}
