/*
 * Static entry points for Unity that share one UpgradeUtility and one sdgUpgradeU3dCallback, both
 * built in the static initializer. They pass UnityPlayer.currentActivity where an activity is
 * needed. InitUpgradeAsync and startUpdate first bind the callback to a Unity object name, and
 * together with stopUpdate they post their work to the UI thread and return at once, so results
 * arrive later through the callback. InitUpgrade and checkNetworkStatus run on the calling thread
 * and return an int.
 */
package com.nornetia.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class sdgUpgradeU3dWrap {

	private static String TAG = "U3DWRAP";
	private static UpgradeUtility s_updateUtil;
	private static sdgUpgradeU3dCallback s_callback;
	/**
	 * Set by the first InitUpgradeAsync or startUpdate call, so later unityObj arguments are
	 * ignored and every event goes to the first object named.
	 */
	private static boolean bCallbackInit = false;

	static {
		s_updateUtil = new UpgradeUtility();
		s_callback = new sdgUpgradeU3dCallback();
	}

	public static int InitUpgrade() {
		// Uses a default timeout of 2000 ms.
		return InitUpgradeEx(2000);
	}

	public static void InitUpgradeAsync(String unityObj) {
		Log.v(TAG, "call InitUpgradeAsync");
		if (bCallbackInit == false) {
			s_callback.Init(unityObj);
			bCallbackInit = true;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				s_updateUtil.InitUpgradeAsync(UnityPlayer.currentActivity,s_callback);
			}
		});
		Log.v(TAG, "end call InitUpgradeAsync");
	}

	public static int InitUpgradeEx(int timeoutms) {
		Log.v(TAG, "call InitUpgrade");
		int result = s_updateUtil.InitUpgrade(UnityPlayer.currentActivity, timeoutms);
		Log.v(TAG, "end call InitUpgrade,Result["+result+"]");
		return result;
	}

	public static int checkNetworkStatus() {
		Log.v(TAG, "call checkNetworkStatus,in["+UnityPlayer.currentActivity+"]");
		int result = s_updateUtil.checkNetworkStatus(UnityPlayer.currentActivity, false);
		Log.v(TAG, "end call checkNetworkStatus,Result["+result+"]");
		return result;
	}

	public static void startUpdate(String unityObj) {
		Log.v(TAG, "call startUpdate,in["+unityObj+"]");
		if ( bCallbackInit == false ) {
			s_callback.Init(unityObj);
			bCallbackInit = true;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				s_updateUtil.startUpdate(s_callback);
			}
		});
		Log.v(TAG, "end call startUpdate");
	}

	public static void stopUpdate() {
		Log.v(TAG, "call stopUpdate");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				s_updateUtil.stopUpdate();
			}
		});
		Log.v(TAG, "end call stopUpdate");
	}
}
