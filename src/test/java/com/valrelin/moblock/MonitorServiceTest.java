/*
 * Drives MonitorService directly, built by Robolectric and not bound, and checks its countdown,
 * wake lock, notification and binder. The countdown must start MKMain at the lock time. A newer
 * register or a cancel must stop the earlier countdown. The force-CPU preference decides whether a
 * wake lock is taken, and cancel releases it. A cancel that lands inside the countdown's
 * preference read must leave no lock held. @After cancels after each test so a pending countdown
 * cannot start an activity during a later test.
 */
package com.valrelin.moblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
	MonitorService service = Robolectric.buildService(MonitorService.class).create().get();

	@After
	public void endCountdown() {
		service.cancelAlarmWakeup(service);
	}

	@Test
	public void countdownStartsLockScreenAtLockTime() throws Exception {
		service.registerAlarmWakeup(System.currentTimeMillis() + 1000);
		Intent started = Apps.nextStarted(5000);
		assertEquals(MKMain.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void newerRegisterOrCancelEndsOlderCountdown() throws Exception {
		service.registerAlarmWakeup(System.currentTimeMillis() + 1000);
		// The 10-minute register replaces the 1-second one; 3.5 s with no started activity shows
		// the first countdown never fired.
		service.registerAlarmWakeup(System.currentTimeMillis() + 600000);
		assertNull(Apps.nextStarted(3500));

		service.registerAlarmWakeup(System.currentTimeMillis() + 1000);
		// A cancel right after register must also stop the countdown before its 1 s is up.
		service.cancelAlarmWakeup(service);
		assertNull(Apps.nextStarted(3500));
	}

	@Test
	public void forceCpuPreferenceHoldsWakeLockUntilCancel() throws Exception {
		Apps.setForceCpuKeepAwake(true);
		service.registerAlarmWakeup(System.currentTimeMillis() + 600000);
		PowerManager.WakeLock wl = Apps.waitForWakeLock();
		assertTrue(wl.isHeld());
		service.cancelAlarmWakeup(service);
		assertFalse(wl.isHeld());

		// Clearing the shadow's record means waitForWakeLock reports only locks taken after this
		// point, so null means none was taken.
		ShadowPowerManager.clearWakeLocks();
		Apps.setForceCpuKeepAwake(false);
		service.registerAlarmWakeup(System.currentTimeMillis() + 600000);
		assertNull(Apps.waitForWakeLock());
	}

	/** Cancels once, from inside the countdown's preference read: after its counter check. */
	static class CancelDuringCheck extends MonitorService {
		/**
		 * Makes the override cancel only once, on the first read that qualifies.
		 */
		boolean cancelled;

		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			// Under Robolectric the main looper's thread is the test's own, so reads made there
			// are skipped and the cancel fires from the countdown's read.
			if (!cancelled && Looper.getMainLooper().getThread() != Thread.currentThread()) {
				cancelled = true;
				cancelAlarmWakeup(this);
			}
			return super.getSharedPreferences(name, mode);
		}
	}

	@Test
	public void cancelBetweenCountdownCheckAndWakeLockLeavesNoneHeld() throws Exception {
		Apps.setForceCpuKeepAwake(true);
		// Replaces the field's service, so @After cancels this instance.
		service = Robolectric.buildService(CancelDuringCheck.class).create().get();
		service.registerAlarmWakeup(System.currentTimeMillis() + 600000);
		// waitForWakeLock returns null after its 2 s only if the countdown, cancelled during its
		// check, never created a lock.
		assertNull(Apps.waitForWakeLock());
	}

	@Test
	public void notificationOpensLockScreenAndIsClearedWithItsId() {
		service.setNotification(service, R.drawable.icon_notification, "MoBlock",
				"locks soon", 1234L, 1);
		Notification n = shadowOf(service).getLastForegroundNotification();
		ShadowNotificationManager nm = shadowOf(service.getSystemService(NotificationManager.class));
		// The notification is posted under id 273, while the id 1 passed in is what ends up in the
		// saved preference.
		assertSame(n, nm.getNotification(273));
		assertEquals("locks soon", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MKMain.class.getName(), tap.getComponent().getClassName());
		assertEquals(1234L, tap.getSerializableExtra("line"));
		assertEquals(1, Apps.savedNotificationId());

		service.clearNotification(service);
		assertEquals(0, nm.size());
		// Clearing resets the saved id to 0, not to the -1 that savedNotificationId returns when
		// the key is unset.
		assertEquals(0, Apps.savedNotificationId());
	}

	@Test
	public void bindingGivesTheServiceAndDestroyStopsIt() {
		MonitorService.MonitorServiceBinder binder =
				(MonitorService.MonitorServiceBinder) service.onBind(new Intent());
		assertSame(service, binder.getService());
		// destroy must end with the service stopping itself.
		service.destroy();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
