// Stand-in for Google Play billing: an owned purchase.
package com.android.billingclient.api;

public class Purchase extends PurchaseHistoryRecord {
    final String productType;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        super(productId, purchaseToken);
        this.productType = productType;
    }
}
