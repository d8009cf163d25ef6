/*
 * Stand-in for the push service's configuration (a push SDK that is not rebuilt here): the
 * device token is made once and kept on the device.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

	static SharedPreferences store(Context context) {
		return context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		String token = store(context).getString("token", null);
		if (token == null) {
			// Random local token; the push SDK's token comes from its service.
			token = UUID.randomUUID().toString().replace("-", "");
			store(context).edit().putString("token", token).commit();
		}
		return token;
	}

	public static void enableDebug(Context context, boolean debug) {
		store(context).edit().putBoolean("debug", debug).commit();
	}
}
