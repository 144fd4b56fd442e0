/*
 * Handles messages arriving on the gateway connection and returns a reply message, or null when
 * there is none. NOTI pushes are decoded and dispatched to the target app, and BYE stops the
 * connection and heartbeat. RSP messages are matched by their MSEQ to entries in
 * AoeCore.sentQueue; the outcome goes to the owning app before the entry and its MessageStore
 * record are dropped. A successful registration response also stores the heartbeat time and
 * per-app tokens, and may queue cached log content for sending.
 */
package unnamed;

import android.os.RemoteException;

import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.BYE;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.NOTI;
import com.leadtone.gegw.aoi.protocol.NotiPostBase;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;
import com.leadtone.gegw.aoi.util.ByteUtil;

import java.io.File;

public final class LongIpPushProcessor  implements MessageHandler
{
  private AoiGwConnection client;
  
  public LongIpPushProcessor(AoiGwConnection connection)
  {
    this.client = connection;
  }
  
  @Override
  public final IAoiMessage process(IAoiMessage message)
  {
    IAoiMessage result = null;
    // Dispatches on the numeric message type; a type without a case gets its own response with
    // status _418 instead of null.
    switch (message.getType().getI())
    {
    default: 
      RSP response = message.toResponse();
      response.setStatusCode(StatusCode._418);
      return response;
    case 4: 
      return processNoti((NOTI)message);
    case 10: 
      RSP rsp = (RSP)message;
      // A response is routed by the method it answers, and every branch returns null.
      int aoiMethod = rsp.getFromMethod().getI();
      switch (aoiMethod)
      {
      default: 
        Log.showTestInfo("LongIpPushMessageProcessor", "LongIpMessageProcessor RSP NOTHING EQUALS AOIMETHOD = " + aoiMethod);
        return result;
      case 9: 
        processPstaResponse(rsp);
        return result;
      case 5: 
        processPostResponse(rsp);
        return result;
      case 1: 
        processRegResponse(rsp);
        return result;
      case 2: 
        rsp.getStatusCode();
        // Stored heart entries are dropped whatever the status.
        MessageStore.getInstance(this.client.getContext()).deleteByType("heart");
        return result;
      case 13: 
        // The sent entry is removed by MSEQ. The cache file is cleared on status 200, and on other
        // statuses only if it exists.
        AoeCore.sentQueue.remove("" + rsp.getMSEQ());
        if (rsp.getStatusCode() == StatusCode._200) {
          CacheFile.clear();
        } else if (CacheFile.exists()) {
          CacheFile.clear();
        }
        return result;
      }
    case 8: 
      BYE bye = (BYE)message;
      try
      {
        // The finally block stops the client and heartbeat and drops heart entries even when
        // sending the BYE response throws; null is returned either way.
        RSP byeResponse = bye.toResponse();
        this.client.sendMessage(byeResponse);
        return result;
      }
      catch (AoiException e)
      {
        e.printStackTrace();
        return result;
      }
      finally
      {
        this.client.stop();
        this.client.stopHeartBeat();
        MessageStore.getInstance(this.client.getContext()).deleteByType("heart");
      }
    }
  }
  
  private IAoiMessage processNoti(NOTI noti)
  {
    // Content is unzipped in place first, so the dispatched content and the later DNS check both
    // see the decompressed bytes.
    if (noti.getContentEncoding() == NotiPostBase.ContentEncoding.gzip) {
      noti.setContent(ByteUtil.unGZip(noti.getContent()));
    }
    String dstAppId = noti.getDstAppid();
    String msgId = noti.getMsgId();
    byte[] content = noti.getContent();
	final int pushType = noti.getPushType();
	final String pushProperty = noti.getPushProperty();
    // A null or empty target app id gets a _191 response and nothing is dispatched.
    if ((dstAppId == null) || (dstAppId.isEmpty()))
    {
      RSP errorResponse = noti.toResponse();
      errorResponse.setStatusCode(StatusCode._191);
      return errorResponse;
    }
    try
    {
      AoeUtil.dispatchPush(this.client.getContext(), dstAppId, pushType, pushProperty, "notiResp", content, msgId, null);
    }
    catch (RemoteException e)
    {
      // If delivery to the app fails remotely, the app is woken with the same content and with the
      // push type as a string.
      Log.showTestInfo("LongIpPushMessageProcessor", "callbackNOTI RemoteException");
      AoeUtil.wakeupApp(this.client.getContext(), dstAppId, "notiResp", content, pushProperty, String.valueOf(pushType), msgId, null);
    }
    // For this one app id, non-empty content also updates the DNS settings on a background thread
    // after the normal dispatch.
    if (("108100000001".equals(dstAppId)) && (content != null) && (content.length != 0)) {
      new DnsConfigThread(this.client.getContext(), content).start();
    }
    return noti.toResponse();
  }
  
