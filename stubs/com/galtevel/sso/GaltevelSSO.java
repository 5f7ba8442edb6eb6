// Plain stand-in for the SSO sign-in SDK (com.galtevel.sso.GaltevelSSO) and its sign-in and Facebook
// services, which are not rebuilt here. It answers each call through the listener from its own state:
// guest, member and Facebook logins give a user type and a new unique id; what it shows is a plain
// placeholder view in the layout it was given.
package com.galtevel.sso;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.sso.listener.GaltevelSSOListener;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelSSO {
	public static final int USER_TYPE_NONE = 0;
	public static final int USER_TYPE_MEMBER = 1;
	public static final int USER_TYPE_GUEST = 2;
	public static final int USER_TYPE_FACEBOOK = 3;

	public static final int ERROR_NO_LOGIN = 100;
	public static final int ERROR_NO_FACEBOOK_LOGIN = 101;

	private final Activity mActivity;
	private final GaltevelSSOListener mListener;
	private final RelativeLayout mLayout;
	private TextView mView;

	private int mUserType = USER_TYPE_NONE;
	private String mUniqueId;
	private String mNickName;
	private int mPostCount = 0;

	public GaltevelSSO(Activity activity, GaltevelSSOListener listener, RelativeLayout layout) {
		mActivity = activity;
		mListener = listener;
		mLayout = layout;
	}

	public int getIntUserType() {
		return mUserType;
	}

	public void checkCertification() {
		if (loggedIn()) {
			mListener.onLoginSuccess(String.valueOf(mUserType), mUniqueId, mNickName);
		}
	}

	public void logout() {
		mUserType = USER_TYPE_NONE;
		mUniqueId = null;
		mNickName = null;
		mListener.onLogoutSuccess();
	}

	public void requestGuestLogin() {
		login(USER_TYPE_GUEST, "Guest");
	}

	public void requestFacebookLogin() {
		login(USER_TYPE_FACEBOOK, "Facebook user");
	}

	public void showLoginView() {
		show("Member login");
		login(USER_TYPE_MEMBER, "Member");
	}

	public void showMyInfoView() {
		if (loggedIn()) {
			show("My info\n" + mNickName + "\n" + mUniqueId);
		}
	}

	public void showMyInfoFacebook() {
		if (facebookLoggedIn()) {
			show("Facebook\n" + mNickName + "\n" + mUniqueId);
		}
	}

	/** A signed-in user joins as a regular member. */
	public void showConvertJoinView() {
		if (!loggedIn()) {
			return;
		}
		show("Join\n" + mUniqueId);
		mUserType = USER_TYPE_MEMBER;
		mNickName = "Member";
		mListener.onChangedUserInfo(mUniqueId, mNickName);
	}

	public void reqeustFacebookFriendList() {
		if (facebookLoggedIn()) {
			try {
				mListener.onSuccessFriendList(new JSONObject().put("id", mUniqueId).put("data", new JSONArray()).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void reqeustFacebookFriendInvite(String friendId, String title, String message) {
		if (facebookLoggedIn()) {
			Bundle result = new Bundle();
			result.putString("request", UUID.randomUUID().toString());
			result.putString("to", friendId);
			mListener.onSuccessFriendInvite(result, null);
		}
	}

	public void reqeustFacebookPost(Bundle params) {
		if (facebookLoggedIn()) {
			Bundle result = new Bundle();
			result.putString("post_id", mUniqueId + "_" + (++mPostCount));
			mListener.onSuccessPost(result, null);
		}
	}

	private boolean loggedIn() {
		if (mUserType == USER_TYPE_NONE) {
			mListener.onWithoutLoginInfo(ERROR_NO_LOGIN, "no login info");
			return false;
		}
		return true;
	}

	private boolean facebookLoggedIn() {
		if (mUserType != USER_TYPE_FACEBOOK) {
			mListener.onError(ERROR_NO_FACEBOOK_LOGIN, "not logged in with Facebook");
			return false;
		}
		return true;
	}

	private void login(int userType, String nickName) {
		mUserType = userType;
		mUniqueId = UUID.randomUUID().toString();
		mNickName = nickName;
		mListener.onLoginSuccess(String.valueOf(mUserType), mUniqueId, mNickName);
	}

	// The placeholder for the SDK's views: one white panel with black text, closed by a tap.
	private void show(String text) {
		if (mView == null) {
			mView = new TextView(mActivity);
			mView.setBackgroundColor(Color.WHITE);
			mView.setTextColor(Color.BLACK);
			mView.setGravity(Gravity.CENTER);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLayout.removeView(v);
					mView = null;
				}
			});
			mLayout.addView(mView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		mView.setText(text);
	}
}
