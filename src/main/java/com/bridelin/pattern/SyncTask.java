/*
 * Runs a task's work directly on the calling thread and posts its lifecycle callbacks through one
 * shared static Handler. execute posts a pre-execute message, calls doInBackground inline, then
 * posts the result. InternalHandler later dispatches onPreExecute, onProgressUpdate and
 * onPostExecute on the handler's looper, in the order they were posted. When execute is called on
 * that looper's own thread, no message is handled until it returns, so onPreExecute fires only
 * after the work is done.
 */
package com.bridelin.pattern;

import android.os.Handler;
import android.os.Message;

import com.bridelin.util.Log;

import junit.framework.Assert;

public abstract class SyncTask<Params, Progress, Result> {
	private static final String TAG = "SyncTask";
	private static final int MESSAGE_PRE_EXECUTE = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_RESULT = 0x3;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of whichever
	 * thread first initializes this class.
	 */
	private static final InternalHandler sHandler = new InternalHandler();
	private Params[] paramArray;

	protected void onPreExecute() {
	};

	protected abstract Result doInBackground(Params... p);

	protected void onPostExecute(Result r) {
	};

	protected void onProgressUpdate(Progress... p) {
	};

	public SyncTask() {
	}

	public SyncTask(Params... params) {
		this.paramArray = params;
	}

	public final SyncTask<Params, Progress, Result> execute() {
		return execute(paramArray);
	}

	public final SyncTask<Params, Progress, Result> execute(
			Params... params) {
		// paramArray is null when the no-argument constructor was used, so execute() then fails
		// this assertion.
		Assert.assertNotNull(params);
		start();
		Result result = doInBackground(params);
		finish(result);
		return this;
	}

	protected final void start() {
		Log.i(TAG, "@ start()");
		sHandler.obtainMessage(MESSAGE_PRE_EXECUTE,
				new SyncTaskResult<Void>(this)).sendToTarget();
	}

	protected final void publishProgress(Progress... values) {
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new SyncTaskResult<Progress>(this, values)).sendToTarget();
	}

	private void finish(Result result) {
		Log.i(TAG, "@ finish()", result);
		sHandler.obtainMessage(MESSAGE_POST_RESULT,
				new SyncTaskResult<Result>(this, result)).sendToTarget();
	}

	private static class InternalHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			SyncTaskResult result = (SyncTaskResult) msg.obj;
			Log.i(TAG, "@ InternalHandler msg.what=", msg.what);
			switch (msg.what) {
			case MESSAGE_PRE_EXECUTE:
				result.mTask.onPreExecute();
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			case MESSAGE_POST_RESULT:
				// finish wraps the result as a one-element varargs array, so index 0 is the Result
				// from doInBackground.
				result.mTask.onPostExecute(result.mData[0]);
				break;
			}
		}
	}

	private static class SyncTaskResult<Data> {
		final SyncTask mTask;
		final Data[] mData;

		SyncTaskResult(SyncTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}
}
