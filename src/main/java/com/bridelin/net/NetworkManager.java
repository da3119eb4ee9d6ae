/*
 * Base for network front ends: sendAndReceiveData returns whatever the subclass's newOutputData
 * builds from the input bean. Constructing a manager replaces the shared packet-queue thread via
 * makeNewInstance, and finalizeNetwork stops that thread.
 */
package com.bridelin.net;

import com.bridelin.base.InputBean;
import com.bridelin.base.OutputBean;
import com.bridelin.pattern.LoopThread;
import com.bridelin.util.Log;

public abstract class NetworkManager {
	private static final String TAG = "NetworkManager";

	/** 패킷빈 전송시 필요한 큐와 처리 쓰레드 */
	PacketBeanQueueProcessor beanQueueProcessor;


	/**
	 * makeNewInstance finishes any previous shared processor before starting a new one, so only
	 * the newest manager's thread keeps running.
	 */
	protected NetworkManager() {
		beanQueueProcessor = PacketBeanQueueProcessor.makeNewInstance();
	}

	public OutputBean sendAndReceiveData(InputBean iBean){
		OutputBean oBean = newOutputData(iBean);
		return oBean;
	}

	public abstract OutputBean newOutputData(InputBean iBean);

	public void finalizeNetwork(){
		Log.e(TAG, "finalizeNetwork() Start.");
		finishLoopThread(beanQueueProcessor);
	}

	private void finishLoopThread(LoopThread loopThread){
		if(loopThread != null){
			loopThread.finish();
		}
	}



}
