package com.telsara.boot;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.InAppPurchasesTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, left out of the plain test run: Robolectric plays Android and launches FakerActivity;
 * this plays the game. It hands each message of the system property messages to onJniCall, then
 * makes a game's billing calls for the ids of the properties products (one-time) and subscriptions,
 * all comma separated, and prints the app's log and each callback that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static String[] list(String property) {
        return Arrays.stream(System.getProperty(property, "").split(",")).filter(id -> !id.isEmpty()).toArray(String[]::new);
    }

    private static void runPastTheDelays() {
        ShadowLooper looper = shadowOf(getMainLooper());
        while (!looper.getNextScheduledTaskTime().isZero()) {
            looper.runToEndOfTasks();
        }
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        FakerActivity activity = Robolectric.setupActivity(FakerActivity.class);
        runPastTheDelays();
        for (String message : list("messages")) {
            activity.onJniCall(message);
            runPastTheDelays();
        }

        String[] products = list("products");
        InAppPurchases billing = InAppPurchases.getInstance();
        billing.setUnityProxyListener(InAppPurchasesTest.unity(new ArrayList<String>() {
            @Override
            public boolean add(String call) {
                System.out.println("Unity <- " + call);
                return true;
            }
        }));
        billing.initialize();
        billing.queryInventory(products, list("subscriptions"));
        runPastTheDelays();
        if (products.length > 0) {
            billing.purchase(products[0]);
            runPastTheDelays();
        }
        billing.queryPurchases();
        runPastTheDelays();
        if (products.length > 0) {
            billing.fetchTokenAndConsume(products[0]);
            runPastTheDelays();
        }
        billing.destroy();
    }
}
