/*
 * Checks the Unity3d bridge on a running MainActivity that is initialized and logged in as
 * GHomeObject, reading each answer back as the newest JSON sent to the named Unity object. Each
 * answer carries a code and a data field. Calls that take an object name answer to that name, so
 * several tests also check which object was told. Logout and destroy are both expected to leave
 * later ticket requests answered as not logged in.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdavik.chainchronicle.cn.AppRun;
import com.galdavik.chainchronicle.cn.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Unity3dTest {
	private MainActivity activity;

	@Before
	public void signIn() {
		activity = AppRun.start().get();
		Unity3d.initialize(activity, "GHomeObject", "game-1");
		// Every test begins signed in, so ticket and config calls have a user and a game ID.
		Unity3d.login(activity, "GHomeObject");
	}

	private static JSONObject answer(String method) throws Exception {
		// Reads only the newest answer for the method, so any later call of the same method hides
		// the answer from signIn.
		return new JSONObject(AppRun.lastUnity("GHomeObject " + method));
	}

	@Test
	public void signInAndOut() throws Exception {
		assertEquals(0, answer("GHInitializeCallback").getInt("code"));
		assertEquals("game-1", answer("GHInitializeCallback").getJSONObject("data").getString("gameId"));
		JSONObject login = answer("GHLoginCallback");
		assertEquals(0, login.getInt("code"));
		String userId = login.getJSONObject("data").getString("userId");

		Unity3d.loginArea(activity, "area-2");
		Unity3d.getTicket(activity, "GHomeObject", "app-1", "area-2");
		// The ticket starts with the user ID, app ID and area joined by dots; user "u" gives
		// "u.app-1.area-2." followed by more text.
		assertTrue(answer("GHGetTicketCallback").getJSONObject("data").getString("ticket").startsWith(userId + ".app-1.area-2."));

		Unity3d.logout(activity, "GHomeObject");
		JSONObject logout = answer("GHLogoutCallback");
		assertEquals(0, logout.getInt("code"));
		// Logout answers code 0 with data as an empty string, not an object.
		assertEquals("", logout.getString("data"));

		Unity3d.getTicket(activity, "GHomeObject", "app-1", "area-2");
		assertEquals(GHome.CODE_NOT_LOGGED_IN, answer("GHGetTicketCallback").getInt("code"));
	}

	@Test
	public void payAnswersUnpaid() throws Exception {
		// Pay answers to ShopObject, the name it was given, reporting failure with the order ID
		// echoed back.
		Unity3d.pay(activity, "ShopObject", "order-7", "area-2", "gem_100", "");

		JSONObject pay = new JSONObject(AppRun.lastUnity("ShopObject GHPayCallback"));
		assertEquals(GHome.CODE_PAY_FAILED, pay.getInt("code"));
		assertEquals("order-7", pay.getJSONObject("data").getString("orderId"));
	}

	@Test
	public void configsAndChannel() throws Exception {
		Unity3d.loginArea(activity, "area-2");
		Unity3d.getAreaConfig(activity, "GHomeObject");
		Unity3d.getProductConfig(activity, "ConfigObject");

		assertEquals("area-2", answer("GHGetAreaConfigCallback").getJSONObject("data").getString("areaId"));
		JSONObject product = new JSONObject(AppRun.lastUnity("ConfigObject GHGetProductConfigCallback"));
		assertEquals("game-1", product.getJSONObject("data").getString("gameId"));
		// The product config went only to ConfigObject, so GHomeObject never received one.
		assertNull(AppRun.lastUnity("GHomeObject GHGetProductConfigCallback"));
		assertEquals("1", Unity3d.getChannelCode());
	}

	@Test
	public void extendPassesFlatJsonAsText() throws Exception {
		Unity3d.doExtend(activity, "GHomeObject", 12, "{\"n\":5,\"s\":\"x\",\"b\":true}");
		JSONObject extend = answer("GHDoExtendCallback");
		assertEquals(12, extend.getInt("code"));
		// Numbers and booleans in the flat JSON come back as strings, so 5 reads as "5" and true
		// as "true"; the passed code, 12, comes back as the answer code.
		assertEquals("5", extend.getJSONObject("data").get("n"));
		assertEquals("true", extend.getJSONObject("data").get("b"));

		Unity3d.doExtend(activity, "GHomeObject", 13, "not json");
		// Text that is not JSON gives an empty data object instead of an error.
		assertEquals(0, answer("GHDoExtendCallback").getJSONObject("data").length());
	}

	@Test
	public void lifecycleAndFloatIcon() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Unity3d.pause(activity);
		Unity3d.resume(activity);
		Unity3d.showFloatIcon(activity, true, 1);

		TextView icon = (TextView) content.getChildAt(content.getChildCount() - 1);
		// Position 1 puts the float icon at the top right of the content view.
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity);

		Unity3d.destroy(activity);
		// Destroy removes the icon, leaving only the layout MainActivity set, and also signs the
		// user out.
		assertEquals(1, content.getChildCount());
		Unity3d.getTicket(activity, "GHomeObject", "app-1", "area-2");
		assertEquals(GHome.CODE_NOT_LOGGED_IN, answer("GHGetTicketCallback").getInt("code"));
	}
}
