/*
 * Follows the full path from a Lock now click. The bound service saves notification id 1. Draining
 * the looper delivers the checker broadcast, which is already at its lock time, so MKMain is
 * started. Building that activity must show its title and the bell dialog. Its binding must also
 * clear the notification and the saved id and stop the service's foreground state.
 */
package com.valrelin.moblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.valrelin.moblock.ui.LockAlarmDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MKMainTest {
	@Test
	public void lockTimeReachedShowsLockScreenAndEndsCountdown() throws Exception {
		MonitorService service = Apps.boundService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Apps.idle();
		main.findViewById(R.id.lock_now).performClick();
		assertEquals(1, Apps.savedNotificationId());
		Apps.idle(); // the checker broadcast, now at the lock time

		// Polls for up to 3 s because MonitorService's countdown also starts MKMain at the lock
		// time and may do so off the main looper.
		Intent started = Apps.nextStarted(3000);
		assertEquals(MKMain.class.getName(), started.getComponent().getClassName());
		MKMain lock = Robolectric.buildActivity(MKMain.class, started).setup().get();
		// Draining the looper runs the service connection callback, which ends the countdown and
		// clears everything checked below.
		Apps.idle();

		TextView title = (TextView) shadowOf(lock).getContentView();
		assertEquals("The phone is locked", title.getText().toString());
		Dialog bell = ShadowDialog.getLatestDialog();
		assertTrue(bell instanceof LockAlarmDlg);
		assertTrue(bell.isShowing());
		assertEquals(0, Apps.savedNotificationId());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(0, shadowOf(lock.getSystemService(NotificationManager.class)).size());
	}
}
