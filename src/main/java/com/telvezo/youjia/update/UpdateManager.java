/*
 * Asks whether to download a newer package and, on consent, fetches it on a worker thread while a
 * horizontal progress dialog follows along, then opens the system installer on the file. A Handler
 * made on the calling thread carries every dialog change back from the worker, so checkUpdateInfo
 * needs a thread with a Looper, in practice the UI thread. download and install are static and
 * package-visible, and UpdateService drives the same two steps from a notification instead of a
 * dialog.
 */
package com.telvezo.youjia.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version; on consent it downloads the package with a progress dialog and hands it
 * to the installer.
 */
public class UpdateManager {

	/**
	 * Called only when the user declines; accepting goes on to the download without calling it.
	 */
	public interface Cancel {
		void cancelAction();
	}

	/** Told on the download's thread how many percent have arrived. */
	interface Progress {
		void onProgress(int percent);
	}

	private Context mContext;
	private String apkUrl;

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo(final Cancel cancel) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel.cancelAction();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays up until the worker posts dismiss on success or on
		// failure.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Bound to this thread's Looper; the worker posts each UI change through it.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					final File apk = download(mContext, apkUrl, new Progress() {
						@Override
						public void onProgress(final int percent) {
							// onProgress runs on the download thread, so the dialog update is
							// posted to the Handler's thread.
							handler.post(new Runnable() {
								public void run() {
									progressDialog.setProgress(percent);
								}
							});
						}
					});
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							install(mContext, apk);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// On an IOException the dialog is still dismissed, and a short toast replaces
					// the install.
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/** Downloads apkUrl into the app's update.apk and returns that file. */
	static File download(Context context, String apkUrl, Progress progress) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		InputStream in = connection.getInputStream();
		// Returns -1 when the server sends no length, and then every percent below is 0.
		int length = connection.getContentLength();
		// FileOutputStream truncates, so an earlier update.apk in the app's external files
		// directory is overwritten.
		File apk = new File(context.getExternalFilesDir(null), "update.apk");
		OutputStream out = new FileOutputStream(apk);
		byte[] buffer = new byte[8192];
		long done = 0;
		// Starts at -1 so the first chunk always reports, even at 0 percent.
		int last = -1;
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			done += n;
			// done is a long, so done * 100 cannot overflow for large files; 3,000,000 of
			// 12,000,000 bytes gives 25.
			int percent = length > 0 ? (int) (done * 100 / length) : 0;
			// Reports only when the whole percent changes, so a 12,000,000-byte file read in 8 KB
			// chunks makes at most 101 calls instead of about 1,465.
			if (percent != last) {
				last = percent;
				progress.onProgress(percent);
			}
		}
		out.close();
		in.close();
		return apk;
	}

	static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type lets the installer open the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required when context is not an activity, as when UpdateService calls this.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
