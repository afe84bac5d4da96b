/*
 * Builds MainActivity against a service bound in the field initializer, so each test's activity
 * receives that instance through bindService. The tests check the buttons inside MyScrollView and
 * a check box that reflects a preset preference. They check the full effect of a 5-minute lock: a
 * held wake lock, a foreground notification carrying the lock time, a matching toast and one
 * checker alarm about 41 s out. They also check that registerWakeup2 starts MainActivity. The
 * @After cancel keeps a running countdown from outliving its test.
 */
package com.valrelin.moblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.valrelin.moblock.ui.MfeRichMessageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MonitorService service = Apps.boundService();

	@After
	public void endCountdown() {
		service.cancelAlarmWakeup(service);
	}

	@Test
	public void startShowsLockButtonsInScrollView() {
		Apps.setForceCpuKeepAwake(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyScrollView scroll = (MyScrollView) activity.findViewById(R.id.myscrollview);
		assertNotNull(scroll);
		assertEquals("Lock now", ((Button) scroll.findViewById(R.id.lock_now)).getText().toString());
		assertEquals("Lock in 5 minutes", ((Button) scroll.findViewById(R.id.lock_5)).getText().toString());
		assertNotNull(scroll.findViewById(R.id.lock_15));
		assertNotNull(scroll.findViewById(R.id.lock_30));
		assertTrue(((CheckBox) scroll.findViewById(R.id.fc_enb_t)).isChecked());
	}

	@Test
	public void lockIn5MinutesNotifiesCountsDownAndArmsChecker() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Apps.idle();
		// The click turns the box on from its default off, and the listener stores that before the
		// lock button is pressed, so the countdown sees it.
		activity.findViewById(R.id.fc_enb_t).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				activity.getString(R.string.force_keep_cpu_awake), false));

		long before = System.currentTimeMillis();
		activity.findViewById(R.id.lock_5).performClick();
		// the countdown thread takes the wake lock that the check box asks for
		assertTrue(Apps.waitForWakeLock().isHeld());
		Apps.idle();

		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		String text = shadowOf(n).getContentText().toString();
		assertTrue(text, text.startsWith("The phone locks at "));
		assertEquals(1, Apps.savedNotificationId());
		// The notification's tap intent carries the lock time as a long extra named line.
		long lockTime = (Long) shadowOf(n.contentIntent).getSavedIntent()
				.getSerializableExtra("line");
		assertTrue(lockTime >= before + 5 * 60 * 1000L);

		MfeRichMessageView toast = (MfeRichMessageView) ShadowToast.getLatestToast().getView();
		assertEquals(text, toast.getMsg().getText().toString());

		ShadowAlarmManager am = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(1, am.getScheduledAlarms().size());
		// The delay is measured from before the click, so the upper bound is widened to 43 s to
		// cover the time the click and the idle take.
		long next = am.peekNextScheduledAlarm().triggerAtTime - before;
		assertTrue(next >= 41000 && next < 43000);
	}

	@Test
	public void silentWakeupBringsMainActivityUp() throws Exception {
		service.registerWakeup2();
		Intent started = Apps.nextStarted(3000);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}
}