  private void processPostResponse(RSP rsp)
  {
    // Sent entries are keyed by MSEQ as a decimal string, so MSEQ 42 looks up "42".
    String key = "" + rsp.getMSEQ();
    
    OutgoingMessage outgoing = AoeCore.sentQueue.get(key);
    
    PushMessage pushMessage = null;
    if (outgoing != null) {
      pushMessage = outgoing.pushMessage;
    }
    // With no pending entry, nothing is reported or deleted.
    if (pushMessage == null)
    {
      Log.showTestInfo("LongIpPushMessageProcessor", "DefaultMessageProcessor processPOST task is null");
      return;
    }
    try
    {
      String statusCode = rsp.getStatusCode().toString();
      if (rsp.getStatusCode() == StatusCode._200)
      {
        // For this app id, success removes the entry by its own mseq, deletes the business file
        // and returns before the MessageStore delete below.
        if (pushMessage.appId.equals("999999999998"))
        {
          AoeCore.sentQueue.remove(pushMessage.mseq);
          File file = new File(BusinessReceiver.businessFilePath);
          if (file.exists()) {
            file.delete();
          }
          return;
        }
        else
        {
          AoeUtil.sendPostResult(this.client.getContext(), pushMessage.appId, "POSTSUCC", pushMessage.content, statusCode);
        }
      }
      else
      {
        Log.showTestInfo("LongIpPushMessageProcessor", "POSTRSP error code:" + rsp.getStatusCode().value() + " - " + rsp.getStatusCode().getDesc());
        // On failure, this app id's entry is removed and a worker is started with its content as
        // text, again skipping the deletes below.
        if (pushMessage.appId.equals("999999999998"))
        {
          AoeCore.sentQueue.remove(pushMessage.mseq);
          AoeUtil.startWorker(this.client.getContext(), new String(pushMessage.content));
          return;
        }
        else
        {
          AoeUtil.sendPostResult(this.client.getContext(), pushMessage.appId, "POSTFAILD", pushMessage.content, statusCode);
        }
      }
    }
    catch (RemoteException e)
    {
      // If reporting the result fails remotely, the app is woken instead, and the deletes below
      // still run.
      AoeUtil.wakeupApp(this.client.getContext(), pushMessage.appId, pushMessage.type, pushMessage.content, null, null, null, null);
    }
    MessageStore.getInstance(this.client.getContext()).deleteByType(pushMessage.mseq);
    
    AoeCore.sentQueue.remove(key);
  }
  
  private void processPstaResponse(RSP rsp)
  {
    String key = "" + rsp.getMSEQ();
    OutgoingMessage outgoing = AoeCore.sentQueue.get(key);
    PushMessage pushMessage = null;
    if (outgoing != null) {
      pushMessage = outgoing.pushMessage;
    }
    if (pushMessage == null)
    {
      Log.showTestInfo("LongIpPushMessageProcessor", "DefaultMessageProcessor processPSTA task is null");
      return;
    }
    try
    {
      String statusCode = rsp.getStatusCode().toString();
      if (rsp.getStatusCode() == StatusCode._200)
      {
        // The entry's type string, not its content, is sent as the result payload.
        AoeUtil.sendPostResult(this.client.getContext(), pushMessage.appId, "PSTASUCC", pushMessage.type.getBytes(), statusCode);
      }
      else
      {
        Log.showTestInfo("LongIpPushMessageProcessor", "PSTARSP error Code:" + rsp.getStatusCode().value() + " - " + rsp.getStatusCode().getDesc());
        AoeUtil.sendPostResult(this.client.getContext(), pushMessage.appId, "PSTAFAILD", pushMessage.type.getBytes(), statusCode);
      }
    }
    catch (RemoteException e)
    {
      AoeUtil.wakeupApp(this.client.getContext(), pushMessage.appId, pushMessage.type, pushMessage.content, null, null, null, null);
    }
    MessageStore.getInstance(this.client.getContext()).deleteByType(pushMessage.mseq);
    AoeCore.sentQueue.remove(key);
  }
  
