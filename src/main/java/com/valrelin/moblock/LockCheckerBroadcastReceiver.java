/*
 * Handles the checker broadcast that carries a target lock time. Once that time has passed, it
 * opens MKMain in a new task. Otherwise it sets an RTC_WAKEUP alarm that sends the same broadcast,
 * with the same lock time, back to this receiver. A wake lock from Util.wakePower is held while it
 * decides, and it is released only on the rescheduling path.
 */
package com.valrelin.moblock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

//锁屏检查、触发Application广播接收器
public class LockCheckerBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "LockCheckerBroadcastReceiver";
	public static final int wakeupIntervalSec = 41;//wakeup时隔（秒）

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive - " + intent.getAction());
		if (intent.getAction() != null
				&& intent.getAction().equals(
						context.getString(R.string.broadcast_CHECKER))) {

			long locktime = intent.getLongExtra(
					context.getString(R.string.name_LockTime), -1);
			// A broadcast without the lock-time extra reads the default -1 and is ignored.
			if (-1 == locktime) {
				Log.v(TAG, "-1==locktime");
			} else {

				PowerManager.WakeLock wl = Util.wakePower(context, true);

				long now = System.currentTimeMillis();
				if (now >= locktime) {
					Log.v(TAG, "start MKMain");
					Intent theIntent = new Intent(context, MKMain.class);
					theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(theIntent);
					// 无需释放wl
				} else {

					Log.v(TAG, "Check again");
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent itt = new Intent(context,
							LockCheckerBroadcastReceiver.class);
					itt.setAction(context.getString(R.string.broadcast_CHECKER));
					itt.putExtra(context.getString(R.string.name_LockTime),
							locktime);
					// FLAG_CANCEL_CURRENT cancels any existing matching pending broadcast before
					// this one is created.
					PendingIntent pt = PendingIntent.getBroadcast(context, 0,
							itt, PendingIntent.FLAG_CANCEL_CURRENT);
					long interSec = wakeupIntervalSec;
					// Example: with 30 s left, 30000 <= 41000, so the next check is in 2 s; with
					// 100 s left it is in 41 s.
					if (locktime - now <= wakeupIntervalSec * 1000) {// sec
						interSec = 2;
					}
					Log.v(TAG, "interSec=" + interSec);
					am.set(AlarmManager.RTC_WAKEUP, now + interSec * 1000, pt);
					Util.releaseWakePower(wl);
				}
			}

		}
	}
}
