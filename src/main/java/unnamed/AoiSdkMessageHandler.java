/*
 * Handles incoming messages and turns each into a call on the SDK's callback object. Codes 5, 8
 * and 2 map the service's error code through AoiSDK.isSuccessCode to 0 for success or -1
 * otherwise. Code 25 forwards the raw error code unchanged, and unknown codes get the default
 * Handler behaviour.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.sdk.AoiSDK;

public final class AoiSdkMessageHandler extends Handler
{
  private AoiSDK sdk;
  
  public AoiSdkMessageHandler(AoiSDK sdk)
  {
	super();
    this.sdk = sdk;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    int callBackCode;
	Bundle data;
    switch (message.what)
    {
    default: 
      super.handleMessage(message);
      break;
    case 5: 
      data = message.getData();
	  int resultCode;
      if (AoiSDK.isSuccessCode(this.sdk, data.getInt("errorCode"))) {
		resultCode = 0;
      } else {
        resultCode = -1;
      }
      String appId = data.getString("appid");
      int pushType = data.getInt("PushType");
      String pushProperty = data.getString("PushProperty");
      String msgId = data.getString("msgId");
      // Only a push type other than NONE is dispatched, with the URL parsed from the property; for
      // NONE the property is parsed and the result discarded.
      if (PushType.NONE.equals(pushType))
      {
        PushType.parseProperty(pushProperty);
      }
      else
      {
        String url = PushType.parseProperty(pushProperty);
        PushType.dispatch(AoiSDK.getContext(this.sdk), pushType, pushProperty, msgId, url, appId);
      }
      String notifyData = data.getString("notifyData");
      // A null or empty notifyData skips the callback, so such a message can only trigger push
      // dispatch.
      if ((notifyData != null) && (notifyData.length() > 0)) {
        AoiSDK.getCallback(this.sdk).onNotifyData(resultCode, notifyData.getBytes());
      }
      break;
    case 8: 
      data = message.getData();
      int postResult = !AoiSDK.isSuccessCode(this.sdk, data.getInt("errorCode")) ? -1 : 0;
      byte[] postData = data.getByteArray("postData");
      AoiSDK.getCallback(this.sdk).onPostData(postResult, postData);
      break;
    case 25: 
      callBackCode = message.getData().getInt("errorCode");
      AoiSDK.getCallback(this.sdk).onUnregister(callBackCode);
      break;
    case 2: 
      data = message.getData();
      if (AoiSDK.isSuccessCode(this.sdk, data.getInt("errorCode")))
      {
        String token = data.getString("token");
        AoiSDK.getCallback(this.sdk).onInit(0, token);
      }
      else
      {
        // On failure the token is not read and null is passed.
        AoiSDK.getCallback(this.sdk).onInit(-1, null);
      }
      break;
    }
  }
}
