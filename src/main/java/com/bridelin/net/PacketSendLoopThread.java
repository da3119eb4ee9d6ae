/*
 * Loop-thread base that runs one send step per loop pass through doPacketSendProcess. It turns any
 * exception from that step into a logout, and posts an app-finish dialog when the network is also
 * unavailable.
 */
package com.bridelin.net;

import android.app.Activity;

import com.bridelin.base.BaseApp;
import com.bridelin.pattern.LoopThread;
import com.bridelin.ui.AppFinishDialog;
import com.bridelin.util.AnUtil;
import com.bridelin.util.Log;

public abstract class PacketSendLoopThread extends LoopThread {

    public static final String TAG = "PacketSendLoopThread";

    @Override
    protected void doProcessInLoop() throws Exception {
        try {

            doPacketSendProcess();

        } catch (Exception e) {

            whenSendExceptionOccured(e);

        }
    }

    /**
     * For every failure, logs the user out and prints the trace. The exception is rethrown only
     * when no network connection is available; otherwise it is swallowed and doProcessInLoop
     * returns normally.
     */
    protected void whenSendExceptionOccured(Exception e) throws Exception {

        BaseApp baseApp = BaseApp.getInstance();

        baseApp.getLoginInfo().isLoggedIn().booleanValue();

        baseApp.getLoginInfo().logout();

        e.printStackTrace();

        Activity topActivity = baseApp.getTopActivity();

        if (!AnUtil.isNetworkConnectionAvailable(topActivity)) {

            Log.e(TAG, "Network is NOT Available!!!!!!!!!!!!!!");

            // runOnUiThread queues the dialog on the UI thread, and this thread then rethrows the
            // exception without waiting.
            topActivity.runOnUiThread(new AppFinishDialog(topActivity, "네트워크에 연결할 수 없어 프로그램을 종료합니다. (E01)"));
            throw e;
        }
	}

	/**
	 * The default retry just runs a fresh send step; PacketBeanQueueProcessor overrides it to
	 * re-execute the task it last took.
	 */
	protected void doPacketSendProcessRetry() throws Exception {
		doPacketSendProcess();
	}

	protected abstract void doPacketSendProcess() throws Exception;

}
