// Small replacement for the upgrade SDK (com.nornetia.gameplus.upgrade.UpgradeUtility), which no
// registry serves. The update server is not rebuilt: the system properties upgrade.url (a file: or
// local http: URL of the update package) and upgrade.md5 (its MD5 in hex) name the update.
package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpgradeUtility {
	public static final int UPGRADE_NONE = 0;
	public static final int UPGRADE_AVAILABLE = 1;
	public static final int UPGRADE_UNREACHABLE = -1;

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	private static final int CHECK_TIMEOUT_MS = 2000;
	private static final int DOWNLOAD_TIMEOUT_MS = 10000;

	private volatile boolean cancelled = false;

	/** Whether an update is set and reachable within the timeout. */
	public int InitUpgrade(Context context, int timeoutms) {
		String url = System.getProperty("upgrade.url", "");
		if (url.isEmpty()) {
			return UPGRADE_NONE;
		}
		try {
			open(url, timeoutms).getInputStream().close();
			return UPGRADE_AVAILABLE;
		} catch (IOException e) {
			return UPGRADE_UNREACHABLE;
		}
	}

	public void InitUpgradeAsync(final Context context, final UpgradeCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				int code = InitUpgrade(context, CHECK_TIMEOUT_MS);
				callback.onUpgradeInfoResult(code, code == UPGRADE_AVAILABLE ? System.getProperty("upgrade.url")
						: code == UPGRADE_NONE ? "no update" : "update unreachable");
			}
		}).start();
	}

	/** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE; with wifiOnly, only Wi-Fi counts as a network. */
	public int checkNetworkStatus(Context context, boolean wifiOnly) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return wifiOnly ? NETWORK_NONE : NETWORK_MOBILE;
	}

	/** Downloads the update package in the background, then checks its MD5. */
	public void startUpdate(final UpgradeCallback callback) {
		cancelled = false;
		new Thread(new Runnable() {
			public void run() {
				download(callback);
			}
		}).start();
	}

	public void stopUpdate() {
		cancelled = true;
	}

	private void download(UpgradeCallback callback) {
		String url = System.getProperty("upgrade.url", "");
		if (url.isEmpty()) {
			callback.onError("no update");
			return;
		}
		callback.onDownloadStart();
		MessageDigest md5;
		File file;
		try {
			md5 = MessageDigest.getInstance("MD5");
			file = File.createTempFile("upgrade", ".pkg");
		} catch (IOException | NoSuchAlgorithmException e) {
			callback.onDownloadFinish(false, e.getMessage());
			return;
		}
		try {
			URLConnection conn = open(url, DOWNLOAD_TIMEOUT_MS);
			int total = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int progress = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (cancelled) {
						file.delete();
						callback.onDownloadCancel();
						return;
					}
					out.write(buffer, 0, n);
					md5.update(buffer, 0, n);
					progress += n;
					callback.onDownloadChange(progress, total);
				}
			}
		} catch (IOException e) {
			file.delete();
			callback.onDownloadFinish(false, e.getMessage());
			return;
		}
		callback.onDownloadFinish(true, file.getPath());

		callback.onMD5CheckStart();
		String actual = String.format("%032x", new BigInteger(1, md5.digest()));
		boolean match = actual.equalsIgnoreCase(System.getProperty("upgrade.md5", ""));
		callback.onMD5CheckFinish(match, match ? file.getPath() : "MD5 mismatch: " + actual);
	}

	private static URLConnection open(String url, int timeoutms) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(timeoutms);
		conn.setReadTimeout(timeoutms);
		return conn;
	}
}
