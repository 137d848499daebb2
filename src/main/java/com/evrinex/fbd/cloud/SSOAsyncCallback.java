/*
 * Callback with success and failure hooks whose base versions only log the current thread's name.
 */
package com.evrinex.fbd.cloud;

import android.util.Log;

public class SSOAsyncCallback {

	public SSOAsyncCallback() {
	}

	public void onSuccess() {
		Log.d("FBDLOG", "SSOAsyncCallback.onSuccess / " + Thread.currentThread().getName());
	}

	public void onFailure() {
		Log.d("FBDLOG", "SSOAsyncCallback.onFailure / " + Thread.currentThread().getName());
	}
} // class SSOAsyncCallback
