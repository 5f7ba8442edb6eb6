// Small replacement for the GCM client library's registrar (com.google.android.gcm): asks the
// device's Google services, which are not rebuilt here, to register the app with the sender ids.
// Their answer comes back as a REGISTRATION intent to GCMIntentService.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class GCMRegistrar {
	private GCMRegistrar() {}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The GCM library sends this intent to com.google.android.gsf, not com.google.android.gms.
		intent.setPackage("com.google.android.gms");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
