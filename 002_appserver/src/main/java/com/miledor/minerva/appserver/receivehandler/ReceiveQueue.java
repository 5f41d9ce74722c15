package com.miledor.minerva.appserver.receivehandler;

import com.miledor.minerva.appserver.protocol.Packet;
import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

/**
 * 본 클래스는 AppServer 프로세스에서 수신된 패킷들을 저장하는 큐이다. 데이터 입력과 추출은 멀티 스레드로 동작하는데 이는 JAVA 표준 wait() 메소드의
 * 동작에 따라서 입출력이 되기 때문이다. 
 * 
 */
public class ReceiveQueue {
	private static final String TAG = "ReceiveQueue";
	private LinkedList<Packet> mQueue = new LinkedList<Packet>();
	private boolean 		   isNotifyDestroyed;

	/**
	 * ReceiveQueue 생성자
	 */
	ReceiveQueue() {
	}



	/**
	 * 시스템으로 부터 응답을 수신시 자신의 큐에 응답을 추가한다.
	 * 
	 */
	public synchronized void enqueueMsg(Packet packet) {
		this.mQueue.addLast(packet);
		this.notifyAll();
	}
	
	
	/**
	 * 소멸 시그널을 설정한다.
	 */
	synchronized void notifyDestroy() {
		this.isNotifyDestroyed = true;
		this.notifyAll();
	}
	
	/**
	 * 큐에 저장된 응답을 추출하다. 없을 경우, 대기한다.
	 */
	public synchronized Packet deQueueMsg() {
		Logger.debug(TAG, "getMessage enter queue size = " + size());

		// Waits in a loop so a wakeup with the queue still empty just waits again.
		while (mQueue.size() <= 0 && !this.isNotifyDestroyed) {
			try {
				wait();
			} catch (InterruptedException ex) {
				// Interrupts are swallowed and the wait resumes, so only a packet or notifyDestroy
				// ends it.
				Logger.debug(TAG, "hi");;
			}
		}
		// closed 일경우
		if (this.isNotifyDestroyed) {
			return null;
		}
		// remove first msg
		Packet packet = mQueue.removeFirst();
		return packet;
	}

	/**
	 * @category accessor
	 * @return size of queue
	 */
	public int size() {
		// Not synchronized, so a call from outside the lock may see a stale count.
		int queueSize = this.mQueue.size();
		return queueSize;
	}
}
