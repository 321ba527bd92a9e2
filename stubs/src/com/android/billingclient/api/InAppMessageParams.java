// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

/** The stand-in shows no message; it answers from the client's owned purchases whatever the categories. */
public final class InAppMessageParams
{
    public interface InAppMessageCategoryId
    {
        int TRANSACTIONAL = 2;
    }

    public static InAppMessageParams newBuilder()
    {
        return new InAppMessageParams();
    }

    public InAppMessageParams addInAppMessageCategoryToShow(int inAppMessageCategoryId)
    {
        return this;
    }

    public InAppMessageParams build()
    {
        return this;
    }
}
