/*
 * Callbacks for purchase, initialization, volume and privacy events; ContactUs keeps one in a
 * public field.
 */
package com.telsara.boot;

public interface IChannelControlListener {
    void onPurchaseSuccess(String msg);
    void onPurchaseFailed(String msg);

    void onInitializeFailed(String productID);

    void onResumePurchase(String productID);

    void isActivityOk();

    // 音量
    void VolumeControl(String productID);
    void showPrivacy();
}
