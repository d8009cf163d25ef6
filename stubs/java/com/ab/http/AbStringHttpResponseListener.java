/*
 * Stand-in for the string response listener of the com.ab HTTP library, which no registry
 * serves. AbHttpUtil calls it on the main thread.
 */
package com.ab.http;

public class AbStringHttpResponseListener {

	public void onStart() {
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
