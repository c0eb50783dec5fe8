/*
 * Turns a purchase-history answer into a consume call. A failed answer becomes ConsumeFailed with
 * its debug message, the first record naming productId hands its token to InAppPurchases.consume,
 * and no match becomes ConsumeFailed with a fixed message.
 */
package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.InAppPurchases;

import java.util.List;

/**
 * Finds the purchase token of productId in the one-time purchase history and consumes it.
 */
public class FetchTokenAndConsumePurchaseHistoryListener implements PurchaseHistoryResponseListener {

    final InAppPurchases inAppPurchases;
    final String productId;

    public FetchTokenAndConsumePurchaseHistoryListener(InAppPurchases inAppPurchases, String productId) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, billingResult.getDebugMessage());
            return;
        }

        // Records are scanned in list order and only the first match is consumed; the return skips
        // later matches and the no-match report.
        for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
            if (record.getProducts().contains(productId)) {
                inAppPurchases.consume(productId, record.getPurchaseToken());
                return;
            }
        }

        // Also reached on an empty history, e.g. when the only purchase of the product was already
        // consumed.
        inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, "No purchase of this productId found in the purchase history");
    }
}
