/*
 * Tests LockCheckerBroadcastReceiver from the outside. Each test sends the checker broadcast with
 * a chosen lock time and drains the main looper so the receiver runs. It then inspects the started
 * activity and the alarms that ShadowAlarmManager holds. A past lock time must start MKMain and
 * leave no alarm. A future one must re-arm a single checker alarm, about 41 s ahead when the lock
 * time is far and 2 s ahead when it is near. A missing time or a different action must do nothing.
 */
package com.valrelin.moblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LockCheckerBroadcastReceiverTest {
	Application app = Apps.app();
	ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** The checker broadcast as MainActivity and the alarm send it. */
	Intent checker(long lockTime) {
		Intent itt = new Intent(app, LockCheckerBroadcastReceiver.class);
		itt.setAction(app.getString(R.string.broadcast_CHECKER));
		itt.putExtra(app.getString(R.string.name_LockTime), lockTime);
		return itt;
	}

	/** Delivers the broadcast; returns the next check's delay from now in ms. */
	long check(Intent itt) {
		// now is taken before sending, so the returned delay also includes the time the receiver
		// took; the tests allow a one-second window for that.
		long now = System.currentTimeMillis();
		app.sendBroadcast(itt);
		Apps.idle();
		return alarms.peekNextScheduledAlarm().triggerAtTime - now;
	}

	@Test
	public void pastLockTimeStartsLockScreen() {
		app.sendBroadcast(checker(System.currentTimeMillis() - 1000));
		Apps.idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MKMain.class.getName(), started.getComponent().getClassName());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void beforeLockTimeRearmsOneChainAt41sThen2s() {
		long far = check(checker(System.currentTimeMillis() + 100000));
		assertTrue(far >= 41000 && far < 42000);
		long near = check(checker(System.currentTimeMillis() + 30000));
		assertTrue(near >= 2000 && near < 3000);
		// Both checks leave only one alarm, so the second check replaced the first alarm instead
		// of adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(checker(0).getAction(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutLockTimeOrWithOtherActionNothingHappens() {
		// checker(0) only builds the intent; the extra is then removed so the receiver sees no
		// lock time at all.
		Intent noTime = checker(0);
		noTime.removeExtra(app.getString(R.string.name_LockTime));
		Intent other = checker(System.currentTimeMillis() - 1000);
		other.setAction("com.valrelin.moblock.OTHER");
		app.sendBroadcast(noTime);
		app.sendBroadcast(other);
		Apps.idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
