/*
 * Counts down the product-detail answers for one inventory query. waitForResponses sets how many
 * answers are awaited, each OK answer stores its products in the shared products map and
 * decrements the count, and the failed flag lets only one failure reach Unity.
 */
package com.zalvaza.inapppurchases.google.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Product;

import java.util.List;

/**
 * Stores the details of each answer by productId. The inventory query succeeds once every awaited
 * answer came back OK, and fails at the first answer that is not OK; later answers are ignored.
 */
public class ProductDetailsResponseListener implements com.android.billingclient.api.ProductDetailsResponseListener {

    final InAppPurchases inAppPurchases;
    /**
     * Answers still awaited; it must be set before the first answer arrives, since an earlier
     * answer would decrement from zero and then be overwritten.
     */
    private int responses;
    private boolean failed;

    public ProductDetailsResponseListener(InAppPurchases inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public void waitForResponses(int responses) {
        this.responses = responses;

        // With nothing queried no answer will ever arrive, so success is reported here.
        if (responses == 0) {
            inAppPurchases.getUnityProxyListener().QueryInventorySucceeded();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (failed) {
            return;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            failed = true;
            inAppPurchases.getUnityProxyListener().QueryInventoryFailed(billingResult.getDebugMessage());
            return;
        }

        for (ProductDetails productDetails : productDetailsList) {
            inAppPurchases.getProductsMap().put(productDetails.getProductId(), new Product(productDetails));
        }

        // E.g. after waitForResponses(2), the first OK answer leaves 1 and the second reaches 0
        // and reports success once.
        if (--responses == 0) {
            inAppPurchases.getUnityProxyListener().QueryInventorySucceeded();
        }
    }
}
