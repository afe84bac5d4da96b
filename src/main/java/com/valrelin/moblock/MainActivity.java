/*
 * Lets the user pick a lock delay of 0, 5, 15 or 30 minutes and switch the force-CPU-awake
 * preference. Each button click runs lock. It computes the lock time, hands it to the bound
 * MonitorService for the countdown and the notification, sends the checker broadcast with the same
 * time, and shows the text in a toast. mService is set only when the binding connects, and lock
 * calls it directly, so the binding must have connected before a click.
 */
package com.valrelin.moblock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.valrelin.moblock.ui.MfeRichMessageView;

import java.util.Date;

/**
 * The app's start: the lock buttons and the force-CPU-awake option.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";

	/**
	 * Set on connect and cleared on disconnect, so it is null until the binding completes.
	 */
	MonitorService mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MonitorService.MonitorServiceBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bindService(new Intent(this, MonitorService.class), mConnection,
				Context.BIND_AUTO_CREATE);

		setLockButton(R.id.lock_now, 0);
		setLockButton(R.id.lock_5, 5);
		setLockButton(R.id.lock_15, 15);
		setLockButton(R.id.lock_30, 30);

		CheckBox fc = (CheckBox) findViewById(R.id.fc_enb_t);
		// Shows the stored value. The listener below writes each change back under the same key
		// that Util reads.
		fc.setChecked(Util.isForceCpuKeepAwake(this));
		fc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
						.edit()
						.putBoolean(getString(R.string.force_keep_cpu_awake),
								isChecked).commit();
			}
		});
	}

	/**
	 * minutes is final so the anonymous listener can capture it; each button keeps its own fixed
	 * delay.
	 */
	private void setLockButton(int id, final int minutes) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lock(minutes);
			}
		});
	}

	// 设置锁屏时间：倒计时、通知、检查广播
	void lock(int minutes) {
		// The 1000L makes the product a long. For 30 minutes this adds 30 * 60 * 1000 = 1,800,000
		// ms to the current time.
		long lockTime = System.currentTimeMillis() + minutes * 60 * 1000L;
		Log.v(TAG, "lock at " + lockTime);
		String text = getString(R.string.notification_lock_time, DateFormat
				.getTimeFormat(this).format(new Date(lockTime)));

		mService.registerAlarmWakeup(lockTime);
		mService.setNotification(this, R.drawable.icon_notification,
				getString(R.string.app_name), text, lockTime, 1);

		// The checker gets the same lockTime as the countdown, so both paths aim at one moment.
		Intent itt = new Intent(this, LockCheckerBroadcastReceiver.class);
		itt.setAction(getString(R.string.broadcast_CHECKER));
		itt.putExtra(getString(R.string.name_LockTime), lockTime);
		sendBroadcast(itt);

		// -1 asks for the default message layout, as UiTest checks.
		MfeRichMessageView mv = MfeRichMessageView.newView(this, -1);
		mv.getMsg().setText(text);
		Toast toast = new Toast(this);
		toast.setView(mv);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}
}
