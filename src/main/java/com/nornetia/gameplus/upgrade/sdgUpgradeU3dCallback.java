/*
 * Turns each upgrade event into a JSON string with a "code" and a "msg" key and forwards it to a
 * Unity game object through UnityPlayer.UnitySendMessage. The Unity method that is called has the
 * same name as the event. The progress event also adds a nested "data" object. Every handler reads
 * the object name that Init stores, so Init must run before any event arrives, because until then
 * that name is null. A JSONException while building the object is only printed, and the message
 * still goes out with whatever keys were already added.
 */
package com.nornetia.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class sdgUpgradeU3dCallback implements UpgradeCallback {

	/**
	 * Same tag value as the wrapper class, so logs from both classes appear under one tag.
	 */
	private static String TAG = "U3DWRAP";
	/**
	 * Target game object for every UnitySendMessage call; it stays null until Init runs.
	 */
	private String myUnityObj = null;

	public void Init(String unityObj) {
		Log.v(TAG, "call Init,in[" + unityObj + "]");

		myUnityObj = unityObj;

		Log.v(TAG, "end call Init");
	}

	/**
	 * Cancellation is reported with code 0 and an empty msg, the same payload as the start events,
	 * so Unity can tell them apart only by method name.
	 */
	public void onDownloadCancel() {
		Log.v(TAG, "call onDownloadCancel");

		JSONObject result = new JSONObject();

		try {
			result.put("code", 0);
			result.put("msg", "");

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = result.toString();
		Log.v(TAG, "end call onDownloadCancel,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onDownloadCancel",szResult);

		
	}

	/**
	 * Unlike the other handlers this writes no log line. For progress 50 and total 200 the payload
	 * has code 0, an empty msg, and data holding progress 50 and total 200.
	 */
	public void onDownloadChange(int progress, int total) {
		JSONObject jresult = new JSONObject();
		JSONObject jdata = new JSONObject();		

		try {
			jresult.put("code", 0);
			jresult.put("msg", "");
			
			jdata.put("progress", progress);
			jdata.put("total", total);
			jresult.put("data", jdata);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		UnityPlayer.UnitySendMessage(myUnityObj,"onDownloadChange",szResult);
		
	}

	/**
	 * success true becomes code 1 and false becomes code 0, and message is passed through as msg.
	 * A null message leaves out the msg key, because JSONObject.put removes a key when its value
	 * is null.
	 */
	public void onDownloadFinish(boolean success, String message) {
		Log.v(TAG, "call onDownloadFinish");
		JSONObject jresult = new JSONObject();

		try {
			if (success) {
				jresult.put("code", 1);
			} else {
				jresult.put("code", 0);
			}

			jresult.put("msg", message);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onDownloadFinish,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onDownloadFinish",szResult);
	}

	public void onDownloadStart() {
		Log.v(TAG, "call onDownloadStart");
		JSONObject jresult = new JSONObject();

		try {
			jresult.put("code", 0);
			jresult.put("msg", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onDownloadStart,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onDownloadStart",szResult);

	}

	/**
	 * Errors also carry code 0, so only the "onError" method name sets them apart from the start
	 * and cancel events.
	 */
	public void onError(String msgString) {
		Log.v(TAG, "call onError");
		JSONObject jresult = new JSONObject();

		try {
			jresult.put("code", 0);
			jresult.put("msg", msgString);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onError,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onError",szResult);

	}

	/**
	 * Uses the same mapping as onDownloadFinish: success gives code 1, failure gives code 0, and
	 * message becomes msg.
	 */
	public void onMD5CheckFinish(boolean success, String message) {
		Log.v(TAG, "call onMD5CheckFinish");
		JSONObject jresult = new JSONObject();

		try {
			if (success) {
				jresult.put("code", 1);
			} else {
				jresult.put("code", 0);
			}

			jresult.put("msg", message);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onMD5CheckFinish,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onMD5CheckFinish",szResult);

	}

	public void onMD5CheckStart() {
		Log.v(TAG, "call onMD5CheckStart");
		JSONObject jresult = new JSONObject();

		try {
			jresult.put("code", 0);
			jresult.put("msg", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onMD5CheckStart,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onMD5CheckStart",szResult);

	}

	/**
	 * retCode is copied into code unchanged instead of being reduced to 0 or 1, so Unity sees the
	 * full range of values that UpgradeUtility reports.
	 */
	public void onUpgradeInfoResult(int retCode, String message) {
		Log.v(TAG, "call onUpgradeInfoResult");
		JSONObject jresult = new JSONObject();

		try {
			jresult.put("code", retCode);
			jresult.put("msg", message);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		String szResult = jresult.toString();
		Log.v(TAG, "end call onUpgradeInfoResult,Result[" + szResult + "]");
		UnityPlayer.UnitySendMessage(myUnityObj,"onUpgradeInfoResult",szResult);

	}
}
