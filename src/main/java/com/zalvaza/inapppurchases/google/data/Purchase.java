/*
 * Turns a purchase result into the JSON that Unity reads. Gson leaves out null fields, so a
 * success carries productId, purchaseToken and code OK, and a failure carries productId, its code
 * and debugMessage.
 */
package com.zalvaza.inapppurchases.google.data;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

/**
 * A purchase, or a failed purchase request, as Unity reads it: toString() gives its JSON text.
 */
public class Purchase {
    /**
     * Declaration order is the key order in the JSON, e.g.
     * {"productId":"coins","billingResponseCode":1,"debugMessage":"The buyer did not pay"}.
     */
    private final String productId;
    private final String purchaseToken;
    private final int billingResponseCode;
    private final String debugMessage;

    public Purchase(String productId, int billingResponseCode, String debugMessage) {
        this.productId = productId;
        this.purchaseToken = null;
        this.billingResponseCode = billingResponseCode;
        this.debugMessage = debugMessage;
    }

    public Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.billingResponseCode = BillingClient.BillingResponseCode.OK;
        this.debugMessage = null;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
