/*
 * Stand-in for the push service's operation callback (a push SDK that is not rebuilt here).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
