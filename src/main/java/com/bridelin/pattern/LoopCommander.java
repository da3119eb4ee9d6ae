/*
 * Runs a Command over and over on an activity's UI thread, driven by a background thread that
 * sleeps between runs. start spawns that thread. stop clears a volatile flag that the loop checks
 * once per pass, so the pass already in progress still sleeps and posts one more command. The
 * pause gets shorter as the pass count grows.
 */
package com.bridelin.pattern;

import android.app.Activity;

public class LoopCommander implements Runnable {

	public static int MIN_INTERVAL = 10;
	
	private volatile boolean isRun = true ;
	private int loopInterval=200;
	private int loopCount ;
    private Command command ;
    private Activity activity;
    private Thread  thread;

	public LoopCommander(Activity activity, Command command) {
		this.command = command;
		this.activity=activity ;
	}
	public LoopCommander(Activity activity, Command command , int loopInterval) {
		this (activity, command);
		this.loopInterval = Math.max(loopInterval, MIN_INTERVAL);
	}
	
	public void start() {
		thread = new Thread(this);
		thread.start(); ;
	}
	
	public void stop() {
		isRun=false ;
	}
	public void run() {
		while (isRun) {
			loopCount++ ;
			// The pause speeds up with the pass count: passes 1 to 10 keep the given interval,
			// passes 11 to 20 sleep 100 ms, and later passes sleep 50 ms, whatever the constructor
			// set.
			if (loopCount > 20) {
				loopInterval = 50 ;
			} else if (loopCount > 10 ){
				loopInterval = 100 ;
			}
							
			try {
				Thread.sleep(loopInterval);				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}				
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					command.excute();
				}
			});
		}
	}
}
