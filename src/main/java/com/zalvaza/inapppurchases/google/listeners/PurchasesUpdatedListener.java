package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

import java.util.List;

/**
 * The result of a purchase flow: each purchase goes to Unity through PurchaseUpdated; a result
 * that is not OK goes there as a Purchase of the product in progress with its code. Either way no
 * product is in progress afterwards.
 */
public class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener {

    final InAppPurchases inAppPurchases;

    public PurchasesUpdatedListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                inAppPurchases.getUnityProxyListener().PurchaseUpdated(new Purchase(purchase.getProducts().get(0), purchase.getPurchaseToken()).toString());
            }
        } else {
            inAppPurchases.getUnityProxyListener().PurchaseUpdated(new Purchase(inAppPurchases.getCurrentlyProcessedProduct(), billingResult.getResponseCode(), billingResult.getDebugMessage()).toString());
        }

        inAppPurchases.setCurrentlyProcessedProduct(null);
    }
}
