/*
 * Stand-in for the push service's clicked-notification result (a push SDK that is not rebuilt
 * here). A notification click hands it to the screen under the extra "tag.tpush.NOTIFIC".
 */
package com.tencent.android.tpush;

import java.io.Serializable;

public class XGPushClickedResult implements Serializable {

	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
