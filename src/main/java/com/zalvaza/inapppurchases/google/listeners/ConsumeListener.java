/*
 * Relays the answer to one consume request to Unity: OK becomes ConsumeSucceeded with the purchase
 * JSON and the product's currency code, and anything else becomes ConsumeFailed with productId and
 * the debug message.
 */
package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Purchase;

public class ConsumeListener implements ConsumeResponseListener {

    final InAppPurchases inAppPurchases;
    final String productId;

    public ConsumeListener(InAppPurchases inAppPurchases, String productId) {
        this.inAppPurchases = inAppPurchases;
        this.productId = productId;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The consume answer supplies the token itself, so only productId is kept from
            // construction; a second consume of the same token comes back not OK.
            inAppPurchases.getUnityProxyListener().ConsumeSucceeded(new Purchase(productId, purchaseToken).toString(), inAppPurchases.getPriceCurrencyCode(productId));
        } else {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, billingResult.getDebugMessage());
        }
    }
}
