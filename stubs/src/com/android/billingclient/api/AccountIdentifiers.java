// A plain stand-in for Google Play Billing, written from GooglePlayBilling's calls.
package com.android.billingclient.api;

public final class AccountIdentifiers
{
    private final String mObfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId)
    {
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId()
    {
        return mObfuscatedAccountId;
    }
}
