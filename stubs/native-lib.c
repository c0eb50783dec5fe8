/*
 * Stand-in for the game's native-lib. It keeps the object that registerCallBack gives; fakeApp and
 * fakeDex stand in for code that the real library hides: they decode and load nothing, and only
 * log. Everything logs through android.util.Log.
 */
#include "com_telsara_boot_FakerActivity.h"

static jobject callBack;

static void logd(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "native-lib"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerActivity_registerCallBack(JNIEnv *env, jobject thiz, jobject obj) {
    if (callBack != NULL) {
        (*env)->DeleteGlobalRef(env, callBack);
    }
    callBack = (*env)->NewGlobalRef(env, obj);
    logd(env, "registerCallBack: callback kept");
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerActivity_fakeApp(JNIEnv *env, jobject thiz, jobject activity) {
    logd(env, (*env)->IsSameObject(env, activity, callBack) ? "fakeApp: activity is the registered callback"
                                                            : "fakeApp: activity is not the registered callback");
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerActivity_fakeDex(JNIEnv *env, jobject thiz, jobject context) {
    logd(env, "fakeDex: context received, nothing to load");
}

JNIEXPORT void JNICALL Java_com_telsara_boot_FakerActivity_rewardCallBack(JNIEnv *env, jobject thiz) {
    logd(env, "rewardCallBack: reward reached the native side");
}
