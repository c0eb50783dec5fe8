package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

import java.util.List;

/**
 * Reports the query as started, then each purchase of each answer through PurchaseUpdated. The
 * query succeeds once every awaited answer came back OK, and fails at the first answer that is not
 * OK; later answers are ignored.
 */
public class PurchaseHistoryResponseListener implements com.android.billingclient.api.PurchaseHistoryResponseListener {

    final InAppPurchases inAppPurchases;
    private int responses;
    private boolean failed;

    public PurchaseHistoryResponseListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public void waitForResponses(int responses) {
        this.responses = responses;
        inAppPurchases.getUnityProxyListener().QueryPurchasesStarted();
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if (failed) {
            return;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            failed = true;
            inAppPurchases.getUnityProxyListener().QueryPurchasesFailed(billingResult.getDebugMessage());
            return;
        }

        for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
            inAppPurchases.getUnityProxyListener().PurchaseUpdated(new Purchase(record.getProducts().get(0), record.getPurchaseToken()).toString());
        }

        if (--responses == 0) {
            inAppPurchases.getUnityProxyListener().QueryPurchasesSucceeded();
        }
    }
}
