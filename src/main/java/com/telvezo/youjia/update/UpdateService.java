/*
 * Runs UpdateManager's download and install from a started service and reports through one
 * notification instead of a dialog. It reads the URL and the title from the apkUrl and app_name
 * extras, posts each new percent to the notification through a Handler on the thread that started
 * it, and stops itself after either outcome.
 */
package com.telvezo.youjia.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telvezo.youjia.R;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the update in the background, shows its progress in a notification titled with
 * "app_name", starts the install when done and stops itself.
 */
public class UpdateService extends Service {
	/**
	 * Every notify uses this id, so each one replaces the single notification.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkUrl = intent.getStringExtra("apkUrl");
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getStringExtra("app_name"))
				.setContentText("正在下载").setProgress(100, 0, false);
		// Shows an empty bar before the worker starts, so progress is visible at once.
		manager.notify(NOTIFICATION_ID, builder.build());
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					final File apk = UpdateManager.download(UpdateService.this, apkUrl,
							new UpdateManager.Progress() {
								@Override
								public void onProgress(final int percent) {
									handler.post(new Runnable() {
										public void run() {
											builder.setProgress(100, percent, false);
											manager.notify(NOTIFICATION_ID, builder.build());
										}
									});
								}
							});
					handler.post(new Runnable() {
						public void run() {
							// setProgress(0, 0, false) removes the bar and leaves only the text.
							builder.setContentText("下载完成").setProgress(0, 0, false);
							manager.notify(NOTIFICATION_ID, builder.build());
							UpdateManager.install(UpdateService.this, apk);
							// Stops only after the install has been launched, so the service lives
							// through the whole download.
							stopSelf();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							builder.setContentText("下载失败").setProgress(0, 0, false);
							manager.notify(NOTIFICATION_ID, builder.build());
							stopSelf();
						}
					});
				}
			}
		}.start();
		// If the process is killed, the system does not restart the service to resume the
		// download.
		return START_NOT_STICKY;
	}
}
