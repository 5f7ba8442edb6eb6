/*
 * Turns GCM push messages into status-bar notifications and provides static helpers to post,
 * schedule and cancel notifications. Registration and unregistration pass the id, or an empty
 * string, to MainActivity.instance when it is set. onMessage reads the PushEnable flag and a
 * rotating NOTIFY_ID counter from the SharedPreferences named after the package. It builds the
 * text and an optional raw sound from the payload, posts through pushNotification_sub_discouraged,
 * and then saves the counter. localPushNotification_delay packs the notification arguments into a
 * broadcast Intent for LocalPushNotificationActionReceiver and schedules it with AlarmManager, and
 * localPushNotification_cancel rebuilds the same Intent to cancel it.
 */
package com.galdavik.chainchronicle.cn;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Iterator;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService 
{
	// Google API Console にて作成した、アプリに対応するプロジェクト番号
	static public String GCM_SENDER_ID     = "YOUR_GCM_SENDER_ID";
	// SharedPreferences 格納Key
	static public String NOTIFY_ID_KEY     = "NOTIFY_ID";
	/**
	 * Stored as an int, where 0 turns pushes off and any other value leaves them on.
	 */
	static public String PUSH_ENABLE_KEY   = "PushEnable";

	/**
	 * The sender id is read from the static field when the service is constructed.
	 */
	public GCMIntentService() {
		// 送信者IDを super にパラメータで渡す。
		super(GCM_SENDER_ID);
		DebugUtil.Log.d("Unity", "===============GCMIntentService::constractor");
	}


	@Override
	public void onRegistered(Context context, String registrationId) 
	{
		DebugUtil.Log.d("Unity", "===============GCMIntentService::onRegistered : " + registrationId);
		// The service can run while no activity exists, and in that case the id is not passed on
		// from here.
		if (MainActivity.instance != null)
		{
			MainActivity.instance.SetGCMRegistrationId(registrationId);
		}
	}

	@Override
	public void onUnregistered(Context context, String registrationId) 
	{
		DebugUtil.Log.d("Unity", "===============GCMIntentService::onUnregistered : " + registrationId);
		if (MainActivity.instance != null)
		{
			// An empty string marks that no registration id is held.
			MainActivity.instance.SetGCMRegistrationId("");
		}
	}

	@Override
	public void onMessage(Context context, Intent intent)
	{
		// This stays 0 unless the sound name resolves to a raw resource, and it is only used for
		// logging.
		int wav_id = 0;
		DebugUtil.Log.d("Unity","===============GCMIntentService::onMessage");
		DebugUtil.Log.d("Unity","----- instance:" + MainActivity.instance);

		SharedPreferences sp = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		// When the key is absent the default of 1 applies, so pushes stay enabled until 0 is
		// written.
		int enable_push = sp.getInt(PUSH_ENABLE_KEY, 1);
		if (enable_push == 0)
		{
			// Returning here also skips the counter write below, so disabled pushes do not advance
			// NOTIFY_ID.
			return;	//Push禁止
		}

		String message = "";
		boolean is_wav = false;
		String wav_file = null;

		//GCMのペイロードからキーを取り出す
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// getString gives null when there is no alert key, so message can reach the
			// notification as null.
			message = extras.getString("alert");

			wav_file = extras.getString("sound");
            // An empty sound value is treated the same as having no sound.
            if ((wav_file != null)&&(wav_file.equals("") == false))
            {
            	DebugUtil.Log.d("Unity","-----soundparam:" + wav_file);
            	is_wav = true;
            }
            else
            {
            	wav_file = null;
            }

            // This loop only logs each payload key and changes nothing.
            Set<String> set = extras.keySet();
            Iterator<String> it = set.iterator();
            while(it.hasNext())
            {
            	String key = it.next();
            	DebugUtil.Log.d("Unity","-----key:" + key);
            }

            if (message != null)
            {
            	DebugUtil.Log.d("Unity","-----msg:" + message);
            }
		}

		//通知IDは1,2,3,4,5の繰り返し
		int notify_id = sp.getInt(NOTIFY_ID_KEY, 0) + 1;
		// The stored id wraps around: an absent key gives 0+1=1, and a stored 5 gives 6, which
		// becomes 1. A sixth push therefore replaces the notification posted with id 1.
		if (notify_id > 5) { notify_id = 1; }

		Resources resource = this.getResources();
		// getIdentifier returns 0 when no drawable is named app_icon.
		int icon_id = resource.getIdentifier("app_icon", "drawable", this.getPackageName());

		Context app_ctx = this.getApplicationContext();

		//アプリがアクティブなら音を鳴らさない
		if (MainActivity.instance != null && MainActivity.instance.isActive())
		{
			// Because defaultOption leaves out DEFAULT_SOUND here, an active app gets neither the
			// custom sound nor the default one.
			is_wav = false;
			wav_file = null;
		}

		// DEFAULT_ALL without DEFAULT_SOUND, so a found custom sound is not overridden by the
		// default sound.
		int defaultOption = Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND;

        if (is_wav)
        {
        	// For example, if the sound is "bell" and no raw resource has that name, wav_id is 0.
        	// The file is then dropped and defaultOption becomes DEFAULT_ALL (-1), so the default
        	// sound plays instead.
        	wav_id = resource.getIdentifier(wav_file, "raw", this.getPackageName());
        	if (wav_id == 0)
        	{
        		wav_file = null;
        		defaultOption = Notification.DEFAULT_ALL;
        	}
        }
        DebugUtil.Log.d("Unity", "===============GCMIntentService wav_id:" + wav_id + " sound:" + wav_file + " SoundPlayFlag:" + is_wav);

        // FLAG_AUTO_CANCEL: tapping the notification removes it.
        pushNotification_sub_discouraged(app_ctx, notify_id, "\ufffd`\ufffdF\ufffdC\ufffd\ufffd\ufffdN\ufffd\ufffd\ufffdj\ufffdN\ufffd\ufffd", message,
        		Notification.FLAG_AUTO_CANCEL,
        		defaultOption,
        		icon_id,
        		wav_file,
        		"\ufffdV\ufffdK\ufffd\ufffd\ufffdb\ufffdZ\ufffd[\ufffdW\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0702\ufffd"  );

		// commit writes the new id synchronously, so the next message continues from it.
		SharedPreferences.Editor editor = sp.edit();
		// 要はIDを保持するだけ
		editor.putInt(NOTIFY_ID_KEY, notify_id);
		editor.commit();
	}



	@Override
	public void onError(Context context, String errorId)
	{
		DebugUtil.Log.d("Unity", "===============GCMIntentService::onError : " + errorId);
	}


    // ★通知を表示する
    static public int pushNotification_sub(Context app_ctx, int notifyID, String title, String msg,
    		int flags, // Notification.FLAG_AUTO_CANCEL (16) | Notification.FLAG_SHOW_LIGHTS (1)
    		int defaultOption, // DEFAULT_ALL (-1) | DEFAULT_ALL & ~DEFAULT_SOUND (-2)
    		int icon_id, // Notification.icon
    		String wav_filename,
    		String ticker_text // Notification.tickerText
            )
    {
		Resources res = app_ctx.getResources();

		//タップ時に遷移するActivity
		Intent intent = new Intent(app_ctx, MainActivity.class);
		// Request code 0 and flags 0 mean every notification shares one PendingIntent that opens
		// MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(app_ctx, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(app_ctx);
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(icon_id);
        // The sound is attached only if the name resolves to a raw resource. The lookup goes
        // through MainActivity.instance, so a non-null wav_filename needs that instance to be set.
        if ((wav_filename != null) &&
        	(res.getIdentifier(wav_filename, "raw", MainActivity.instance.getPackageName()) != 0))
        {
        	// The android.resource URI addresses the raw file by name inside the package.
        	builder.setSound(Uri.parse("android.resource://com.galdavik.chainchronicle.cn/raw/" + wav_filename));
        }

        Notification n = builder.build();
        // These fields are assigned rather than OR-ed, so they replace whatever flags, defaults,
        // icon and ticker the builder set.
        n.flags = flags;
        n.defaults = defaultOption;
        n.icon = icon_id;
        n.tickerText = ticker_text;

      //NotificationManagerインスタンス取得
		NotificationManager noticeManager = (NotificationManager)app_ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if (noticeManager == null)
		{
			// The static helpers return 1 when the system service is missing and 0 otherwise.
			return 1;
		}

		//通知
		noticeManager.notify(notifyID, n);
		return 0;
    }

    // ★通知を表示する
    static public int pushNotification_sub_discouraged(Context app_ctx, int notifyID, String title, String msg,
    		int flags, // Notification.FLAG_AUTO_CANCEL (16) | Notification.FLAG_SHOW_LIGHTS (1)
    		int defaultOption, // DEFAULT_ALL (-1) | DEFAULT_ALL & ~DEFAULT_SOUND (-2)
    		int icon_id, // Notification.icon
    		String wav_filename,
    		String ticker_text // Notification.tickerText
            )
    {
		//タップ時に遷移するActivity
		Intent intent = new Intent(app_ctx, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(app_ctx, 0, intent, 0);

		DebugUtil.Log.d("Unity","pushNotification_sub_discouraged");

		//通知インスタンスを生成
		Notification notice = new Notification();
        // Unlike pushNotification_sub, this method does not check that the sound resource exists.
        // onMessage clears wav_file beforehand whenever it does not resolve.
        notice.flags = flags;
        notice.defaults = defaultOption;
        notice.icon = icon_id;
        notice.tickerText = ticker_text;

        if (wav_filename != null)
        {
        	notice.sound = Uri.parse("android.resource://com.galdavik.chainchronicle.cn/raw/" + wav_filename);
        }

		//通知のソース画面を設定
        notice.setLatestEventInfo(app_ctx, title, msg, contentIntent);

		//NotificationManagerインスタンス取得
		NotificationManager noticeManager = (NotificationManager)app_ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if (noticeManager == null)
		{
			DebugUtil.Log.d("Unity","NotificationManager is null!!");
			return 1;
		}

		//通知
		noticeManager.notify(notifyID, notice);
		return 0;
    }

    // ★遅延通知を表示する
    static public int localPushNotification_delay(Context app_ctx,int notifyID, String title, String msg,
    		int flags, // Notification.FLAG_AUTO_CANCEL (16) | Notification.FLAG_SHOW_LIGHTS (1)
    		int defaultOption, // DEFAULT_ALL (-1) | DEFAULT_ALL & ~DEFAULT_SOUND (-2)
    		int icon_id, // Notification.icon
    		String wav_filename,
    		String ticker_text, // Notification.tickerText
    		long deliverTime // UnixTime(mS)
            )
    {
    	// ブロードキャスト受け取りのためのインテントを設定
    	Intent intent = new Intent(app_ctx, LocalPushNotificationActionReceiver.class);
    	// アクションを設定する。
    	intent.setAction("Chronicle" + notifyID);

    	DebugUtil.Log.d("Unity", "===========localPushNotificationUTC : id " + notifyID + " wav: " + wav_filename + " action: " + intent.getAction());
  	    // Each argument is stored as an extra under an EX_ key, so the broadcast that fires at
  	    // deliverTime carries all the notification parameters.
  	    intent.putExtra("EX_ID",       notifyID);
  	    intent.putExtra("EX_TITLE",    title);
  	    intent.putExtra("EX_MSG",      msg);
  	    intent.putExtra("EX_FLAGS",    flags);
  	    intent.putExtra("EX_DEFAULTS", defaultOption);
  	    intent.putExtra("EX_ICON",     icon_id);
  	    intent.putExtra("EX_WAV",      wav_filename);
  	    intent.putExtra("EX_TICKER",   ticker_text);

    	// The action "Chronicle"+notifyID and the request code notifyID give each id its own
    	// PendingIntent, for example id 3 gives action "Chronicle3" and request code 3.
    	// FLAG_UPDATE_CURRENT replaces the extras on reuse, so scheduling the same id again
    	// updates the parameters.
    	PendingIntent sender = PendingIntent.getBroadcast(app_ctx, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager am = (AlarmManager)app_ctx.getSystemService(Context.ALARM_SERVICE);

    	// deliverTime is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the device
    	// at that time. A second set with the same PendingIntent replaces the earlier alarm.
    	am.set(AlarmManager.RTC_WAKEUP, deliverTime, sender);

		return 0;
    }


    // ★通知を削除する
    static public int cancelPushNotification(Context app_ctx, int notifyID)
    {
    	NotificationManager nm = (NotificationManager)app_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (nm == null) { return 1; }

    	// This removes only a notification already shown, and a scheduled alarm needs
    	// localPushNotification_cancel.
    	nm.cancel(notifyID);
    	return 0;
    }

    // ★遅延通知を削除する
    static public int localPushNotification_cancel(Context app_ctx, int notifyID)
    {
    	// ブロードキャスト受け取りのためのインテントを設定
    	Intent intent = new Intent(app_ctx, LocalPushNotificationActionReceiver.class);
    	// アクションを設定する。
    	intent.setAction("Chronicle" + notifyID);
    	// Intents are matched by action, component and request code but not by extras. The Intent
    	// is therefore rebuilt the same way as when it was scheduled, so that am.cancel finds the
    	// alarm set for this id.
    	PendingIntent sender = PendingIntent.getBroadcast(app_ctx, notifyID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager am = (AlarmManager)app_ctx.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(sender);
		return 0;
    }

}
