/*
 * Loop thread that counts elapsed seconds; once the count exceeds the limit it invokes the
 * callback and throws to end the loop. resetTimeout sets the count back to zero, so callers keep
 * the thread alive by resetting it on activity. The limit can be changed while the thread runs.
 */
package com.bridelin.pattern;

import com.bridelin.util.Log;

public class TimeoutCheckThread extends LoopThread {
	private TimeoutCheckCallback callback;
	public static final int DEFAULT_TIME_LIMIT = 30 ;
	private int timeoutLimit;
	private int timePassed = 0;
	
	public TimeoutCheckThread(TimeoutCheckCallback callback, int timeoutLimit) {
		Log.w(TAG, "TimeoutCheckThread Created with timeout="+timeoutLimit);
		this.timeoutLimit = timeoutLimit ;
		this.callback = callback ;
	}
	

	public int getTimeoutLimit() {
		return timeoutLimit;
	}

	public void setTimeoutLimit(int timeoutLimit) {
		this.timeoutLimit = timeoutLimit;
	}
	
	public TimeoutCheckThread(TimeoutCheckCallback callback) {
		this (callback, DEFAULT_TIME_LIMIT);
	}

	@Override
	protected void doProcessInLoop() throws Exception {
		try {
			// Sleeps one second per pass, and an interrupt skips the increment but the limit is
			// still checked. With the default limit of 30, the callback fires on the 31st counted
			// pass, about 31 seconds after start.
			Thread.sleep(1000);
			timePassed++;
		} catch (Exception ignore) {
		}

		if (timePassed > timeoutLimit) {
			callback.callback();
			throw new RuntimeException("Timeout Logout!!!");
		}
	}
	
	public void resetTimeout () {
		this.timePassed = 0;
	}
	
	public void resetTimeout (int timeout) {
		this.timeoutLimit = timeout ;
		this.timePassed = 0 ;
	}

	
	public static interface TimeoutCheckCallback {
		public void callback();
	}
}
