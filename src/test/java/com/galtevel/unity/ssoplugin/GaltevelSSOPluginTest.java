/*
 * Exercises GaltevelSSOPlugin's sign-in flow on a running MainActivity and reads each result back
 * as the newest text sent to AndroidAuthManager. Static calls answer through the main looper and
 * need AppRun.idle before reading, while most ByUnity calls are read at once. The last test drives
 * GaltevelSSOListenerForUnity directly to see how callback arguments become the JSON Unity gets.
 */
package com.galtevel.unity.ssoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.galdavik.chainchronicle.cn.AppRun;
import com.galdavik.chainchronicle.cn.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaltevelSSOPluginTest {
	private final GaltevelSSOPlugin plugin = GaltevelSSOPlugin.getInstance();
	private MainActivity activity;

	@Before
	public void startApp() {
		// The activity must exist first, since MainActivity.onCreate calls GaltevelSSOPlugin.init
		// with its layout; idling drains what initAuth posted.
		activity = AppRun.start().get();
		GaltevelSSOPlugin.initAuth();
		AppRun.idle();
	}

	private static String last(String method) {
		return AppRun.lastUnity("AndroidAuthManager " + method);
	}

	private static String loginField(String key) throws Exception {
		// Reads one field of the newest onSuccessLogin JSON; the tests expect st to be "2" after a
		// guest login, "1" after a member login and "3" after a Facebook login.
		return new JSONObject(last("onSuccessLogin")).getString(key);
	}

	@Test
	public void signInEventsReachUnity() throws Exception {
		GaltevelSSOPlugin.checkCertification();
		AppRun.idle();
		// With nobody signed in, checkCertification answers onWithoutLoginInfo instead of a login.
		assertEquals("ok", last("onWithoutLoginInfo"));

		GaltevelSSOPlugin.loginGuest();
		AppRun.idle();
		assertEquals("2", loginField("st"));
		assertEquals("Guest", loginField("utype"));
		assertFalse(plugin.checkRegularMember());

		plugin.loginMemberByUnity();
		assertEquals("1", loginField("st"));
		String memberId = loginField("et");
		assertEquals(1, plugin.checkUserType());
		assertTrue(plugin.checkRegularMember());

		GaltevelSSOPlugin.checkCertification();
		AppRun.idle();
		// After a member login, checkCertification answers with the stored login, so et keeps the
		// member's ID.
		assertEquals(memberId, loginField("et"));

		plugin.loginFacebookByUnity();
		assertEquals("3", loginField("st"));

		GaltevelSSOPlugin.logout();
		AppRun.idle();
		assertEquals("ok", last("onSuccessLogout"));
		// Logout drops checkUserType to 0 from the 1 the member login gave.
		assertEquals(0, plugin.checkUserType());
	}

	@Test
	public void viewsShowAndConvertJoin() throws Exception {
		GaltevelSSOPlugin.loginGuest();
		AppRun.idle();
		String guestId = loginField("et");

		plugin.showMyinfoByUnity();
		// The content view's first child is the RelativeLayout from MainActivity.onCreate, and the
		// info view is expected as its last child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView shown = (TextView) layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(shown.getText().toString().contains(guestId));

		plugin.showMyinfoFacebookByUnity();
		assertEquals("not logged in with Facebook", last("onError"));

		plugin.showConvertJoinByUnity();
		// Converting a guest keeps the guest's ID and makes the user a regular member.
		assertEquals(guestId, last("onChangedUserInfo"));
		assertTrue(plugin.checkRegularMember());
	}

	@Test
	public void facebookRequestsNeedFacebookLogin() throws Exception {
		plugin.requestFriendListByUnity();
		AppRun.idle();
		// Facebook requests answer onError until loginFacebookByUnity has signed in.
		assertEquals("not logged in with Facebook", last("onError"));

		plugin.loginFacebookByUnity();
		String id = loginField("et");
		plugin.requestFriendListByUnity();
		plugin.requestFriendInviteByUnity("friend-9", "Join me", "Play with me");
		plugin.requestFacebookPostByUnity("{\"message\":\"Cleared\",\"level\":3}");
		AppRun.idle();

		assertEquals(id, new JSONObject(last("onSuccessFriendList")).getString("id"));
		JSONObject invite = new JSONObject(last("onSuccessFriendInvite"));
		assertEquals("friend-9", invite.getString("to"));
		assertTrue(invite.getBoolean("result"));
		JSONObject post = new JSONObject(last("onSuccessPost"));
		// The post ID is the Facebook login ID followed by "_1"; for example, et "abc" gives
		// "abc_1".
		assertEquals(id + "_1", post.getString("post_id"));
		assertTrue(post.getBoolean("result"));
	}

	@Test
	public void listenerBuildsUnityTextFromEvents() throws Exception {
		GaltevelSSOListenerForUnity listener = new GaltevelSSOListenerForUnity();

		// Null arguments still give a JSON object with result true.
		listener.onSuccessPost(null, null);
		assertEquals("{\"result\":true}", last("onSuccessPost"));

		Bundle result = new Bundle();
		result.putString("to", "friend-9");
		// An error passed with the result bundle turns result false, while the bundle's fields are
		// still copied in.
		listener.onSuccessFriendInvite(result, new FacebookException("cancelled"));
		JSONObject invite = new JSONObject(last("onSuccessFriendInvite"));
		assertFalse(invite.getBoolean("result"));
		assertEquals("friend-9", invite.getString("to"));

		listener.onLoginSuccess(null, "id-1", null);
		// Only the ID argument reaches the text; the null arguments are left out of the JSON.
		assertEquals("{\"et\":\"id-1\"}", last("onSuccessLogin"));
	}
}
