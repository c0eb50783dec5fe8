/*
 * Checks the InAppPurchases singleton against the billing client under Robolectric by recording
 * every Unity callback as text in calls. Each test launches the game activity, installs the
 * recording listener and starts with buyerPays false, so purchases are refused unless buy switches
 * it on. idle drains the main looper, and step runs one task to watch progress between answers.
 */
package com.zalvaza.inapppurchases.google;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.telsara.boot.FakerActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {
    /**
     * Every callback in arrival order, e.g. ConsumeFailed[coins, The item is not owned].
     */
    private final List<String> calls = new ArrayList<>();
    private final InAppPurchases billing = InAppPurchases.getInstance();

    /** Unity's side: each callback is added to calls as its name and arguments. */
    public static UnityProxyListener unity(List<String> calls) {
        return (UnityProxyListener) Proxy.newProxyInstance(UnityProxyListener.class.getClassLoader(),
                new Class<?>[]{UnityProxyListener.class}, (proxy, method, args) -> {
                    // A call without arguments records its bare name, e.g. InitializeSucceeded;
                    // other calls append Arrays.toString of their arguments.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    @Before
    public void startTheGame() {
        Robolectric.setupActivity(FakerActivity.class);
        // Purchases come back canceled unless a test pays through buy.
        BillingClient.buyerPays = false;
        billing.setUnityProxyListener(unity(calls));
    }

    @After
    public void endTheGame() {
        // The same singleton serves every test, so destroy and a final idle end each test's
        // session before the next test starts.
        billing.destroy();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void step() {
        shadowOf(getMainLooper()).runOneTask();
    }

    /** The purchase token in the last call that names one. */
    private String token() {
        // Scans all calls joined together and keeps the last match, so right after buy it is the
        // token of that purchase.
        Matcher matcher = Pattern.compile("\"purchaseToken\":\"([^\"]+)").matcher(calls.toString());
        String token = null;
        while (matcher.find()) {
            token = matcher.group(1);
        }
        return token;
    }

    /** Buys productId with a paying buyer, and returns its token. */
    private String buy(String productId, String oldProductId, String oldPurchaseToken) {
        // Stays true for the rest of the test, so later purchases also succeed.
        BillingClient.buyerPays = true;
        billing.purchase(productId, oldProductId, oldPurchaseToken);
        idle();
        return token();
    }

    @Test
    public void initializeConnectsAndRunsTheRequestsMadeMeanwhileInOrder() {
        billing.initialize();
        billing.queryInventory(new String[0], new String[0]);
        billing.queryPurchases();
        // Requests made while connecting are queued: nothing reaches Unity until the looper runs.
        assertEquals(Collections.emptyList(), calls);

        idle();
        // An empty inventory query succeeds at once, and a purchase query reports Started before
        // Succeeded.
        assertEquals(Arrays.asList("InitializeSucceeded", "QueryInventorySucceeded", "QueryPurchasesStarted",
                "QueryPurchasesSucceeded"), calls);
    }

    @Test
    public void destroyWhileConnectingFailsTheRequestsInOrderAndALaterRequestConnectsAnew() {
        billing.initialize();
        billing.queryPurchases();
        billing.destroy();
        idle();
        // Destroying during connection fails the initialize and the queued query with
        // SERVICE_DISCONNECTED, in request order.
        assertEquals(Arrays.asList("InitializeFailed[SERVICE_DISCONNECTED]", "QueryPurchasesFailed[SERVICE_DISCONNECTED]"), calls);

        calls.clear();
        // A new initialize after destroy connects again.
        billing.initialize();
        idle();
        assertEquals(Collections.singletonList("InitializeSucceeded"), calls);
    }

    @Test
    public void queryInventoryStoresEachProductAndSucceedsOnceEveryQueryAnswered() {
        billing.queryInventory(new String[]{"coins", "gems"}, new String[]{"vip"});
        // The query works without a prior initialize; two tasks pass without a callback, and the
        // third brings the single success.
        step();
        step();
        assertEquals(Collections.emptyList(), calls);

        step();
        assertEquals(Collections.singletonList("QueryInventorySucceeded"), calls);
        assertEquals(BillingClient.ProductType.SUBS, billing.getProductsMap().get("vip").productDetails.getProductType());
        // Both currency branches of Product are exercised: gems is one-time and vip is a
        // subscription.
        assertEquals("USD", billing.getPriceCurrencyCode("gems"));
        assertEquals("USD", billing.getPriceCurrencyCode("vip"));
    }

    @Test
    public void aFailedProductAnswerFailsTheQueryOnce() {
        billing.initialize();
        idle();
        billing.queryInventory(new String[]{"coins"}, new String[]{"vip"});
        // Destroying with two product queries pending fails the query once, not once per answer.
        billing.destroy();
        idle();
        assertEquals(Arrays.asList("InitializeSucceeded", "QueryInventoryFailed[Billing service disconnected]"), calls);
    }

    @Test
    public void queryPurchasesReportsEachPurchaseBetweenStartedAndSucceeded() {
        billing.queryInventory(new String[]{"coins"}, new String[]{"vip"});
        idle();
        String coins = buy("coins", null, null);
        String vip = buy("vip", null, null);
        calls.clear();

        billing.queryPurchases();
        idle();
        // Two purchases give four calls: Started, one PurchaseUpdated for each purchase in an
        // order the test does not check, then Succeeded.
        assertEquals("QueryPurchasesStarted", calls.get(0));
        assertTrue(calls.contains("PurchaseUpdated[{\"productId\":\"coins\",\"purchaseToken\":\"" + coins + "\",\"billingResponseCode\":0}]"));
        assertTrue(calls.contains("PurchaseUpdated[{\"productId\":\"vip\",\"purchaseToken\":\"" + vip + "\",\"billingResponseCode\":0}]"));
        assertEquals("QueryPurchasesSucceeded", calls.get(3));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndAnUnknownProductIsUnavailable() {
        billing.queryInventory(new String[]{"coins"}, new String[0]);
        idle();
        billing.purchase("coins");
        // While the flow runs, the product is marked as in progress.
        assertTrue(billing.isOperationInProgress());
        assertEquals("coins", billing.getCurrentlyProcessedProduct());

        idle();
        assertFalse(billing.isOperationInProgress());
        billing.purchase("unknown");
        idle();
        // Code 1 is USER_CANCELED and its JSON has no purchaseToken; code 4 is ITEM_UNAVAILABLE,
        // for the unknown product.
        assertEquals("PurchaseUpdated[{\"productId\":\"coins\",\"billingResponseCode\":1,\"debugMessage\":\"The buyer did not pay\"}]", calls.get(1));
        assertTrue(calls.get(2).startsWith("PurchaseUpdated[{\"productId\":\"unknown\",\"billingResponseCode\":4,"));
    }

    @Test
    public void aSubscriptionIsReplacedOnlyWhenBothOldValuesAreGiven() {
        billing.queryInventory(new String[0], new String[]{"vip", "vip2"});
        idle();
        String vip = buy("vip", null, null);
        // At the end, vip's token is missing from the purchase history while both vip2 tokens
        // remain.
        String vip2 = buy("vip2", "", vip);
        String vip3 = buy("vip2", "vip", vip);
        calls.clear();

        billing.queryPurchases();
        idle();
        String history = calls.toString();
        assertFalse(history.contains(vip));
        assertTrue(history.contains(vip2));
        assertTrue(history.contains(vip3));
    }

    @Test
    public void acknowledgeAnswersWithThePurchaseAndItsCurrency() {
        billing.queryInventory(new String[0], new String[]{"vip"});
        idle();
        String vip = buy("vip", null, null);
        calls.clear();

        billing.acknowledge("vip", vip);
        // Answers come back in request order; an unknown token fails with The item is not owned.
        billing.acknowledge("vip", "unknown");
        idle();
        assertEquals(Arrays.asList(
                "AcknowledgeSucceeded[{\"productId\":\"vip\",\"purchaseToken\":\"" + vip + "\",\"billingResponseCode\":0}, USD]",
                "AcknowledgeFailed[vip, The item is not owned]"), calls);
    }

    @Test
    public void consumeAnswersWithThePurchaseAndItsCurrencyOnce() {
        billing.queryInventory(new String[]{"coins"}, new String[0]);
        idle();
        String coins = buy("coins", null, null);
        calls.clear();

        billing.consume("coins", coins);
        // The first consume of the token succeeds with currency USD, and the second fails as not
        // owned.
        billing.consume("coins", coins);
        idle();
        assertEquals(Arrays.asList(
                "ConsumeSucceeded[{\"productId\":\"coins\",\"purchaseToken\":\"" + coins + "\",\"billingResponseCode\":0}, USD]",
                "ConsumeFailed[coins, The item is not owned]"), calls);
    }

    @Test
    public void fetchTokenAndConsumeConsumesTheOneTimePurchaseFoundInHistory() {
        billing.queryInventory(new String[]{"gems"}, new String[0]);
        idle();
        String gems = buy("gems", null, null);
        calls.clear();

        billing.fetchTokenAndConsume("gems");
        idle();
        // The consumed purchase leaves the history, so the second lookup finds nothing and reports
        // the fixed message.
        billing.fetchTokenAndConsume("gems");
        idle();
        assertEquals(Arrays.asList(
                "ConsumeSucceeded[{\"productId\":\"gems\",\"purchaseToken\":\"" + gems + "\",\"billingResponseCode\":0}, USD]",
                "ConsumeFailed[gems, No purchase of this productId found in the purchase history]"), calls);
    }
}
