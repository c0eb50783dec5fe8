package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

/**
 * A product as queryInventory stored it in InAppPurchases' productsMap.
 */
public class Product {
    public final ProductDetails productDetails;

    public Product(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * The currency of the one-time offer, or of the first pricing phase of the first subscription
     * offer, which is the one a subscription is bought with.
     */
    public String getPriceCurrencyCode() {
        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            return productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        }
        return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
