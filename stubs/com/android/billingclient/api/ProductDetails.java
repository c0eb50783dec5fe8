// Stand-in for Google Play billing: a product as the store offers it. A one-time product has its
// one-time offer; a subscription has one offer, with its token and one pricing phase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String priceCurrencyCode;

    ProductDetails(String productId, String productType, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // Play hands out an opaque token from the store; this stub builds it from the product
            // id, so equal ids give equal tokens.
            return productId + ":offer";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
