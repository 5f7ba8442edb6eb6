/*
 * Places the Unity player in a relative layout and gives that layout to the SSO plug-in. It then
 * builds the purchase module and starts GCM registration. Other code reaches the running activity
 * through the static instance field. Lifecycle callbacks keep mActive in step with the foreground
 * state and pass activity results on to the purchase module.
 */
package com.galdavik.chainchronicle.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.galtevel.unity.ssoplugin.GaltevelSSOPlugin;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

/**
 * The activity that Android launches: it shows the Unity view and joins the plug-ins to it.
 */
public class MainActivity extends Activity {
	// The running activity; null when it is not running.
	public static MainActivity instance = null;

	// In-app purchase, called by Unity.
	public IAPModule mIAPModule;

	protected UnityPlayer mUnityPlayer;

	// GCM registration ID; "" when unregistered.
	private String mGCMRegistrationId = "";

	private boolean mActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the plug-ins and the purchase module are built, so anything they reach
		// through instance already finds this activity.
		instance = this;

		mUnityPlayer = new UnityPlayer(this);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(mUnityPlayer);
		setContentView(layout);
		GaltevelSSOPlugin.init(this, layout);

		mIAPModule = new IAPModule(this);

		GCMRegistrar.register(this, GCMIntentService.GCM_SENDER_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
	}

	@Override
	protected void onPause() {
		mActive = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mIAPModule.dispose();
		// A newer activity may already have replaced instance; clearing the field only when it
		// still points here keeps that newer one reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIAPModule.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isActive() {
		return mActive;
	}

	public void SetGCMRegistrationId(String registrationId) {
		DebugUtil.Log.d("Unity", "===============MainActivity::SetGCMRegistrationId : " + registrationId);
		mGCMRegistrationId = registrationId;
	}

	public String GetGCMRegistrationId() {
		return mGCMRegistrationId;
	}
}
