/*
 * Callback pair for reporting a download's result or its failure.
 */
package com.synero.zfbz.download;

public interface DownloadFileCallback {

	void downloadSuccess(Object obj);

	void downloadError(Exception e, String msg);
}
