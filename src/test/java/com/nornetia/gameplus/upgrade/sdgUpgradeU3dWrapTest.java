/*
 * Tests sdgUpgradeU3dWrap with the update's location and expected MD5 given through the system
 * properties upgrade.url and upgrade.md5. By default these point at a temporary file whose digest
 * matches. The checks answer synchronously, while startUpdate reports through messages to one
 * Unity object, each read with waitForUnity. A local HTTP server that holds its response half sent
 * lets the cancel test stop a download midway.
 */
package com.nornetia.gameplus.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galdavik.chainchronicle.cn.AppRun;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class sdgUpgradeU3dWrapTest {
	// The bridge keeps the first Unity object it is given, so every test names the same one.
	private static final String OBJ = "UpgradeObject";
	private static final byte[] PACKAGE = "update package contents".getBytes();

	@Before
	public void startApp() throws Exception {
		AppRun.start();
		File file = File.createTempFile("update", ".pkg");
		file.deleteOnExit();
		Files.write(file.toPath(), PACKAGE);
		System.setProperty("upgrade.url", file.toURI().toString());
		// BigInteger drops leading zeros, so %032x pads back to 32 hex digits; a digest starting
		// with byte 0x0a would otherwise print as 31 digits.
		System.setProperty("upgrade.md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PACKAGE))));
	}

	@After
	public void clearSetting() {
		// System properties are shared by the whole process, so clearing them keeps one test's URL
		// or digest from reaching the next test.
		System.clearProperty("upgrade.url");
		System.clearProperty("upgrade.md5");
	}

	private static JSONObject event(String method) throws Exception {
		return new JSONObject(AppRun.waitForUnity(OBJ + " " + method));
	}

	@Test
	public void checkFindsTheUpdate() throws Exception {
		// The synchronous check and the asynchronous one must agree that the update is available.
		assertEquals(UpgradeUtility.UPGRADE_AVAILABLE, sdgUpgradeU3dWrap.InitUpgradeEx(500));
		sdgUpgradeU3dWrap.InitUpgradeAsync(OBJ);
		assertEquals(UpgradeUtility.UPGRADE_AVAILABLE, event("onUpgradeInfoResult").getInt("code"));

		System.setProperty("upgrade.url", new File("no-such-update.pkg").toURI().toString());
		// A URL to a file that does not exist gives UNREACHABLE, while no URL at all gives NONE.
		assertEquals(UpgradeUtility.UPGRADE_UNREACHABLE, sdgUpgradeU3dWrap.InitUpgrade());
		System.clearProperty("upgrade.url");
		assertEquals(UpgradeUtility.UPGRADE_NONE, sdgUpgradeU3dWrap.InitUpgrade());
	}

	@Test
	public void networkStatusFollowsTheDevice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(UpgradeUtility.NETWORK_MOBILE, sdgUpgradeU3dWrap.checkNetworkStatus());
		// Robolectric starts with a mobile network active; removing the active network makes the
		// wrapper report none.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(UpgradeUtility.NETWORK_NONE, sdgUpgradeU3dWrap.checkNetworkStatus());
	}

	@Test
	public void updateDownloadsAndChecksMd5() throws Exception {
		sdgUpgradeU3dWrap.startUpdate(OBJ);

		// A matching digest ends with onMD5CheckFinish code 1. The last progress report equals the
		// total, 23 bytes for "update package contents".
		assertEquals(1, event("onMD5CheckFinish").getInt("code"));
		assertEquals(0, event("onDownloadStart").getInt("code"));
		JSONObject change = event("onDownloadChange").getJSONObject("data");
		assertEquals(PACKAGE.length, change.getInt("progress"));
		assertEquals(PACKAGE.length, change.getInt("total"));
		assertEquals(1, event("onDownloadFinish").getInt("code"));
		assertEquals(0, event("onMD5CheckStart").getInt("code"));
	}

	@Test
	public void md5MismatchFailsTheCheck() throws Exception {
		// Any 32-digit value other than the file's digest makes the check finish with code 0.
		System.setProperty("upgrade.md5", "0123456789abcdef0123456789abcdef");
		sdgUpgradeU3dWrap.startUpdate(OBJ);

		assertEquals(0, event("onMD5CheckFinish").getInt("code"));
	}

	@Test
	public void noUpdateSetIsAnError() throws Exception {
		// With upgrade.url cleared, startUpdate has nothing to fetch and reports onError instead
		// of a download.
		System.clearProperty("upgrade.url");
		sdgUpgradeU3dWrap.startUpdate(OBJ);

		assertEquals("no update", event("onError").getString("msg"));
	}

	@Test
	public void stopCancelsARunningDownload() throws Exception {
		CountDownLatch stopped = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.pkg", exchange -> {
			// Announcing twice the package length keeps the client reading after the first half,
			// so the download is still running when stopUpdate is called.
			exchange.sendResponseHeaders(200, PACKAGE.length * 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(PACKAGE);
				out.flush();
				// The handler blocks here until the test has asked to stop, so the cancel always
				// lands between the two halves.
				stopped.await();
				out.write(PACKAGE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		server.start();
		try {
			System.setProperty("upgrade.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.pkg");
			sdgUpgradeU3dWrap.startUpdate(OBJ);
			// Waiting for the first progress report shows the download has started before it is
			// stopped.
			event("onDownloadChange");

			sdgUpgradeU3dWrap.stopUpdate();
			// Released only after stopUpdate, so the second half cannot complete the download
			// first.
			stopped.countDown();

			assertEquals(0, event("onDownloadCancel").getInt("code"));
			// A cancelled download must never also report finished.
			assertEquals(null, AppRun.lastUnity(OBJ + " onDownloadFinish"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}
}
