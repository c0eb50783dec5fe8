/*
 * Wraps the Play Billing client behind a single shared object that Unity code drives through
 * method calls and receives results from through a UnityProxyListener. Every public request
 * becomes a BillingRunnable and goes through executeBillingRequest. That method runs it at once on
 * a ready client, queues it while a connection is being set up, or starts a connection with it as
 * the triggering request. BillingSetupListener then either runs the triggering request and the
 * queue, or fails them all with the setup's response code. Purchases depend on queryInventory
 * having first put the product's details into productsMap.
 */
package com.zalvaza.inapppurchases.google;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;
import com.zalvaza.inapppurchases.google.listeners.AcknowledgeListener;
import com.zalvaza.inapppurchases.google.listeners.ConsumeListener;
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchaseHistoryListener;
import com.zalvaza.inapppurchases.google.listeners.ProductDetailsResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchaseHistoryResponseListener;
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public final class InAppPurchases {
    public static final String TAG = "InAppPurchases";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static InAppPurchases instance;
    /**
     * Built on the first connection attempt and set back to null by destroy, so the next request
     * builds a new client.
     */
    private BillingClient billingClient;
    /**
     * True from startConnection until setup finishes or the service disconnects; while it is true,
     * new requests wait in runnablesQueue instead of opening a second connection.
     */
    private boolean billingClientConnecting;
    /**
     * Requests made while a connection is pending; BillingSetupListener drains them in arrival
     * order, after the request that started the connection.
     */
    private final Queue<BillingRunnable> runnablesQueue = new LinkedList<>();
    /**
     * Keyed by product id; PurchaseRunnable takes the ProductDetails for a purchase from here, so
     * a product absent from this map cannot be bought.
     */
    private final Map<String, Product> productsMap = new HashMap<>();
    /**
     * Product id of the purchase flow most recently launched, or null when none is in progress;
     * isOperationInProgress reads it.
     */
    private String currentlyProcessedProduct;
    private UnityProxyListener unityProxyListener;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private InAppPurchases() {}

    /**
     * Turns a billing response code into its constant name for logs and error messages; a code not
     * listed, for example 99, becomes "UNKNOWN(99)", and Locale.US keeps the digits in ASCII form.
     */
    public static String getBillingResponse(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return String.format(Locale.US, "UNKNOWN(%d)", responseCode);
        }
    }

    public static InAppPurchases getInstance() {
        // Locking on the class makes concurrent first calls all receive the same instance.
        synchronized (InAppPurchases.class) {
            if (instance == null) {
                instance = new InAppPurchases();
            }

            return instance;
        }
    }

    public String getCurrentlyProcessedProduct() {
        return currentlyProcessedProduct;
    }

    public UnityProxyListener getUnityProxyListener() {
        return unityProxyListener;
    }

    /**
     * Returns the field itself, so changes made by a caller are seen by PurchaseRunnable and
     * getPriceCurrencyCode.
     */
    public Map<String, Product> getProductsMap() {
        return productsMap;
    }

    /**
     * The price currency of a stored product, or null when queryInventory has not stored it.
     */
    public String getPriceCurrencyCode(String productId) {
        final Product product = productsMap.get(productId);
        return product == null ? null : product.getPriceCurrencyCode();
    }

    /**
     * Routes a request three ways: run it now on a ready client, queue it behind a connection
     * already in progress, or start a connection that will run it.
     */
    private void executeBillingRequest(final BillingRunnable runnable) {
        if (billingClient != null && billingClient.isReady()) {
            runnable.run();
        } else if (billingClientConnecting) {
            // Runs later from BillingSetupListener, or fails there if setup does not return OK.
            runnablesQueue.add(runnable);
        } else {
            startBillingServiceConnection(runnable);
        }
    }

    private void startBillingServiceConnection(final BillingRunnable runnable) {
        // An existing client is reused for reconnecting; only the first request, or the first
        // after destroy, builds one.
        if (billingClient == null) {
            // Purchase updates from the billing flow are delivered to PurchasesUpdatedListener,
            // which is given this instance.
            billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                    .setListener(new PurchasesUpdatedListener(this))
                    .enablePendingPurchases()
                    .build();
        }

        // Set before startConnection so that requests arriving before the setup callback are
        // queued rather than starting another connection.
        billingClientConnecting = true;
        billingClient.startConnection(new BillingSetupListener(this, runnable));
    }

    public void acknowledge(String productId, String purchaseToken) {
        executeBillingRequest(new AcknowledgeRunnable(this, purchaseToken, productId));
    }

    public void consume(String productId, String purchaseToken) {
        executeBillingRequest(new ConsumeRunnable(this, purchaseToken, productId));
    }

    public void destroy() {
        if (billingClient != null) {
            // Dropping the reference makes the next request go through
            // startBillingServiceConnection and build a fresh client.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * For callers that hold only a product id: the purchase token is looked up from one-time
     * purchase history before consuming.
     */
    public void fetchTokenAndConsume(String productId) {
        executeBillingRequest(new FetchTokenAndConsumeRunnable(this, productId));
    }

    public void initialize() {
        executeBillingRequest(new InitializeRunnable(this));
    }

    /**
     * True from the moment PurchaseRunnable launches a flow until currentlyProcessedProduct is set
     * back to null.
     */
    public boolean isOperationInProgress() {
        return currentlyProcessedProduct != null;
    }

    public void purchase(String productId) {
        // Passing nulls for the old product and token means no subscription replacement is
        // requested.
        purchase(productId, null, null);
    }

    /**
     * When both old values are non-empty, the purchase replaces the subscription identified by
     * oldPurchaseToken.
     */
    public void purchase(String productId, String oldProductId, String oldPurchaseToken) {
        executeBillingRequest(new PurchaseRunnable(this, productId, oldProductId, oldPurchaseToken));
    }

    public void queryInventory(String[] oneTimeProductIds, String[] subscriptionProductIds) {
        executeBillingRequest(new QueryInventoryRunnable(this, oneTimeProductIds, subscriptionProductIds));
    }

    public void queryPurchases() {
        executeBillingRequest(new QueryPurchasesRunnable(this));
    }

    public void setCurrentlyProcessedProduct(String currentlyProcessedProduct) {
        this.currentlyProcessedProduct = currentlyProcessedProduct;
    }

    public void setUnityProxyListener(UnityProxyListener unityProxyListener) {
        this.unityProxyListener = unityProxyListener;
    }

    /**
     * run is called only on a connected client; onRequestError is called instead when connection
     * setup fails, and each implementation routes that failure to its own Unity callback.
     */
    interface BillingRunnable extends Runnable {
        void onRequestError(int billingResponseCode, String debugMessage);
    }

    private static class InitializeRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;

        InitializeRunnable(InAppPurchases inAppPurchases) {
            this.inAppPurchases = inAppPurchases;
        }

        @Override
        public void run() {
            // Reaching run means setup returned OK, so a connected client is reported as a
            // successful initialize.
            inAppPurchases.getUnityProxyListener().InitializeSucceeded();
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            // The message here is the response code's name, as passed by BillingSetupListener.
            inAppPurchases.getUnityProxyListener().InitializeFailed(debugMessage);
        }
    }

    private static class QueryInventoryRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;
        final String[] oneTimeProductIds;
        final String[] subscriptionProductIds;

        QueryInventoryRunnable(final InAppPurchases inAppPurchases, final String[] oneTimeProductIds, final String[] subscriptionProductIds) {
            this.inAppPurchases = inAppPurchases;
            this.oneTimeProductIds = oneTimeProductIds;
            this.subscriptionProductIds = subscriptionProductIds;
        }

        @Override
        public void run() {
            // Counts how many product-details queries will be issued, from 0 to 2, one per
            // non-empty id list.
            int requests = 0;
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();

            // A null array would throw here, so callers pass empty arrays for a type with no
            // products.
            for (final String productId : oneTimeProductIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
            }

            if (products.size() > 0) {
                requests += 1;
            }

            List<QueryProductDetailsParams.Product> subscriptionProducts = new ArrayList<>();

            for (final String productId : subscriptionProductIds) {
                subscriptionProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
            }

            if (subscriptionProducts.size() > 0) {
                requests += 1;
            }

            // One listener receives the responses of both queries.
            final ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener(inAppPurchases);

            // The expected count is set before either query is sent; for example, two one-time ids
            // and one subscription id give requests = 2, with two queries each answering once.
            productDetailsResponseListener.waitForResponses(requests);

            // An empty list is never sent, which keeps the number of queries equal to requests.
            if (oneTimeProductIds.length > 0) {
                inAppPurchases.billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        productDetailsResponseListener);
            }

            if (subscriptionProductIds.length > 0) {
                inAppPurchases.billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(subscriptionProducts).build(),
                        productDetailsResponseListener);
            }
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            inAppPurchases.getUnityProxyListener().QueryInventoryFailed(debugMessage);
        }
    }

    private static class QueryPurchasesRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;

        QueryPurchasesRunnable(final InAppPurchases inAppPurchases) {
            this.inAppPurchases = inAppPurchases;
        }

        @Override
        public void run() {
            final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener(inAppPurchases);

            // Always expects two responses, because both histories below are queried every time.
            purchaseHistoryResponseListener.waitForResponses(2);

            // One-time product history first, then subscription history, both answered through the
            // same listener.
            inAppPurchases.billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    purchaseHistoryResponseListener);

            inAppPurchases.billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    purchaseHistoryResponseListener);
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            inAppPurchases.getUnityProxyListener().QueryPurchasesFailed(debugMessage);
        }
    }

    private static class PurchaseRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;
        final String productId;
        final String oldProductId;
        final String oldPurchaseToken;

        PurchaseRunnable(final InAppPurchases inAppPurchases, final String productId, final String oldProductId, final String oldPurchaseToken) {
            this.inAppPurchases = inAppPurchases;
            this.productId = productId;
            this.oldProductId = oldProductId;
            this.oldPurchaseToken = oldPurchaseToken;
        }

        @Override
        public void run() {
            ProductDetails productDetails = null;

            try {
                // Throws NullPointerException when productsMap has no entry for productId; the
                // catch below reports that as ITEM_UNAVAILABLE because productDetails is still
                // null.
                productDetails = inAppPurchases.productsMap.get(productId).productDetails;

                final BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                productDetailsParamsBuilder.setProductDetails(productDetails);

                // Subscriptions need an offer token, and the first offer is taken; a subscription
                // with no offers throws here and is reported as ERROR because productDetails is
                // already set.
                if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                }

                final BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()));

                // Both old values must be non-empty for an update, but only the token is passed to
                // the billing library; oldProductId only gates this branch.
                if (oldProductId != null && !oldProductId.isEmpty() && oldPurchaseToken != null && !oldPurchaseToken.isEmpty()) {
                    final BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionUpdateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                    subscriptionUpdateParamsBuilder.setOldPurchaseToken(oldPurchaseToken);

                    billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParamsBuilder.build());
                }

                // Set before launching so the flow's result can be tied to this product;
                // onRequestError clears it if launching throws.
                inAppPurchases.currentlyProcessedProduct = productId;
                inAppPurchases.billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParamsBuilder.build());
            } catch (Exception ex) {
                // Whether productDetails was found tells a missing or misconfigured product apart
                // from a failure while building or launching the flow.
                if (productDetails == null) {
                    Log.e(InAppPurchases.TAG, String.format("No ProductDetails found for productId %s, possible misconfiguration in Google Play Console", productId), ex);
                    onRequestError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Couldn't find any configured products matching given productId");
                } else {
                    Log.e(InAppPurchases.TAG, String.format("Exception caught while launching purchase flow for productId %s, aborting.", productId), ex);
                    onRequestError(BillingClient.BillingResponseCode.ERROR, "Exception caught while launching purchase flow, please refer to native logs for more information.");
                }
            }
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            // Clearing first makes isOperationInProgress false before Unity hears of the failure,
            // which arrives as a purchase update carrying the error code.
            inAppPurchases.currentlyProcessedProduct = null;
            inAppPurchases.unityProxyListener.PurchaseUpdated(new Purchase(productId, billingResponseCode, debugMessage).toString());
        }
    }

    private static class ConsumeRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;
        final String purchaseToken;
        final String productId;

        ConsumeRunnable(final InAppPurchases inAppPurchases, final String purchaseToken, final String productId) {
            this.inAppPurchases = inAppPurchases;
            this.purchaseToken = purchaseToken;
            this.productId = productId;
        }

        @Override
        public void run() {
            // The token identifies which purchase is consumed; productId is kept only so the
            // listener and failures can name the product.
            final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            inAppPurchases.billingClient.consumeAsync(consumeParams, new ConsumeListener(inAppPurchases, productId));
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, debugMessage);
        }
    }

    private static class FetchTokenAndConsumeRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;
        final String productId;

        FetchTokenAndConsumeRunnable(final InAppPurchases inAppPurchases, final String productId) {
            this.inAppPurchases = inAppPurchases;
            this.productId = productId;
        }

        @Override
        public void run() {
            // Only one-time product history is searched for the token; subscriptions are not
            // queried.
            inAppPurchases.billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new FetchTokenAndConsumePurchaseHistoryListener(inAppPurchases, productId));
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            inAppPurchases.getUnityProxyListener().ConsumeFailed(productId, debugMessage);
        }
    }

    private static class AcknowledgeRunnable implements InAppPurchases.BillingRunnable {

        final InAppPurchases inAppPurchases;
        final String purchaseToken;
        final String productId;

        AcknowledgeRunnable(final InAppPurchases inAppPurchases, final String purchaseToken, final String productId) {
            this.inAppPurchases = inAppPurchases;
            this.purchaseToken = purchaseToken;
            this.productId = productId;
        }

        @Override
        public void run() {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            // The listener is given both the product id and the token, which it can use when it
            // reports the result.
            inAppPurchases.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(inAppPurchases, productId, purchaseToken));
        }

        @Override
        public void onRequestError(int billingResponseCode, String debugMessage) {
            inAppPurchases.getUnityProxyListener().AcknowledgeFailed(productId, debugMessage);
        }
    }

    /**
     * Receives the outcome of startConnection and settles the request that started it plus every
     * request queued while it was pending.
     */
    private static class BillingSetupListener implements BillingClientStateListener {

        final InAppPurchases inAppPurchases;
        final InAppPurchases.BillingRunnable runnable;

        BillingSetupListener(final InAppPurchases inAppPurchases, final InAppPurchases.BillingRunnable runnable) {
            this.inAppPurchases = inAppPurchases;
            this.runnable = runnable;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            final int result = billingResult.getResponseCode();
            Log.i(InAppPurchases.TAG, "BillingClientStateListener::onBillingSetupFinished billingResponseCode: " + InAppPurchases.getBillingResponse(result));

            // Run or fail the triggering request and every request queued while connecting
            switch (result) {
                // On OK the triggering request runs first, then the queue is emptied in arrival
                // order.
                case BillingClient.BillingResponseCode.OK:
                    // The triggering runnable is checked for null before it is used.
                    if (runnable != null) {
                        runnable.run();
                    }

                    while (inAppPurchases.runnablesQueue.peek() != null) {
                        inAppPurchases.runnablesQueue.remove().run();
                    }

                    break;
                default:
                    if (runnable != null) {
                        // Every waiting request fails with the same code, using the code's name as
                        // its debug message, for example "BILLING_UNAVAILABLE".
                        runnable.onRequestError(result, InAppPurchases.getBillingResponse(result));
                    }

                    while (inAppPurchases.runnablesQueue.peek() != null) {
                        inAppPurchases.runnablesQueue.remove().onRequestError(result, InAppPurchases.getBillingResponse(result));
                    }

                    break;
            }

            // Cleared only after all waiting requests have been run or failed.
            inAppPurchases.billingClientConnecting = false;
        }

        @Override
        public void onBillingServiceDisconnected() {
            Log.i(InAppPurchases.TAG, "BillingClientStateListener::onBillingServiceDisconnected");
            // Clearing the flag lets the next request start a new connection; the queue is left as
            // it is and is drained by the next setup callback.
            inAppPurchases.billingClientConnecting = false;
        }
    }

}
