/*
 * Stand-in for the push service's manager (a push SDK that is not rebuilt here): it keeps the
 * registered account on the device and reports each registration on the main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	public static void registerPush(Context context, String account) {
		XGPushConfig.getToken(context);
		XGPushConfig.store(context).edit().putString("account", account).commit();
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = XGPushConfig.getToken(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always succeeds with flag 0; the push SDK calls onFail when registration fails.
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		XGPushConfig.store(context).edit().remove("account").commit();
	}
}
