package com.valrelin.moblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Joins the app's parts under Robolectric as Android does on a phone. */
class Apps {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A created MonitorService, handed to whoever binds it (Robolectric creates none itself). */
	static MonitorService boundService() {
		MonitorService service = Robolectric.buildService(MonitorService.class)
				.create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), MonitorService.class), service.onBind(null));
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity started within ms milliseconds, or null. */
	static Intent nextStarted(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Intent started;
		while ((started = shadowOf(app()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return started;
	}

	/** The latest wake lock, waiting up to 2 s for one; null if none was taken. */
	static PowerManager.WakeLock waitForWakeLock() throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (ShadowPowerManager.getLatestWakeLock() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return ShadowPowerManager.getLatestWakeLock();
	}

	/** The force-CPU-awake preference, as MainActivity's check box stores it. */
	static void setForceCpuKeepAwake(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(
				app().getString(R.string.force_keep_cpu_awake), on).commit();
	}

	static int savedNotificationId() {
		return PreferenceManager.getDefaultSharedPreferences(app()).getInt(
				app().getString(R.string.pref_key_notification_ID), -1);
	}
}
