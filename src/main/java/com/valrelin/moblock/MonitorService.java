/*
 * A bound service that posts a foreground notification and records its id in the default shared
 * preferences, so that clearNotification can cancel it later. registerAlarmWakeup starts a polling
 * thread that sleeps 41 s, or 2 s near the target, until the lock time and then opens MKMain. The
 * static alarmCount is incremented on every register and cancel, so threads started earlier leave
 * their loops. The static wake lock forceCpuKeepAwakeWL is shared by the threads and
 * cancelAlarmWakeup, and every access to it is guarded by MonitorService.class.
 */
package com.valrelin.moblock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;

public class MonitorService extends Service {
	private static final String TAG = "MonitorService";
	/**
	 * Seconds between checks while the lock time is far away; it drops to 2 within this many
	 * seconds of it.
	 */
	private static final int wakeupIntervalSec = 41;

	MonitorServiceBinder mBinder = new MonitorServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "ChatService onBind");
		return mBinder;
	}

	/**
	 * Hands bound clients the service instance itself, so they call its public methods directly.
	 */
	public class MonitorServiceBinder extends Binder {
		public MonitorService getService() {
			return MonitorService.this;
		}
	}

	// 清除通知及保存的notification id
	public void clearNotification(Context ctx) {
		// Removes the foreground notification posted with id 273; the stored id, 0 if none was
		// saved, is then cancelled as well.
		stopForeground(true);

		int nid = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
				ctx.getString(R.string.pref_key_notification_ID), 0);
		NotificationManager vNotificationManager = (NotificationManager) ctx
				.getSystemService(NOTIFICATION_SERVICE);

		// 清除通知
		vNotificationManager.cancel(nid);

		// 清除通知信息
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		// Resets the stored id to 0, so a later clear cancels id 0.
		editor.putInt(ctx.getString(R.string.pref_key_notification_ID), 0);
		editor.commit();
	}

	// 保存notification id（同时作为ringnotification）
	public void setNotification(Context ctx, int sender_icon_res, String title,
			String msg, Serializable intentExt, int notificationID) {

		NotificationManager vNotificationManager = (NotificationManager) ctx
				.getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(sender_icon_res, title,
				System.currentTimeMillis());

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(ctx, MKMain.class);
		i.putExtra("line", intentExt);
		// FLAG_ACTIVITY_NEW_TASK这个标志是当你使用多个（2个及以上）的Activity来响应不同的通知的时候
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// notificationID is used as the request code, so different ids get separate pending
		// intents, while reusing an id replaces the "line" extra through FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				notificationID, i, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(ctx, title, msg, contentIntent);
		// The foreground notification always uses id 273; notificationID serves only as the
		// request code and as the stored value.
		startForeground(273, n);

		// 保存notification信息
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		editor.putInt(ctx.getString(R.string.pref_key_notification_ID),
				notificationID);
		editor.commit();
	}

	// 取消预计锁屏唤醒提醒
	public void cancelAlarmWakeup(Context ctx) {
		// Raising the counter makes every running wakeup thread fail its loop test, though a
		// sleeping thread notices only after its sleep ends.
		alarmCount++;

		clearNotification(ctx);

		// The release and the nulling happen under the same class lock the threads use to acquire,
		// so the two cannot interleave.
		synchronized (MonitorService.class) {
			if (null != forceCpuKeepAwakeWL) {
				Log.v(TAG, "release ForceCpuKeepAwake in cancelAlarmWakeup.");
				Util.releaseWakePower(forceCpuKeepAwakeWL);
				forceCpuKeepAwakeWL = null;
			}
		}
	}

	// 每次注册或取消时递增，使之前的唤醒线程退出循环
	private static long alarmCount = 0;

	// 设置预计锁屏唤醒提醒
	public void registerAlarmWakeup(final long locktime) {
		Log.v(TAG, "registerAlarmWakeup");

		alarmCount++;
		Thread wakeupMonitor = new Thread(new Runnable() {
			// Captures the counter after this call's increment, so the thread lives only until the
			// next register or cancel call.
			final long ac = MonitorService.alarmCount;

			@Override
			public void run() {
				// Holds while ac >= alarmCount; once a later call increments the counter, the loop
				// ends at its next test.
				while (ac >= MonitorService.alarmCount) {
					Log.v(TAG, "try to wakeup.");

					// The static wake lock is taken at most once and held until the lock time is
					// reached or the alarm is cancelled. The counter is checked again under the
					// lock, so no wake lock is taken after a cancel has released it.
					if (Util.isForceCpuKeepAwake(MonitorService.this)) {
						synchronized (MonitorService.class) {
							if (null == forceCpuKeepAwakeWL
									&& ac >= MonitorService.alarmCount) {
								Log.v(TAG, "start ForceCpuKeepAwake.");
								forceCpuKeepAwakeWL = Util.wakePower(
										MonitorService.this, true);
							}
						}
					}

					long now = System.currentTimeMillis();
					long interSec = wakeupIntervalSec;
					// Example: 30 s before the lock time, 30000 <= 41000 gives a 2-second sleep; 5
					// minutes before, it gives 41 seconds.
					if (locktime - now <= wakeupIntervalSec * 1000) {// sec
						interSec = 2;
					}
					// If the lock time has already passed at the first check, MKMain opens at once
					// without any sleep.
					if (now < locktime) {
						try {
							Log.v(TAG, "sleep " + interSec + " seconds.");
							Thread.sleep(interSec * 1000);
						} catch (InterruptedException e) {
							// An interrupt only logs; the loop goes on and tests the counter
							// again.
							e.printStackTrace();
						}
					} else {
						// come on, show me!
						Intent theIntent = new Intent(MonitorService.this,
								MKMain.class);
						theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MonitorService.this.startActivity(theIntent);

						// The wake lock is kept until MKMain has been started and is then
						// released.
						synchronized (MonitorService.class) {
							if (null != forceCpuKeepAwakeWL) {
								Log.v(TAG, "release ForceCpuKeepAwake.");
								Util.releaseWakePower(forceCpuKeepAwakeWL);
								forceCpuKeepAwakeWL = null;
							}
						}

						break;
					}

				}
			}

		});
		wakeupMonitor.start();
	}

	// 静默喊醒
	public void registerWakeup2() {
		Log.v(TAG, "registerWakeup2");
		// Opens MainActivity straight away on a new thread, with no delay and no counter check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent theIntent = new Intent(MonitorService.this,
						MainActivity.class);
				theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MonitorService.this.startActivity(theIntent);
			}
		}).start();
	}

	/**
	 * Static, so every service instance and wakeup thread shares it; null whenever no wake lock is
	 * held.
	 */
	private static PowerManager.WakeLock forceCpuKeepAwakeWL = null;

	public MonitorService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "MonitorService onStartCommand");
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "MonitorService onCreate");
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "MonitorService onDestroy");
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.v(TAG, "onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "onStart");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * stopSelf ends the service only when no client is still bound to it.
	 */
	public void destroy() {
		Log.v(TAG, "MonitorService destroy");
		stopSelf();
	}
}
