/*
 * Holds the command prefixes that FakerActivity.callJava tests with startsWith against each string
 * sent from the game.
 */
package com.telsara.boot;

public class Constant {

    /**
     * No prefix here is the start of another, so one incoming command matches at most one of them.
     */
    public static class JNI_MSG {
        public static String MSG_TRIGGER_TAG_CUSTOM_AD = "msg_trigger_custom_ad";
        public static String SHOW_TEMPLATE_AD = "show_template_ad";
        public static String SHOW_REWARD_AD = "show_reward_ad";
        public static String SHOW_BANNERA_AD = "show_bannera_ad";
        public static String CLOSE_BANNERA_AD = "close_bannera_ad";
        public static String SHOW_BANNERB_AD = "show_bannerb_ad";
        public static String CLOSE_BANNERB_AD = "close_bannerb_ad";
        public static String SHOW_TOP_FULL = "show_top_full";

    }
}
