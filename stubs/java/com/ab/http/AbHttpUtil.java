/*
 * Stand-in for the HTTP client of the com.ab library, which no registry serves: a form-encoded
 * POST off the main thread, with the listener called back on the main thread.
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {

	private static AbHttpUtil instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(String url, AbStringHttpResponseListener listener) {
		post(url, new AbRequestParams(), listener);
	}

	public void post(final String url, final AbRequestParams params,
			final AbStringHttpResponseListener listener) {
		listener.onStart();
		final int connectTimeout = timeout;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(connectTimeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(params.encode().getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					if (status >= 300) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
					body = e.toString();
				}
				if (debug) {
					Log.d("AbHttpUtil", url + " -> " + status);
				}
				final int s = status;
				final String b = body;
				final Throwable t = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (t == null) {
							listener.onSuccess(s, b);
						} else {
							listener.onFailure(s, b, t);
						}
						listener.onFinish();
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
