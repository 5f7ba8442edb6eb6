/*
 * Forwards each sign-in SDK callback to Unity by calling UnitySendMessage on one fixed game
 * object, using the callback name as the Unity method and a string as payload. Payloads are fixed
 * tokens such as "ok", raw strings from the SDK, or JSON built with JSONObject or
 * AuthCommon.toJson. The class holds no per-call state, only the constant target name.
 */
package com.galtevel.unity.ssoplugin;

import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.sso.common.AuthCommon;
import com.galtevel.sso.listener.GaltevelSSOListener;
import com.facebook.FacebookException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelSSOListenerForUnity implements GaltevelSSOListener {

	/**
	 * Every UnitySendMessage call here targets this game object name, so it must match the
	 * receiving object in the Unity scene.
	 */
	private static final String MANAGER_NAME = "AndroidAuthManager";

	public GaltevelSSOListenerForUnity() {

	}

	@Override
	public boolean onGaltevelInspection(String st, String et, String utype, String reqCode, int type) {
		CLog.d();
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onGaltevelInspection", "inspection");
		// Returns false for every call, and none of the five arguments reach Unity; Unity only
		// gets the token "inspection".
		return false;
	}

	@Override
	public void onChangedUserInfo(String uniqueId, String nickName) {
		CLog.d();
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onChangedUserInfo", uniqueId);
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		CLog.d("", "error : " + errorCode + " : " + errorMsg);
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onError", errorMsg);
	}
	
	@Override
	public void onLoginSuccess(String userType, String uniqueId, String nickName) {	
		CLog.d();
		JSONObject jobj = new JSONObject();
		try {
			// Keys st, et and utype carry userType, uniqueId and nickName in that order; a failed
			// put is only printed, and the JSON is still sent with the keys that succeeded.
			jobj.put("st", userType);
			jobj.put("et", uniqueId);
			jobj.put("utype", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onSuccessLogin", jobj.toString());
	}

	@Override
	public void onLogoutSuccess() {
		CLog.d();
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onSuccessLogout", "ok");
	}

	@Override
	public void onReboot(String uniqueId, String nickName) {
		CLog.d();
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("st", uniqueId);
			jobj.put("et", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onReboot", jobj.toString());
	}

	@Override
	public void onSuccessFriendInvite(Bundle result, FacebookException e) {
		CLog.d();
		Bundle bundle;
		
		// A null result is replaced by an empty Bundle so the flag below can still be added; a
		// non-null result is changed in place.
		if(result != null) {
			bundle = result;
		} else {
			bundle = new Bundle();
		}
		
		// The flag is true only when no FacebookException was passed; for example, a null e with a
		// null result gives JSON holding just this flag.
		bundle.putBoolean("result", e == null);
		
		// Stays empty if toJson throws, so Unity then receives an empty string.
		String jsonResult = "";
		
		try {
			jsonResult = AuthCommon.toJson(bundle);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onSuccessFriendInvite", jsonResult);
	}

	@Override
	public void onSuccessFriendList(String response) {
		CLog.d();
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onSuccessFriendList", response);
	}

	@Override
	public void onSuccessPost(Bundle result, FacebookException e) {
		CLog.d();
		
		Bundle bundle;
		
		if(result != null) {
			bundle = result;
		} else {
			bundle = new Bundle();
		}
		
		// Same flag and null fallback as the friend-invite callback.
		bundle.putBoolean("result", e == null);
		
		String jsonResult = "";
		
		try {
			jsonResult = AuthCommon.toJson(bundle);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onSuccessPost", jsonResult);
	}

	@Override
	public void onWithoutLoginInfo(int errorCode, String errorMsg) {
		CLog.d();
		// The error code and message are dropped; Unity only receives "ok".
		UnityPlayer.UnitySendMessage(MANAGER_NAME, "onWithoutLoginInfo", "ok");
	}

}
