/*
 * Stand-in for Google Play in-app billing (not rebuilt here): it always answers unpaid.
 */
package com.ralronix.wally.src.billing_utils;

/**
 * The fields are never set, so both getters return null, unlike purchases parsed from Play's data.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
