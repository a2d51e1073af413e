// Stand-in for the binder interface of Google Play's in-app billing service, API version 3 (a
// billing service; not rebuilt), hand-written for in-process use: Stub.asInterface gives back the
// local object, as generated binder code does for a service in the same process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService
    {
        public static IInAppBillingService asInterface(IBinder binder)
        {
            return (IInAppBillingService) binder;
        }

        public IBinder asBinder()
        {
            return this;
        }
    }
}
