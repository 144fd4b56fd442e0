/*
 * Background thread that expires messages in AoeCore.sendQueue. For the head message it sleeps
 * until that message's expireTime. If the message is still queued, it is removed: content from the
 * one fixed appId goes to AoeUtil.startWorker, and any other message gets a "FAILD" post result
 * for its app. When the queue is empty the thread blocks in waitForMessages. An interrupt there
 * ends it, and clearing running stops it after the current pass.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.cmcc.aoe.util.Log;

public final class SendQueueChecker extends Thread{

	public boolean running = true;

	private Context context;
	
	public SendQueueChecker(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		while(running)
		{
			// 如果发送队列不为0，则获取队列第一条消息的超时时间
			while(AoeCore.sendQueue.size() > 0)
			{
				// 如果队列已满
				if (AoeCore.sendQueue.isFull()) {
					Log.showTestInfo("SendMsgCheckerTimeOut", " send queue full 500");
				}
				
				// 获取发送队列第一条消息
				OutgoingMessage sendMessage = AoeCore.sendQueue.peek();
				
				// 计算发送队列第一条消息的超时时间和当前时间的差值
				long checkerTime = Long.parseLong(sendMessage.expireTime) - System.currentTimeMillis();
				// Example: an expireTime 3000 ms ahead sleeps 3000 ms. An expireTime already past
				// gives a negative value, which Thread.sleep rejects; the catch lets the check run
				// at once.
				try {
					// 休眠差值时间后，拿出发送队列第一条消息进行处理
					Thread.sleep(checkerTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 如果发送队列中仍然包含这条消息，则将其从发送队列中删除，并封装post消息回调应用
				if (AoeCore.sendQueue.getMessages()
						.contains(sendMessage)) {
					
					PushMessage timeOutMessage = sendMessage.pushMessage;
					
					// appid为999999999998的消息不回调应用，改由AoeUtil.startWorker处理
					if(timeOutMessage.appId.equals("999999999998"))
					{
						AoeCore.sendQueue.remove(sendMessage.id);
						AoeUtil.startWorker(context, new String(timeOutMessage.content));
					}
					else
					{
						Log.showTestInfo("SendMsgCheckerTimeOut", "type:" + timeOutMessage.type
								+ "  appid:" + timeOutMessage.appId + " send time out");

						// 回调应用服务器返回值			
						try {
							AoeUtil.sendPostResult(context,
								timeOutMessage.appId,
								timeOutMessage.type
								+ "FAILD", timeOutMessage.content, null);
						} catch (RemoteException e) {
							// If posting the result fails, the app is woken instead with the plain
							// type (no "FAILD" suffix) and null extras.
							AoeUtil.wakeupApp(context,
									timeOutMessage.appId,
									timeOutMessage.type, timeOutMessage.content, null, null, null, null);
						}		
						
						AoeCore.sendQueue.remove(sendMessage);
					}
					
				}
			}
		
			try {
				// 队列为空时阻塞等待
				AoeCore.sendQueue.waitForMessages();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		this.running = false;
	}
}
