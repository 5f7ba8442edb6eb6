/*
 * Turns a received broadcast into a local notification: it reads the notification's ID, text,
 * flags, icon, sound and ticker from the intent extras and passes them unchanged to
 * GCMIntentService.pushNotification_sub_discouraged.
 */
package com.galdavik.chainchronicle.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// アラーム
public class LocalPushNotificationActionReceiver extends BroadcastReceiver {
	public LocalPushNotificationActionReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugUtil.Log.d("Unity", "===========LocalPushNotificationActionReceiver.onReceive");

		// The action is read only for logging; every broadcast is handled the same way.
		String action = intent.getAction();
		// Any int extra that is absent reads as 0 and any absent string as null, so whoever
		// schedules the broadcast must set every EX_ key.
		Bundle extras = intent.getExtras();
		// ローカルPUSH通知
		{
			// 通知ID
			int notif_id = extras.getInt("EX_ID");
			// タイトル
			String title = extras.getString("EX_TITLE");
			// 本文
			String msg = extras.getString("EX_MSG");
			// 通知でモードのビットフラグ
			int flags = extras.getInt("EX_FLAGS");
			// サウンド、バイブレートで使用する
			int defaults = extras.getInt("EX_DEFAULTS");
			// アイコンリソースID
			int icon = extras.getInt("EX_ICON");
			// サウンド
			String wav = extras.getString("EX_WAV");
			// ステータスバーに表示する通知の文字列
			String ticker = extras.getString("EX_TICKER");
			DebugUtil.Log.d("Unity", "===========notif_id " + notif_id + " title : " + title + " action : " + action);
			// ローカルPUSH通知を表示する (GCMIntentService.java)
			GCMIntentService.pushNotification_sub_discouraged(context, notif_id, title, msg, flags, defaults, icon, wav, ticker);
		}
	}

}
