/*
 * Makes partial wake locks through the platform power manager, tagged with this class's TAG, and
 * releases them only if they are held. Also reads the force-CPU-awake preference, which is false
 * when unset.
 */
package com.valrelin.moblock;

import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;

/**
 * 唤醒锁及设置项工具
 */
public class Util {
	private static final String TAG = "MoBlock:Util";

	// 创建PARTIAL_WAKE_LOCK，acquire为true时立即持有
	public static PowerManager.WakeLock wakePower(Context ctx, boolean acquire) {
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// With acquire false the caller gets a lock it can acquire later.
		if (acquire) {
			wl.acquire();
		}
		return wl;
	}

	public static void releaseWakePower(PowerManager.WakeLock wl) {
		// Checking isHeld first lets callers pass a lock that was never acquired, or was already
		// released, without release throwing.
		if (wl.isHeld()) {
			wl.release();
		}
	}

	// MainActivity的“强制保持CPU唤醒”选项
	public static boolean isForceCpuKeepAwake(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(R.string.force_keep_cpu_awake), false);
	}
}
