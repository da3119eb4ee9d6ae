package com.bridelin.net;

import com.bridelin.pattern.SyncTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PacketBeanQueueProcessor extends PacketSendLoopThread {

    private static PacketBeanQueueProcessor beanQueueProcessor;
    /**
     * Capacity is ten, so requestToSendPacket blocks once ten tasks are waiting.
     */
    private final BlockingQueue<SyncTask> beanQueue = new ArrayBlockingQueue<>(10);

    public BlockingQueue<SyncTask> getBeanQueue() {
        return beanQueue;
    }

    private PacketBeanQueueProcessor() {
    }

    /**
     * PacketSender를 사용하는 모든 곳은 이 메소드를 통해 instance를 얻는다.
     * 이때 사용하는 메소드에 대해서는 조심해서 쓸것...
     * 단순히 instance 얻어와서 값을 변경하면 모든 곳에서 영향이 끼칠수 있음.
     * 로그인후에 해상도 정보를 전송한다던지 이런 공통적인경우만 사용할것...
     * @return
     */
    public static PacketBeanQueueProcessor getInstance() {
        // Creates and starts the thread on first use, and again after finish has cleared the
        // static.
        if (beanQueueProcessor == null) {
            beanQueueProcessor = new PacketBeanQueueProcessor();
            beanQueueProcessor.start();
        }
        return beanQueueProcessor;
    }

    /**
     * Finishes the current shared processor before replacing it, so the static refers to one
     * running thread.
     */
    static PacketBeanQueueProcessor makeNewInstance(){
        if(beanQueueProcessor != null){
            beanQueueProcessor.finish();
        }

        beanQueueProcessor = new PacketBeanQueueProcessor();
        beanQueueProcessor.start();
        return beanQueueProcessor;
    }

    /**
     * Keeps the last task taken so a retry re-runs that same task instead of taking a new one.
     */
    private SyncTask syncTask;

    @Override
    protected void doPacketSendProcess() throws Exception {
        // Blocks until a task arrives; tasks then run one at a time, in queue order.
        syncTask = beanQueue.take();
        syncTask.execute();
    }

    @Override
    protected void doPacketSendProcessRetry() throws Exception {
        syncTask.execute();
    }

    /**
     * 하나의 쓰레드에서만 이 메소드를 호출해야 순서가 마구 꼬이지 않고 제대로 처리될 수 있음.
     * 가장 중요한것은 SocketReceiver에서 받은 데이타를 전송해줄때 전송도중 다른 packet의 데이타가 전송되어 깨지지 않도록 하려면 시간이 좀 많이 걸리더라도 항상 하나씩만 전송되어야 한다.
     *
     * @param packetBean
     */
    public void requestToSendPacket(SyncTask packetBean) {
        // Blocks while the queue is full. If interrupted, the task is not queued and the interrupt
        // status is restored.
        try {
            beanQueue.put(packetBean);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Clearing the static makes the next getInstance start a new processor.
        if (beanQueueProcessor == this) {
            beanQueueProcessor = null;
        }
    }
}
