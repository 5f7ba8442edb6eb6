/*
 * Bridges a Unity3D game to the GHome singleton. Most entry points post their work to the
 * activity's UI thread, and those that take a gameObjectName first store it in the shared static
 * receiver, then call the matching GHome method. GHome results arrive through IGHomeApi.Callback,
 * and each wrapper turns them into a JSON string with code, message and data fields. That string
 * is sent to Unity by reflection under a fixed callback method name. destroy, pause, resume,
 * loginArea and showFloatIcon pass no callback and leave the receiver untouched, while
 * getChannelCode returns its value directly on the calling thread.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.ReflectorUtil;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以下是供Unity3D 调用的接口
 */
public class Unity3d {

    /**
     * Only one receiver is kept for every request, and only UI-thread runnables write it, so the
     * latest write applies to every reply still pending. If a login is pending and getTicket then
     * names another object, the login reply goes to that other object.
     */
    static String unityMessageReceiver = "";// 消息接收者

    /**
     * Lifecycle forwarding only: nothing is reported back to Unity, so there is no receiver to
     * set.
     */
    public static void destroy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().destroy(activity);
            }
        });
    }

    public static void doExtend(final Activity activity, final String gameObjectName, final int extendCode,
                                final String param) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This must be set before the SDK call, because the callback reads the field
                // rather than capturing gameObjectName.
                unityMessageReceiver = gameObjectName;

                // Writes the raw param to standard output, unlike the other log lines, which go
                // through LogDebugger.
                System.out.println(param);
                Map<String, String> data = new HashMap<String, String>();
                try {
                    // Flattens only the top level of param into string pairs, since getString
                    // renders non-string values as text. For example, {"a":1,"b":"x"} becomes
                    // a="1", b="x". If parsing fails, the error is logged and GHome still gets the
                    // map as filled so far, which may be empty.
                    JSONObject json = new JSONObject(param);
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        data.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    LogDebugger.exception(e.getMessage());
                }
                System.out.println("extend param " + data);

                // extendCode and the flattened map go to GHome unchanged, and the reply is routed
                // to GHDoExtendCallback.
                GHome.getInstance().doExtend(activity, extendCode, data, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHDoExtendCallback", resultCode, message, data);
                    }
                });
            }

        });
    }

    public static void getAreaConfig(final Activity activity, final String gameObjectName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().getAreaConfig(activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHGetAreaConfigCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    /**
     * 获取渠道号
     */
    public static String getChannelCode() {
        // Logs through the exception channel and calls getChannelCode twice. Unlike the other
        // wrappers it does not hop to the UI thread, so it runs on whichever thread Unity calls
        // from.
        LogDebugger.exception("GHome.getChannelCode " + GHome.getInstance().getChannelCode());
        return GHome.getInstance().getChannelCode();
    }

    public static void getProductConfig(final Activity activity, final String gameObjectName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().getProductConfig(activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHGetProductConfigCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    public static void getTicket(final Activity activity, final String gameObjectName, final String appID,
                                 final String areaID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().getTicket(activity, appID, areaID, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHGetTicketCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    /**
     * 初始化
     */
    public static void initialize(final Activity activity, final String gameObjectName, final String gameID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().initialize(activity, gameID, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHInitializeCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    public static void login(final Activity activity, final String gameObjectName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().login(activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHLoginCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    /**
     * No gameObjectName is taken and no callback is given, so this call never produces a Unity
     * message.
     */
    public static void loginArea(final Activity activity, final String areaID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().loginArea(activity, areaID);
            }
        });
    }

    public static void logout(final Activity activity, final String gameObjectName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().logout(activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHLogoutCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    /**
     * Only forwards the pause to GHome on the UI thread, with no reply to Unity.
     */
    public static void pause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().pause(activity);
            }
        });
    }

    /**
     * All four string arguments pass to GHome as given, and the outcome goes to GHPayCallback.
     */
    public static void pay(final Activity activity, final String gameObjectName, final String orderID,
                           final String areaID, final String productID, final String extInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityMessageReceiver = gameObjectName;
                GHome.getInstance().pay(activity, orderID, areaID, productID, extInfo, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int resultCode, String message, Map<String, String> data) {
                        sendUnityMessage("GHPayCallback", resultCode, message, data);
                    }
                });
            }
        });
    }

    public static void resume(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().resume(activity);
            }
        });
    }

    /**
     * methodName is the Unity method that receives json. The target object is
     * always unityMessageReceiver, taken as it stands when the message is sent rather than when
     * the request began.
     */
    public static void sendUnityMessage(String methodName, String json) {
        try {
            // Logs the call in Unity's own syntax, for example Unity3d
            // GHLoginCallback({"code":0,...}).
            LogDebugger.println(String.format("Unity3d %s(%s);", methodName, json));
            // Resolves UnityPlayer.UnitySendMessage by class and method name at run time, so no
            // compile-time dependency on the Unity player is needed. The arguments are the
            // receiver object, the Unity method and the payload.
            ReflectorUtil.invoke("com.unity3d.player.UnityPlayer", "UnitySendMessage",
                    unityMessageReceiver, methodName, json);
        } catch (UnsatisfiedLinkError e) {
            // An UnsatisfiedLinkError, raised when the native side behind UnitySendMessage is not
            // linked, is only printed when debug logging is on, and the message is dropped.
            if (Assembly.showDebugLog)
                e.printStackTrace();
        }
    }

    /**
     * Builds the payload for every callback. For example, code 0, message "ok" and data {uid="7"}
     * yield {"code":0,"message":"ok","data":{"uid":"7"}}.
     */
    public static void sendUnityMessage(String methodName, int resultCode, String message,
                                        Map<String, String> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", resultCode);
            json.put("message", message);
            // With null data the key is still written, as an empty string, so the Unity side
            // always finds "data" but must handle both an object and a string.
            if (data != null)
                json.put("data", new JSONObject(data));
            else
                json.put("data", "");

            // A JSONException before this line means nothing is sent, so Unity then gets no reply
            // for that request.
            sendUnityMessage(methodName, json.toString());
        } catch (JSONException e) {
            if (Assembly.showDebugLog) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isShow and position pass through to GHome unchecked, and no reply is sent to Unity.
     */
    public static void showFloatIcon(final Activity activity, final boolean isShow, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().showFloatIcon(activity, isShow, position);
            }
        });
    }

}
