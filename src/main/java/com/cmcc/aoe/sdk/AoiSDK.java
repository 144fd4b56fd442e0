/*
 * Connects the host app to a shared background push service over Android's Messenger IPC. init
 * registers a receiver for the service's restart and unbind broadcasts and takes the first stored
 * app record as the highest version. It starts that record's service if it is not running and
 * binds to it. The connection and handler helpers reach this object's private state through the
 * static accessors below, and the connection stores the service's Messenger with
 * setServiceMessenger. postData needs that Messenger, and every other instance method needs the
 * context that init stores, so init must run first; destroy unregisters the receiver and unbinds.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AoeUtil;
import unnamed.AoiRebindReceiver;
import unnamed.AoiSdkMessageHandler;
import unnamed.AoiServiceConnection;
import unnamed.AppInfoStore;
import unnamed.AppRecord;
import unnamed.VersionInfo;

public class AoiSDK 
{
    /**
     * Type codes accepted by dataReport; each maps to a different report key in the broadcast:
     * launch "01" sends "06", exit "02" sends "02", data cost "03" sends "03".
     */
    public static final String APPTYPE_LAUNCH = "01";   
    public static final String APPTYPE_EXIT = "02";
    public static final String APPTYPE_DATA_COST = "03";
    private AoiCallback callback;
    private Context context;
    private SimpleDateFormat dateFormat;
    /**
     * Passed as replyTo on every request, so the service's replies are handled by
     * AoiSdkMessageHandler, which holds this instance.
     */
    private Messenger replyMessenger = new Messenger(new AoiSdkMessageHandler(this));
    /**
     * Stays null until the service connection calls setServiceMessenger; unbindService sets it
     * back to null.
     */
    private Messenger serviceMessenger = null;
    private ServiceConnection serviceConnection;
    private String appId;
    /**
     * Registered in init for the restart and unbind actions and unregistered in destroy.
     */
    private AoiRebindReceiver serviceReceiver = new AoiRebindReceiver(this);
    
    public AoiSDK()
    {
        serviceConnection = new AoiServiceConnection(this);
        // Gives a 14-digit timestamp with no separators, used as the value of launch and exit
        // reports.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    }
    
    public void init(Context context, String appId, AoiCallback callback)
    {
        // Only the first call with a non-null callback takes effect; later calls are ignored and
        // do not register the receiver again.
        if (this.callback == null)
        {
            this.callback = callback;
            this.context = context;
            this.appId = appId;
            
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.aoe.service.ServiceRestartDone");
            filter.addAction("com.cmcc.aoe.service.ServiceUnbind");
            this.context.registerReceiver(serviceReceiver, filter);
            
            AoeUtil.registerServices(this.context);
            
            List<VersionInfo> appinfoList = AppInfoStore.getInstance(this.context).getAll();
            // With an empty store nothing is started or bound, so serviceMessenger stays null and
            // postData reports failure.
            if (appinfoList.size() != 0)
            {
                String appPkgName = appinfoList.get(0).packageName;
                String className = appinfoList.get(0).className;
                // Records only version, package and appId of the first entry as the highest
                // version; the last two fields are left null.
                VersionInfo highest = new VersionInfo(appinfoList.get(0).version, appPkgName, appinfoList.get(0).appId, null, null);
                AoiPushSetting.updateHighestVersionInfo(highest, this.context);
                if (!AoeUtil.isAoeServiceRunning(this.context))
                {
                    AoeUtil.startService(this.context, appPkgName, className);
                }
                // Binds with BIND_AUTO_CREATE so the service is created if the start above has not
                // yet brought it up.
                Intent intent = new Intent();
                intent.setClassName(appPkgName, className);
                this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
    public void postData(byte[] data)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("appid", appId);
            bundle.putByteArray("postData", data);
            // Request code 7 with both int args 0; the appid and payload travel in the Bundle.
            Message msg = Message.obtain(null, 7, 0, 0);
            msg.replyTo = replyMessenger;
            msg.setData(bundle);
            serviceMessenger.send(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any send failure, including a null serviceMessenger before binding, is reported to
            // the callback as code -1 with the original data.
            if (callback != null)
            {
                callback.onPostData(-1, data);
            }
        }
    }
    
    public void destroy()
    {
        context.unregisterReceiver(serviceReceiver);
        unbindService();
    }
    
    public int dataReport(String type, String cost)
    {
        if (APPTYPE_EXIT.equals(type))
        {
            sendReportBroadcast("02", dateFormat.format(new Date(System.currentTimeMillis())));
        }
        else if (APPTYPE_LAUNCH.equals(type))
        {
            sendReportBroadcast("06", dateFormat.format(new Date(System.currentTimeMillis())));
        }
        else if (APPTYPE_DATA_COST.equals(type))
        {
            sendReportBroadcast("03", cost);
        }
        // Always returns 0; a type other than the three constants sends no broadcast.
        return 0;
    }
    
    private void sendReportBroadcast(String type, String value)
    {
        Intent intent = new Intent("com.cmcc.aoe.business.report");
        intent.putExtra("key", type);
        intent.putExtra("appId", appId);
        // For a data-cost report with a null cost, the value extra is left out.
        if (value != null) {
            intent.putExtra("value", value);
        }
        context.sendBroadcast(intent);
    }
    
    public void reportData(Context context)
    {
        // Uses the stored context, not the parameter, and sends no appId, only the key "report".
        Intent intent = new Intent("com.cmcc.aoe.business.report");
        intent.putExtra("key", "report");
        this.context.sendBroadcast(intent);
    }
    
    private void unbindService()
    {
        // Unbinds only while a messenger is set and clears it first, so a second call does
        // nothing.
        if (serviceMessenger != null)
        {
            serviceMessenger = null;
            if (null != serviceConnection && null != context)
            {
                context.unbindService(serviceConnection);
                Log.showTestInfo("AoiSDK", "unBind older version AoeService");
            }
        }
    }
    
    public static void setServiceMessenger(AoiSDK sdk, Messenger messenger)
    {
        sdk.serviceMessenger = messenger;
    }
    
    public static Messenger getServiceMessenger(AoiSDK sdk)
    {
        return sdk.serviceMessenger;
    }
    
    public static Messenger getReplyMessenger(AoiSDK sdk)
    {
        return sdk.replyMessenger;
    }
    
    public static Context getContext(AoiSDK sdk)
    {
        return sdk.context;
    }
    
    public static boolean isSuccessCode(AoiSDK sdk, int code)
    {
        // Only 200 counts as success; the sdk argument is not read.
        if (code == 200)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static void disconnectService(AoiSDK sdk)
    {
        sdk.unbindService();
    }
    
    public static String getAppId(AoiSDK sdk)
    {
        return sdk.appId;
    }
    
    public static AoiCallback getCallback(AoiSDK sdk)
    {
        return sdk.callback;
    }
    
    public static void rebindService(AoiSDK sdk, Intent intent)
    {
        // The intent must carry a VersionInfo under this key; an appId the store does not know yet
        // is added to the store and to AoeUtil before binding to the carried package and class.
        VersionInfo versionInfo = (VersionInfo) intent.getSerializableExtra("rebind_aoe_version");
        if (null == AppInfoStore.getInstance(sdk.context).findByAppId(versionInfo.appId))
        {
            AppInfoStore.getInstance(sdk.context).add(versionInfo);
            AppRecord appRecord = new AppRecord(versionInfo.appId, versionInfo.packageName);
            AoeUtil.getInstance(sdk.context).insertApp(appRecord);
        }
        Intent intent1 = new Intent();
        intent1.setClassName(versionInfo.packageName, versionInfo.className);
        sdk.context.bindService(intent1, sdk.serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
