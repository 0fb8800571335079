/*
 * Stand-in for Google Play in-app billing (not rebuilt here): it always answers unpaid.
 */
package com.ralronix.wally.src.billing_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes a "purchases updated" broadcast on to its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
