/*
 * Single-method callback that LoopCommander invokes repeatedly on the UI thread.
 */
package com.bridelin.pattern;

public interface Command {
	public void excute();
}
