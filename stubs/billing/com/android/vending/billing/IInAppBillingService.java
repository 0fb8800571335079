/*
 * Stand-in for Google Play's in-app billing service (not rebuilt here): it always answers unpaid.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {

        /** Whatever binder it is handed, the service owns nothing. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // This stub ignores the binder, and every query, whatever its arguments, answers code
            // 0 with empty lists, while Google Play reports the account's real purchases.
            return new IInAppBillingService() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return owned;
                }
            };
        }
    }
}
