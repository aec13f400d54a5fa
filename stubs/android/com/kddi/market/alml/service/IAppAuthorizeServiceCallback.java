// Stand-in for the au Market licence service's callback interface (AIDL of the carrier store, which
// can't be had here). The app implements it in app.license.AuthorizeCallbackStub.
package com.kddi.market.alml.service;

import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

public interface IAppAuthorizeServiceCallback extends IInterface {
    void onAuthorizeLicenseResult(int result, String token, String data, Map map) throws RemoteException;

    void onConfirmReceiptResult(int result, String token, String data, Map map) throws RemoteException;

    void onGetAuOneTokenResult(int result, String token, String data, Map map) throws RemoteException;

    void onGetEZNumberResult(int result, String number, Map map) throws RemoteException;

    void onIssueReceiptResult(int result, String token, String data, Map map) throws RemoteException;

    void onJoinMonthlyAccountResult(int result, Map map) throws RemoteException;

    void onResignMonthlyAccountResult(int result, Map map) throws RemoteException;

    void onSetItemValidityResult(int result, Map map) throws RemoteException;

    void onUpdateReceiptResult(int result, String token, String data, Map map) throws RemoteException;
}
