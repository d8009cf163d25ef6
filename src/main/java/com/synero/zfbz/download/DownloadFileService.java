/*
 * Downloads one file per start request on a background thread and reports through a single
 * notification. onStartCommand sets up the channel and a main-looper Handler, picks the target
 * file, shows 0%, and starts the download. The worker streams the body and posts each changed
 * percentage, then success or failure, back to the main thread. Success turns the notification
 * into a tap-to-install prompt for the file, and either outcome stops the service.
 */
package com.synero.zfbz.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.synero.zfbz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the extra "url" into external storage with a progress notification, then
 * offers to install it.
 */
public class DownloadFileService extends Service {

	/**
	 * Progress and result share this id, so each notify replaces the previous notification instead
	 * of adding another.
	 */
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL = "download";
	private NotificationManager manager;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second one, so this can run on
		// every start.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
				NotificationManager.IMPORTANCE_LOW));
		handler = new Handler(Looper.getMainLooper());
		final String url = intent.getStringExtra("url");
		// The file is named after the text following the last slash. For example,
		// ".../files/app.apk" saves as app.apk at the storage root, overwriting any file of that
		// name.
		final File file = new File(Environment.getExternalStorageDirectory(),
				url.substring(url.lastIndexOf('/') + 1));
		showProgress(0);
		download(url, file, new DownloadFileCallback() {
			@Override
			public void downloadSuccess(Object obj) {
				Intent install = new Intent(Intent.ACTION_VIEW)
						.setDataAndType(Uri.fromFile((File) obj), "application/vnd.android.package-archive")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				showResult("下载完成,点击安装", PendingIntent.getActivity(DownloadFileService.this, 0,
						install, PendingIntent.FLAG_IMMUTABLE));
				stopSelf();
			}

			@Override
			public void downloadError(Exception e, String msg) {
				showResult(msg, null);
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	private void download(final String url, final File file, final DownloadFileCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength gives -1 when no length is sent. total is then not
					// positive, so progress stays at 0% until the result shows.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					int shown = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// The product is computed in long, so large files cannot overflow. For
						// example, done 150000 of total 2000000 gives 150000*100/2000000 = 7.
						final int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Only a changed percentage posts an update, so the main thread gets one
						// per percentage step rather than one per 8 KB read.
						if (percent != shown) {
							shown = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgress(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.downloadSuccess(file);
						}
					});
				} catch (final IOException e) {
					// A partly written file is deleted before the error is reported.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.downloadError(e, "下载失败");
						}
					});
				}
			}
		}.start();
	}

	private void showProgress(int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.down_notification);
		views.setImageViewResource(R.id.IconIV, R.drawable.ic_launcher);
		views.setProgressBar(R.id.progressBar, 100, percent, false);
		views.setTextViewText(R.id.progressTv, percent + "%");
		manager.notify(NOTIFY_ID, new Notification.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true).build());
	}

	private void showResult(String text, PendingIntent intent) {
		manager.notify(NOTIFY_ID, new Notification.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setContentIntent(intent).setAutoCancel(true).build());
	}
}
