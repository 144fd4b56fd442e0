/*
 * Bridges Unity to the EgamePay SDK. Each public Unity entry stores its argument in a static field
 * and posts a message, and the handler then starts a payment, shows a failure toast or opens a
 * URL. PayResultListener toasts each result and reports success or failure to the Unity object
 * PayWrapper_mm_Handler. Everything here uses CustomUnityPlayerActivity.mContext, so the activity
 * must have been created first.
 */
package com.garmetor.ailaoyu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unity3d.player.UnityPlayer;

public class Epay {
	static final int MsgType_Instance 		= 1000;
	static final int MsgType_Init 			= 1001;
	static final int MsgType_Order 			= 1002;
	static final int MsgType_ClearCache 	= 1003;
	static final int MsgType_ShowInfo 		= 1004;
	static final int MsgType_OpenUrl 		= 1005;
	
	private static String APPID				= "000000000000";
	private static String APPKEY				= "0000000000000000";
	private static String LEASE_PAYCODE 	= "00000000000000";
	/**
	 * Url, Info and payAlias are static and are written before the message is posted. A second
	 * call made before the handler runs overwrites the value that the first message will read.
	 */
	private static String Url = "";
	private static String Info = "";
	private static String payAlias = "108462";

	Context mContext;
	
	boolean mOrderable = false;

	public void checkWhatsTheSIMType()
	{
		// Sends the SIM type string computed in CustomUnityPlayerActivity.onCreate, or "0" if that
		// has not run yet.
		UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "SetSimType", CustomUnityPlayerActivity.SIMType);
	}

	public void SetFaildInfo(String mInfo)
	{
		Info = mInfo;
		Message msg = new Message();
		msg.what = MsgType_ShowInfo;
		msg.arg1 = 1;
		handler.sendMessage(msg);
		
	}
	
	public void StartWebView(String str)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(str));
		// Names one specific browser component, so startActivity throws ActivityNotFoundException
		// when that component does not exist on the device.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
		CustomUnityPlayerActivity.mContext.startActivity(intent);
	}
	
	public void Unity_Order(String Alias)
	{
		payAlias = Alias;
		Message msg = new Message();
		msg.what = MsgType_Order;
		msg.arg1 = 1;
		handler.sendMessage(msg);
		
	}
	
	public void Unity_OpenURL(String mURL)
	{
		Url = mURL;
		Message msg = new Message();
		msg.what = MsgType_OpenUrl;
		msg.arg1 = 1;
		handler.sendMessage(msg);
		
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object and runs the SDK and toast calls on that thread. arg1 is always 1, and
	 * Order ignores it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType_Order:
				Order(msg.arg1);
				break;
				
			case MsgType_ShowInfo:
				Toast.makeText(CustomUnityPlayerActivity.mContext, "支付失败" + Info, 1000).show();	
				break;
			case MsgType_OpenUrl:
				StartWebView(Url);
				break;
			}
			super.handleMessage(msg);
		}
	};

	void Order(int orderIdx){
		 EgamePay.pay(CustomUnityPlayerActivity.mContext, payAlias, new PayResultListener());
	}
	
    public class PayResultListener implements EgamePayListener {
    	public void paySuccess(String alias) {
    		Toast.makeText(CustomUnityPlayerActivity.mContext, "支付成功" + alias, 1000).show();	
             UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PaySucceed", alias);
         
    	};
    	/**
    	 * A failure reports the alias followed by the code, so alias A1 with code 3 gives
    	 * "A1Error：3". A cancel only toasts and logs, and sends nothing to Unity.
    	 */
    	public void payFailed(String alias, int errorInt) {
    		Toast.makeText(CustomUnityPlayerActivity.mContext, alias + "支付失败" + errorInt, 1000).show();	
    		UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PayFailed", alias + "Error：" + errorInt);
    	};
        public void payCancel(String alias) {
        	 Log.e("---------EPay", "alias = " + alias);
        	 Toast.makeText(CustomUnityPlayerActivity.mContext, "支付取消" + alias, 1000).show();	
        	};
    }
}
