/*
 * Shows the lock screen layout with the bell dialog on top, then binds the monitor service. Once
 * bound, it asks the service to cancel its alarm wakeup, passing this activity as context. The
 * binding lasts for the activity's life and is dropped in onDestroy.
 */
package com.valrelin.moblock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valrelin.moblock.ui.LockAlarmDlg;

/**
 * The lock screen, started at the lock time or from the notification.
 */
public class MKMain extends Activity {

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 锁屏已到：结束倒计时，清除通知及唤醒锁
			((MonitorService.MonitorServiceBinder) service).getService()
					.cancelAlarmWakeup(MKMain.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmain);
		new LockAlarmDlg.Builder(this).create().show();
		// BIND_AUTO_CREATE creates the service if it is not running, so the cancel reaches a
		// service even when nothing else holds it.
		bindService(new Intent(this, MonitorService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}
}
