/*
 * Background thread that expires messages in AoeCore.sentQueue, the waiting queue, with the same
 * sleep-until-expireTime loop used for the send queue. A message still queued after its expiry is
 * removed. Messages with the fixed appId have their content handed to AoeUtil.startWorker. Any
 * other message gets a "FAILD" post result, falling back to waking the app. In addition, if the
 * client registry is in AOI_GW_DATA_CONNECTION_OPEN when such a message times out, the status
 * changes to AOI_GW_REG_TIMEOUT first. An interrupt while waiting on an empty queue ends the
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.aoe.util.Log;

public final class SentQueueChecker extends Thread{

	public boolean running = true;

	private Context context;
	
	public SentQueueChecker(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		while(running)
		{
			// 如果等待队列不为0，则获取队列第一条消息的超时时间
			while(AoeCore.sentQueue.size() > 0)
			{
				// 如果队列已满
				if (AoeCore.sentQueue.isFull()) {
					Log.showTestInfo("SentMsgCheckerTimeOut", " sent queue full 500");
				}
				
				// 获取等待队列第一条消息
				OutgoingMessage sentMessage = AoeCore.sentQueue.peek();
				
				// 计算等待队列第一条消息的超时时间和当前时间的差值
				long checkerTime = Long.parseLong(sentMessage.expireTime) - System.currentTimeMillis();
				// A past expireTime makes Thread.sleep throw on the negative value. That exception
				// is caught, so the expiry check runs immediately.
				try {
					// 休眠差值时间后，拿出等待队列第一条消息进行处理
					Thread.sleep(checkerTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 如果等待队列中仍然包含这条消息，则将其从等待队列中删除，并封装post消息回调应用
				if (AoeCore.sentQueue.getMessages()
						.contains(sentMessage)) {
					
					PushMessage timeOutMessage = sentMessage.pushMessage;
					
					// appid为999999999998的消息不回调应用，改由AoeUtil.startWorker处理
					if(timeOutMessage.appId.equals("999999999998"))
					{
						AoeCore.sentQueue.remove(sentMessage.id);
						AoeUtil.startWorker(context, new String(timeOutMessage.content));
					}
					else
					{
						Log.showTestInfo("SentMsgCheckerTimeOut", "type:" + timeOutMessage.type
								+ "appid:" + timeOutMessage.appId + " sent time out");
						
						// 如果在等待队列中发现超时消息，且连接处于打开状态，则置为注册超时
						if(AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN)
						{
							AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
						}
						
						// 回调应用服务器返回值			
						try {
							AoeUtil.sendPostResult(context,
								timeOutMessage.appId,
								timeOutMessage.type
								+ "FAILD", timeOutMessage.content, null);
						} catch (RemoteException e) {
							AoeUtil.wakeupApp(context,
								timeOutMessage.appId,
								timeOutMessage.type, timeOutMessage.content, null, null, null, null);
						}
						
						AoeCore.sentQueue.remove(sentMessage);
					}
					
				}
			}
			
			try {
				// 队列为空时阻塞等待
				AoeCore.sentQueue.waitForMessages();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		// Also reached by the interrupt break, so running reflects that the thread has stopped.
		this.running = false;
	}
}
