// Stand-in for Google Play billing: which history to query. The params object is its own builder.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static QueryPurchaseHistoryParams newBuilder() {
        return new QueryPurchaseHistoryParams();
    }

    public QueryPurchaseHistoryParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchaseHistoryParams build() {
        return this;
    }
}
