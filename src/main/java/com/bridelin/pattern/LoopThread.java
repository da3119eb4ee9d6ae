/*
 * Template thread that calls doProcessBeforeLoop once, then calls doProcessInLoop repeatedly, then
 * calls doProcessAfterLoop once. The loop ends when finish clears the volatile flag or when an
 * iteration throws. Subclasses supply the loop body, and any exception ends the loop instead of
 * being retried.
 */
package com.bridelin.pattern;

import com.bridelin.util.Log;

public abstract class LoopThread extends Thread {
	public static final String TAG = "LoopThread";
	private volatile boolean isRunning = true;

	public void run() {
		doProcessBeforeLoop();

		while (isRunning) {
			try {
				doProcessInLoop();
				Log.i(TAG, "Looping!!");
			} catch (InterruptedException ignoredException) {
				ignoredException.printStackTrace();
				Log.e(TAG, "InterruptedException! break loop!!");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Exception! break loop!!");
				break;
			}
		}

		doProcessAfterLoop();
	}

	protected void doProcessBeforeLoop() {
		Log.i(TAG, "@ LoopThread ", this.getClass().getName(), " started!!");
	}

	/**
	 * Called once per pass; throwing anything ends the loop and goes straight to
	 * doProcessAfterLoop.
	 */
	protected abstract void doProcessInLoop() throws Exception;

	protected void doProcessAfterLoop() {
		Log.i(TAG, "@ LoopThread ", this.getClass().getName(), " stopped!!");
	}

	public void finish() {
		this.isRunning = false;
		Log.i(TAG, "@ LoopThread ", this.getClass().getName(), " finishing!! isRunning=", isRunning);
	}
}
