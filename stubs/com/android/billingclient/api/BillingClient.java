// Stand-in for Google Play billing: no store and no payment. It answers later on the main looper,
// as Play does; an answer that comes after endConnection is SERVICE_DISCONNECTED. The buyer does
// not pay, so a purchase flow ends USER_CANCELED. What was bought stays owned by the application,
// as on one account, and purchase history lists it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    /** Only tests set this: the buyer then pays, and a purchase flow ends OK with an owned purchase. */
    public static boolean buyerPays;
    private static final Map<Context, List<Purchase>> accounts = new WeakHashMap<>();
    private final List<Purchase> owned;
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = accounts.computeIfAbsent(context.getApplicationContext(), account -> new ArrayList<>());
        this.listener = listener;
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play's builder turns pending purchases on here; this stub ignores the call, and none of
         * its purchases is ever pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play, this stub always reports setup as OK, or SERVICE_DISCONNECTED after
     * endConnection, and never calls onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> {
            ready = !ended;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    /**
     * Play answers only for products set up in its console; this stub makes details for every
     * product asked for, priced in the default locale's currency.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        later(() -> {
            String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType, currency));
            }
            detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    /**
     * The activity and offer token are ignored. Play answers ITEM_ALREADY_OWNED for a one-time
     * product that is not yet consumed, but this stub adds a second purchase of it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String oldToken = params.subscriptionUpdateParams == null ? null : params.subscriptionUpdateParams.oldPurchaseToken;
        later(() -> {
            BillingResult result = buyerPays ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.USER_CANCELED, "The buyer did not pay");
            List<Purchase> purchases = null;
            if (result.getResponseCode() == BillingResponseCode.OK) {
                owned.remove(find(oldToken));
                Purchase purchase = new Purchase(details.getProductId(), details.getProductType(), UUID.randomUUID().toString());
                owned.add(purchase);
                purchases = Collections.singletonList(purchase);
            }
            listener.onPurchasesUpdated(result, purchases);
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Play's history also keeps consumed purchases; this stub lists only what is still owned,
     * since consumeAsync removes a purchase from that list.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        later(() -> {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) {
                    records.add(purchase);
                }
            }
            historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        later(() -> {
            Purchase purchase = find(params.purchaseToken);
            BillingResult result = ownership(purchase);
            if (result.getResponseCode() == BillingResponseCode.OK) {
                purchase.acknowledged = true;
            }
            ackListener.onAcknowledgePurchaseResponse(result);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        later(() -> {
            Purchase purchase = find(params.purchaseToken);
            BillingResult result = ownership(purchase);
            if (result.getResponseCode() == BillingResponseCode.OK) {
                owned.remove(purchase);
            }
            consumeListener.onConsumeResponse(result, params.purchaseToken);
        });
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private BillingResult result(int responseCode, String debugMessage) {
        return ready ? new BillingResult(responseCode, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    private BillingResult ownership(Purchase purchase) {
        return purchase == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned")
                : result(BillingResponseCode.OK, "");
    }

    private Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
