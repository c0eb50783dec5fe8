/*
 * Callbacks through which the billing code reports each request's outcome back to Unity; failures
 * carry a debug message, some with the product id, and results such as purchases arrive as
 * strings.
 */
package com.zalvaza.inapppurchases.google;

public interface UnityProxyListener {
    void AcknowledgeFailed(final String productId, final String debugMessage);

    void AcknowledgeSucceeded(final String purchase, final String currency);

    void ConsumeFailed(final String productId, final String debugMessage);

    void ConsumeSucceeded(final String purchases, final String currency);

    void InitializeFailed(final String debugMessage);

    void InitializeSucceeded();

    void PurchaseUpdated(final String purchaseUpdated);

    void QueryInventoryFailed(final String debugMessage);

    void QueryInventorySucceeded();

    void QueryPurchasesFailed(final String debugMessage);

    void QueryPurchasesStarted();

    void QueryPurchasesSucceeded();
}
