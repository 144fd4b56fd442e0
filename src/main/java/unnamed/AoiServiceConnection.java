/*
 * When the service binds, wraps its binder in a Messenger stored on the SDK. It then sends two
 * messages over it, code 1 with the app id and code 30 with the app id and package name, each
 * naming the SDK's reply messenger as replyTo. Disconnection clears the stored messenger.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.sdk.AoiSDK;

public final class AoiServiceConnection implements ServiceConnection
{
  private AoiSDK sdk;
  
  public AoiServiceConnection(AoiSDK sdk)
  {
    this.sdk = sdk;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // This must be stored first because both sends below read the messenger back from the SDK.
    AoiSDK.setServiceMessenger(this.sdk, new Messenger(binder));
    try
    {
      Message registerMessage = Message.obtain(null, 1, 0, 0);
      Bundle registerData = new Bundle();
      registerData.putString("appid", AoiSDK.getAppId(this.sdk));
      registerMessage.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      registerMessage.setData(registerData);
      AoiSDK.getServiceMessenger(this.sdk).send(registerMessage);
      
      Bundle packageData = new Bundle();
      packageData.putString("appid", AoiSDK.getAppId(this.sdk));
      packageData.putString("package", AoiSDK.getContext(this.sdk).getPackageName());
      Message packageMessage = Message.obtain(null, 30, 0, 0);
      packageMessage.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      packageMessage.setData(packageData);
      AoiSDK.getServiceMessenger(this.sdk).send(packageMessage);
    }
    catch (RemoteException e)
    {
      // If the first send throws, the second message is never sent.
      e.printStackTrace();
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    AoiSDK.setServiceMessenger(this.sdk, null);
  }
}
