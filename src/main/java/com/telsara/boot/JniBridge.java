package com.telsara.boot;

/**
 * The way the game hands its messages to Java: each value is one of Constant.JNI_MSG.
 */
public interface JniBridge {
    void onJniCall(String value);
}
