/*
 * Relays the answer to one acknowledge request to Unity: OK becomes AcknowledgeSucceeded with the
 * purchase JSON and the product's currency code, and anything else becomes AcknowledgeFailed with
 * productId and the billing debug message.
 */
package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    final InAppPurchases inAppPurchases;
    final String productId;
    /**
     * The acknowledge answer carries no token, so the one captured at construction is echoed back.
     */
    final String purchaseToken;

    public AcknowledgeListener(InAppPurchases inAppPurchases, String productId, String purchaseToken) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            inAppPurchases.getUnityProxyListener().AcknowledgeSucceeded(new Purchase(productId, purchaseToken).toString(), inAppPurchases.getPriceCurrencyCode(productId));
        } else {
            // A failure reports only the productId, not the token, e.g. AcknowledgeFailed(vip, The
            // item is not owned).
            inAppPurchases.getUnityProxyListener().AcknowledgeFailed(productId, billingResult.getDebugMessage());
        }
    }
}
