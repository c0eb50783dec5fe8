// Stand-in for the Sun ad SDK: no ad network. GetConfig plays the ad server with the JSON file that
// the system property sun.config names; the ad calls log what they would show and answer at once.
// Robolectric leaves com.sun.* to the JVM's own class loader, outside its Android sandbox, so this
// class names no Android type: it takes the activity and the key event as Object and reaches
// Android's Log, Handler and JSONObject through the class loader of the running app.
package com.sun.sdk;

import com.sun.common.enums.TEMPLATE_TYPE;
import com.sun.common.infos.TempLateInfo;
import com.sun.common.interfaces.ICallBack;
import com.sun.common.interfaces.IResult;
import com.sun.common.interfaces.IVideoResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

public class Sun {
    private static final Map<TEMPLATE_TYPE, IResult> shown = new EnumMap<>(TEMPLATE_TYPE.class);

    private static Class<?> android(String name) throws ReflectiveOperationException {
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }

    private static void log(String msg) {
        try {
            android("android.util.Log").getMethod("d", String.class, String.class).invoke(null, "Sun", msg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void InitSun(Object activity) {
        log("InitSun " + activity.getClass().getSimpleName());
    }

    public static void GetConfig(final ICallBack callBack) {
        final String path = System.getProperty("sun.config");
        try {
            Class<?> looper = android("android.os.Looper");
            Object handler = android("android.os.Handler").getConstructor(looper).newInstance(looper.getMethod("getMainLooper").invoke(null));
            handler.getClass().getMethod("post", Runnable.class).invoke(handler, (Runnable) () -> {
                Object config;
                try {
                    String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                    config = android("org.json.JSONObject").getConstructor(String.class).newInstance(json);
                } catch (Exception e) {
                    log("GetConfig Error " + e);
                    callBack.Error(e.toString());
                    return;
                }
                log("GetConfig " + config);
                callBack.Args(config);
                callBack.Done();
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void ShowTempLate(TempLateInfo info, IResult result) {
        log("ShowTempLate " + info.type + " " + info.pos + " " + info.pos2);
        shown.put(info.type, result);
        result.OnShow();
    }

    public static void CloseTempLate(TEMPLATE_TYPE type) {
        log("CloseTempLate " + type);
        IResult result = shown.remove(type);
        if (result != null) {
            result.OnClose();
        }
    }

    public static void ShowCustom(IResult result) {
        log("ShowCustom");
        result.OnError("no custom creative");
    }

    public static void ShowVideo(IVideoResult result) {
        log("ShowVideo");
        result.OnReward();
        result.OnClose();
    }

    public static void OnKeyDown(int keyCode, Object event) {
        log("OnKeyDown " + keyCode);
    }

    public static void onBackPressed() {
        log("onBackPressed");
    }

    public static void OnResume() {
        log("OnResume");
    }

    public static void OnStop() {
        log("OnStop");
    }
}
