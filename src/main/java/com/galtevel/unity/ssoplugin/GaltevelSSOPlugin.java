package com.galtevel.unity.ssoplugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.sso.GaltevelSSO;
import com.galtevel.sso.common.AuthCommon;

public class GaltevelSSOPlugin {
	private static GaltevelSSOPlugin instance = new GaltevelSSOPlugin();
	
	private static Activity mActivity;
	private static RelativeLayout mMainLayout;
	
	private static GaltevelSSO mGaltevelSSO;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, so
	 * the cases below run on that thread. Codes 1 to 3 build GaltevelSSO first if it is missing.
	 * Unknown codes are ignored.
	 */
	private static Handler unityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This replaces any existing instance, including one that codes 1 to 3 built
				// earlier.
				mGaltevelSSO = new GaltevelSSO(mActivity, new GaltevelSSOListenerForUnity(), mMainLayout);
				break;
			case 1:
				if(mGaltevelSSO == null) {
					mGaltevelSSO = new GaltevelSSO(mActivity, new GaltevelSSOListenerForUnity(), mMainLayout);
				}
				mGaltevelSSO.checkCertification();
				break;
			case 2:
				if(mGaltevelSSO == null) {
					mGaltevelSSO = new GaltevelSSO(mActivity, new GaltevelSSOListenerForUnity(), mMainLayout);
				}
				mGaltevelSSO.logout();
				break;
			case 3:
				if(mGaltevelSSO == null) {
					mGaltevelSSO = new GaltevelSSO(mActivity, new GaltevelSSOListenerForUnity(), mMainLayout);
				}
				mGaltevelSSO.requestGuestLogin();
				break;
			default:
				break;
			}
		}		
	};
	
	private GaltevelSSOPlugin() {}
	
	public static GaltevelSSOPlugin getInstance() {
		return instance;
	}
	
	/**
	 * Must run before any queued message is handled, because GaltevelSSO is built from these fields.
	 */
	public static void init(Activity activity, RelativeLayout mainLayout) {
		mActivity = activity;
		mMainLayout = mainLayout;
	}
	
	public static void initAuth() {
		unityHandler.sendEmptyMessage(0);
	}
	
	public static void checkCertification() {
		unityHandler.sendEmptyMessage(1);
	}
	
	public static void logout() {
		unityHandler.sendEmptyMessage(2);
	}
	
	public static void loginGuest() {
		unityHandler.sendEmptyMessage(3);
	}
	
	/**
	 * These run on the caller's thread and use mGaltevelSSO directly. They throw NullPointerException
	 * until a handler message has created it.
	 */
	public void loginMemberByUnity() {
		mGaltevelSSO.showLoginView();
	}
	
	public void loginFacebookByUnity() {
		mGaltevelSSO.requestFacebookLogin();
	}
	
	public void showMyinfoByUnity() {
		mGaltevelSSO.showMyInfoView();
	}
	
	public void showMyinfoFacebookByUnity() {
		mGaltevelSSO.showMyInfoFacebook();
	}
	
	public void showConvertJoinByUnity() {
		mGaltevelSSO.showConvertJoinView();
	}
	
	public void requestFriendListByUnity() {
		CLog.e("", "requestFriendListByUnity");
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mGaltevelSSO.reqeustFacebookFriendList();
			}
		});
	}
	
	public void requestFriendInviteByUnity(final String friendId, final String title, final String message) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mGaltevelSSO.reqeustFacebookFriendInvite(friendId, title, message);
			}
		});
	}
	
	public void requestFacebookPostByUnity(String bundleJson) {
		CLog.e("", "requestFriendListByUnity");
		
		// The JSON is parsed on the calling thread. Only the post itself runs on the UI thread.
		final Bundle bundle = AuthCommon.toBundle(bundleJson);
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mGaltevelSSO.reqeustFacebookPost(bundle);
			}
		});
		
	}
	
	public int checkUserType() {
		return mGaltevelSSO.getIntUserType();
	}
	
	/**
	 * @return true:일반회원
	 */
	@Deprecated
	public boolean checkRegularMember() {
		// Per the Javadoc, user type 1 is a regular member.
		return mGaltevelSSO.getIntUserType() == 1;
	}
}
