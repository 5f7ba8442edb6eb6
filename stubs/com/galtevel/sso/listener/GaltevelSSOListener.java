// The SSO sign-in SDK's listener interface (com.galtevel.sso), which no registry serves: the events
// that GaltevelSSOListenerForUnity receives.
package com.galtevel.sso.listener;

import android.os.Bundle;

import com.facebook.FacebookException;

public interface GaltevelSSOListener {
	boolean onGaltevelInspection(String st, String et, String utype, String reqCode, int type);

	void onChangedUserInfo(String uniqueId, String nickName);

	void onError(int errorCode, String errorMsg);

	void onLoginSuccess(String userType, String uniqueId, String nickName);

	void onLogoutSuccess();

	void onReboot(String uniqueId, String nickName);

	void onSuccessFriendInvite(Bundle result, FacebookException e);

	void onSuccessFriendList(String response);

	void onSuccessPost(Bundle result, FacebookException e);

	void onWithoutLoginInfo(int errorCode, String errorMsg);
}
