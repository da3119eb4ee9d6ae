/*
 * Sends request beans through a queued task and hands each response back to a receiver.
 * requestData wraps one bean in a SendPacketTask with this activity as the callback and passes it
 * to PacketBeanQueueProcessor. The task shows the progress dialog before running, sends the beans
 * one by one through the app's NetworkManager, publishes every response to the callback, and then
 * hides the dialog.
 */
package com.bridelin.base;

import com.bridelin.exception.SendPacketException;
import com.bridelin.net.NetworkManager;
import com.bridelin.net.PacketBeanQueueProcessor;
import com.bridelin.pattern.SyncTask;
import com.bridelin.util.Log;

/**
 *	BaseNetActivity class
 *
 *	공통적인 Packet 송수신 관련 method 들을 가지고 있는  BaseActivity.
 *
 *
 */
public abstract class BaseNetActivity extends BaseActivity implements ResponseReceiver{

	/**	Background에서 실행됨. Packet Request 를 하고, 받아온 bean을 callback 에 넘긴다.*/
	protected class SendPacketTask extends
	SyncTask<InputBean, OutputBean, OutputBean> {
		
		public static final String TAG = "SendPacketTask";
		protected ResponseReceiver callback;
		boolean isShowProgress;

		public SendPacketTask(ResponseReceiver callback, boolean isShowProgress, InputBean... requestBeans) {
			super(requestBeans);
			this.callback = callback;
			for(InputBean iBean : requestBeans){
				Log.i(TAG, "@ SendPacketTask iBean=", iBean);
				
			}
			Log.i(TAG, "@ SendPacketTask isShowProgress=", isShowProgress);
			this.isShowProgress = isShowProgress;
		}

		public SendPacketTask(ResponseReceiver callback, InputBean... requestBeans) {
			this(callback, true, requestBeans);
		}

		public SendPacketTask(ResponseReceiver callback, boolean isShowProgress) {
			this.callback = callback;
			this.isShowProgress = isShowProgress;
		}

		public SendPacketTask(ResponseReceiver callback) {
			this(callback, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "@ onPreExecute() isShowProgress=", isShowProgress);
			if (isShowProgress) {
				Log.i(TAG, "@ onPreExecute() before startProgress()");
				startProgress();
			}
		}

		@Override
		protected OutputBean doInBackground(InputBean... requestBean) {
			// default 1 packet, But multiple packet  send
			// return response
			
			try {
				OutputBean oBean = null;
				for(InputBean iBean : requestBean){
					Log.d(TAG, "SendPacketTask iBean=", iBean);
					NetworkManager netManager = getApp().getNetworkManager();
					oBean = netManager.sendAndReceiveData(iBean);
					// Publishing per bean lets the callback see every response, not just the last.
					// The returned value is the last response, or null when no beans were given.
					publishProgress(oBean);
				}
				return oBean;
			} catch (Exception e) {
				// Any failure stops the loop: responses already published stay delivered, and
				// later beans are not sent.
				throw new SendPacketException(e);
			}
		}

		@Override
		protected void onProgressUpdate(OutputBean... values) {
			super.onProgressUpdate(values);
			// Method call
			OutputBean oBean = values[0];
			// Each publishProgress call above passes one bean, so only the first element is read.
			callback.onResponseDataArrived$(oBean);
		} 
		
		
		@Override
		protected void onPostExecute(OutputBean resultBean) {
			// Runs regardless of isShowProgress; stopProgress does nothing if no dialog was ever
			// created.
			stopProgress();
		}


	}; /* END of SendPacketTask */
	

	public void requestData(InputBean iBean) {
		boolean isShowProgress = true;
		SendPacketTask task = new SendPacketTask(this, isShowProgress, iBean);
		PacketBeanQueueProcessor pbQueueProcessor = PacketBeanQueueProcessor.getInstance();
		pbQueueProcessor.requestToSendPacket(task);
	}
	

}
