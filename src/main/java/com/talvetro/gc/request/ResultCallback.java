package com.talvetro.gc.request;

/**
 * Base of the resource callbacks: exactly one of the two methods runs, on the UI thread.
 */
public interface ResultCallback<T> {
	public void onSuccess(T result);

	public void onFail(String reason);
}