  private void processRegResponse(RSP rsp)
  {
    // On _406, a pending uninstall gets error code -1. Then all reg entries and records are
    // dropped, the client is stopped, the settings are deleted and the status becomes
    // AOI_DNS_REG_TIMEOUT.
    if (rsp.getStatusCode() == StatusCode._406)
    {
      String key = "" + rsp.getMSEQ();
      
      OutgoingMessage outgoing = AoeCore.sentQueue.get(key);
      PushMessage pushMessage = null;
      if (outgoing != null)
      {
        pushMessage = outgoing.pushMessage;
        if ("uninstallApp".equals(pushMessage.type)) {
		  try
		  {
			AoeUtil.sendErrorCode(pushMessage.appId, -1);
			AoeCore.sentQueue.removeByType("uninstallApp");
		  }
		  catch (RemoteException e)
		  {
			e.printStackTrace();
		  } 
        }
      }
      MessageStore.getInstance(this.client.getContext()).deleteByType("reg");
      
      AoeCore.sentQueue.removeByType("reg");
      this.client.stop();
      AoiPushSetting.delete(this.client.getContext());
      AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_TIMEOUT);
    }
    else if (rsp.getStatusCode() == StatusCode._200)
    {
      String token = rsp.getToken();
	  String uninstallAction = "uninstallApp";
      int heartBeat = rsp.getHb();
      // A non-positive heartbeat is stored as 0, so hb -5 stores 0 and hb 300 stores 300.
      if (heartBeat > 0) {
        AoiPushSetting.updateHeartBeatTime(heartBeat, this.client.getContext());
      } else {
        AoiPushSetting.updateHeartBeatTime(0, this.client.getContext());
      }
      // The status only advances when the registry is still in AOI_GW_REGING; any other state is
      // left alone.
      if (AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_REGING) {
        AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_DATA_CONNECTION_OPEN);
      }
      if ((token != null) && (!token.equals("")))
      {
        // Each pair holds the app id at index 0 and its pass key at index 1.
        String[][] tokenPairs = AoeUtil.parseKeyValuePairs(token);
		for (int index = 0; index < tokenPairs.length; index++)
		{
		  String passKey = tokenPairs[index][1];
		  String appId = tokenPairs[index][0];
		  AppRecord appRecord = AoeUtil.getInstance(this.client.getContext()).queryAppByAppId(appId);
		  // An existing record gets the new token. An unknown app is inserted only if AppInfoStore
		  // knows its package; otherwise nothing is stored, but the token is still sent.
		  if (appRecord != null)
		  {
			appRecord.token = passKey;
			AoeUtil.getInstance(this.client.getContext()).updateApp(appRecord);
		  }
		  else
		  {
			VersionInfo versionInfo = AppInfoStore.getInstance(this.client.getContext()).findByAppId(appId);
			if (versionInfo != null)
			{
			  AppRecord newRecord = new AppRecord(appId, versionInfo.packageName, passKey);
			  AoeUtil.getInstance(this.client.getContext()).insertApp(newRecord);
			}
		  }
		  try
		  {
			AoeUtil.sendTokenMessage(this.client.getContext(), appId, "reg", passKey);
		  }
		  catch (RemoteException e)
		  {
			// Falls back to waking the app with the pass key bytes as content.
			AoeUtil.wakeupApp(this.client.getContext(), appRecord != null ? appRecord.appId : appId, "reg", passKey.getBytes(), null, null, null, null);
			e.printStackTrace();
		  }
        }
        // Cached content is queued only when the file is not empty, its text is not empty and its
        // size is positive.
        boolean noCache = CacheFile.isEmpty();
        if (!noCache)
        {
          String cacheContent = CacheFile.readContent();
          noCache = ("".equals(cacheContent)) || (CacheFile.getCacheSize() <= 0L);
          if (!noCache)
          {
            // The log entry uses the fixed mseq "99" and type log, so MessageBuilder builds a LOG
            // message for it; its queue id equals that mseq.
            PushMessage logMessage = new PushMessage();
			logMessage.mseq = "99";
			logMessage.appId = "999999999998";
			logMessage.content = cacheContent.getBytes();
			logMessage.type = "log";
			logMessage.expireTime = AoeUtil.nowPlusTenSeconds();
			logMessage.packageName = this.client.getContext().getPackageName();
            
			OutgoingMessage logOutgoing = new OutgoingMessage();
            logOutgoing.id = logMessage.mseq;
            logOutgoing.expireTime = logMessage.expireTime;
            logOutgoing.pushMessage = logMessage;
            logOutgoing.message = new MessageBuilder().createMessage(logMessage, this.client.getContext());
            AoeCore.sendQueue.add(logOutgoing);
          }
        }
      }
      else
      {
        // Without a token, a pending uninstall for this MSEQ is told 0, and all uninstall entries
        // are removed whether or not one matched.
        String key = "" + rsp.getMSEQ();
        
        OutgoingMessage outgoing = AoeCore.sentQueue.get(key);
        PushMessage pushMessage = null;
        if (outgoing != null)
        {
          pushMessage = outgoing.pushMessage;
          if (uninstallAction.equals(pushMessage.type)) {
            try
            {
              AoeUtil.sendErrorCode(pushMessage.appId, 0);
            }
            catch (RemoteException e)
            {
			  e.printStackTrace();
            }
          } 
        }
        AoeCore.sentQueue.removeByType(uninstallAction);
      }
      // Both 200 paths end by dropping reg records and entries; other statuses only log and keep
      // them.
      MessageStore.getInstance(this.client.getContext()).deleteByType("reg");
      
      AoeCore.sentQueue.removeByType("reg");
    }
    else
    {
      Log.showTestInfo("LongIpPushMessageProcessor", "REGRSP error code:" + rsp.getStatusCode().value() + " - " + rsp.getStatusCode().getDesc());
    }
  }
}
