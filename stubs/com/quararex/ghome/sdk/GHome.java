// Plain stand-in for the game platform SDK (com.quararex.ghome.sdk.GHome) and its sign-in and
// payment services, which are not rebuilt here. It answers from its own state and input: a call
// before initialize or login answers with an error code, and pay answers unpaid. The float icon is
// a plain placeholder view.
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornetia.gameplus.log.LogDebugger;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GHome {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_INITIALIZED = -1;
    public static final int CODE_NOT_LOGGED_IN = -2;
    public static final int CODE_PAY_FAILED = -3;

    private static final String CHANNEL_CODE = "1";
    // Float icon positions 0 to 3: top left, top right, bottom left, bottom right.
    private static final int[] ICON_GRAVITY = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };

    private static final GHome instance = new GHome();

    private String gameID;
    private String userID;
    private String areaID;
    private TextView floatIcon;

    public static GHome getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String gameID, IGHomeApi.Callback callback) {
        this.gameID = gameID;
        callback.callback(CODE_SUCCESS, "initialized", data("gameId", gameID));
    }

    public void login(Activity activity, IGHomeApi.Callback callback) {
        if (initialized(callback)) {
            userID = UUID.randomUUID().toString();
            callback.callback(CODE_SUCCESS, "login", data("userId", userID));
        }
    }

    public void loginArea(Activity activity, String areaID) {
        LogDebugger.println("GHome.loginArea " + areaID);
        this.areaID = areaID;
    }

    public void logout(Activity activity, IGHomeApi.Callback callback) {
        if (loggedIn(callback)) {
            userID = null;
            areaID = null;
            callback.callback(CODE_SUCCESS, "logout", null);
        }
    }

    public void pay(Activity activity, String orderID, String areaID, String productID, String extInfo,
                    IGHomeApi.Callback callback) {
        if (loggedIn(callback)) {
            Map<String, String> data = data("orderId", orderID);
            data.put("productId", productID);
            callback.callback(CODE_PAY_FAILED, "unpaid", data);
        }
    }

    public void getTicket(Activity activity, String appID, String areaID, IGHomeApi.Callback callback) {
        if (loggedIn(callback)) {
            String ticket = userID + "." + appID + "." + areaID + "." + UUID.randomUUID();
            callback.callback(CODE_SUCCESS, "ticket", data("ticket", ticket));
        }
    }

    public void getAreaConfig(Activity activity, IGHomeApi.Callback callback) {
        if (initialized(callback)) {
            Map<String, String> data = data("gameId", gameID);
            if (areaID != null) {
                data.put("areaId", areaID);
            }
            callback.callback(CODE_SUCCESS, "area config", data);
        }
    }

    public void getProductConfig(Activity activity, IGHomeApi.Callback callback) {
        if (initialized(callback)) {
            callback.callback(CODE_SUCCESS, "product config", data("gameId", gameID));
        }
    }

    public String getChannelCode() {
        return CHANNEL_CODE;
    }

    public void doExtend(Activity activity, int extendCode, Map<String, String> data, IGHomeApi.Callback callback) {
        if (initialized(callback)) {
            callback.callback(extendCode, "extend", data);
        }
    }

    public void pause(Activity activity) {
        LogDebugger.println("GHome.pause");
    }

    public void resume(Activity activity) {
        LogDebugger.println("GHome.resume");
    }

    public void destroy(Activity activity) {
        LogDebugger.println("GHome.destroy");
        showFloatIcon(activity, false, 0);
        userID = null;
        areaID = null;
    }

    public void showFloatIcon(Activity activity, boolean isShow, int position) {
        if (floatIcon != null) {
            ((FrameLayout) floatIcon.getParent()).removeView(floatIcon);
            floatIcon = null;
        }
        if (isShow) {
            floatIcon = new TextView(activity);
            floatIcon.setText("G");
            floatIcon.setTextColor(Color.WHITE);
            floatIcon.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            floatIcon.setGravity(Gravity.CENTER);
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            activity.addContentView(floatIcon, new FrameLayout.LayoutParams(size, size,
                    ICON_GRAVITY[Math.floorMod(position, ICON_GRAVITY.length)]));
        }
    }

    private boolean initialized(IGHomeApi.Callback callback) {
        if (gameID == null) {
            callback.callback(CODE_NOT_INITIALIZED, "not initialized", null);
            return false;
        }
        return true;
    }

    private boolean loggedIn(IGHomeApi.Callback callback) {
        if (!initialized(callback)) {
            return false;
        }
        if (userID == null) {
            callback.callback(CODE_NOT_LOGGED_IN, "not logged in", null);
            return false;
        }
        return true;
    }

    private static Map<String, String> data(String key, String value) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        return data;
    }
}
