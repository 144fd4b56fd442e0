/*
 * Bridges Unity to the dcLoader Utils payment SDK. Unity_Init stores the app id, CP code and CP
 * id, then posts an init that creates the shared result listener and initialises the SDK.
 * Unity_Order stores the paycode, name and price, then posts an order. PayResultListener toasts
 * each result and notifies PayWrapper_mm_Handler in Unity. Init must run before Order, because
 * Order passes the static mListener.
 */
package com.garmetor.ailaoyu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnicomPay {
	static final int MsgType_Instance 		= 1000;
	static final int MsgType_Init 			= 1001;
	static final int MsgType_Order 			= 1002;
	static final int MsgType_ClearCache 	= 1003;
	
	
	private static String APPID				= "000000000000";
	private static String LEASE_PAYCODE 	= "000000000000";
	private static String P_Name 			= "qwe";
	private static String P_Price 			= "0";
	private static String CPCODE 			= "0000000";
	private static String CPID 				= "000000";
	
	Context mContext;
	/**
	 * Static and assigned only in Init; until Init runs it is null, and that null is what Order
	 * hands to the SDK.
	 */
	private  static Utils.UnipayPayResultListener mListener;
	boolean mOrderable = false;
	/**
	 * Turns the current time into a 14-digit yyyyMMddHHmmss string that Order passes to pay, so
	 * two orders placed within the same second get the same string.
	 */
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");

	
	public class PayResultListener implements Utils.UnipayPayResultListener{
		public void PayResult(String paycode, int flag,String desc) {
			
			Log.e("---------Unipay", "paycode = " + paycode);
			
			// Flags 9 and 15 both count as success. Flag 2 is a failure and 3 is a cancel, and
			// both send desc to Unity's failure handler. Any other flag is only logged.
			if(flag==9)
			{
				Toast.makeText(CustomUnityPlayerActivity.mContext, "支付成功" + desc, 1000).show();
				UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PaySucceed", paycode);
			}
			if(flag==15)
			{
				Toast.makeText(CustomUnityPlayerActivity.mContext, "支付成功" + desc, 1000).show();
				UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PaySucceed", paycode);
			}
			else if(flag==2)
			{
				Toast.makeText(CustomUnityPlayerActivity.mContext, paycode + "支付失败" + desc, 1000).show();	

				UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PayFailed", desc);
			}
			else if(flag==3)
			{
				Toast.makeText(CustomUnityPlayerActivity.mContext, "支付取消" + desc, 1000).show();
				UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PayFailed", desc);
			}
		}
	}

	void Order(int orderIdx){
		Log.e("223e=====", "33333333333333");
		// Base info is set again on every order, immediately before pay.
		Utils.getInstances().setBaseInfo(CustomUnityPlayerActivity.mContext, false, true,"");
		Utils.getInstances().pay(CustomUnityPlayerActivity.mContext, LEASE_PAYCODE, "",  P_Name, P_Price, format.format(new Date()),mListener);
		Log.e("LEASE_PAYCODE =" + LEASE_PAYCODE, "P_Name = "+ P_Name);
	}
	
	void Init(){
		mListener = new PayResultListener();
		Utils.getInstances().init(CustomUnityPlayerActivity.mContext, APPID, CPCODE, CPID, "示例公司","0000-00000000","天天爱捞鱼","uid",mListener);

	}
	
	public void  Unity_Order(String PID , String Name , String Price) {

		LEASE_PAYCODE = PID;
		P_Name        = Name;
		P_Price   	  = Price;
		
		Message msg = new Message();
		msg.what = MsgType_Order;
		msg.arg1 = 1;

		handler.sendMessage(msg);
	}

	public void  Unity_Init(String appId, String cpCode, String cpId) {
		Message msg = new Message();
		msg.what = MsgType_Init;
		APPID   = appId;
		CPCODE  = cpCode;
		CPID = cpId ;
		handler.sendMessage(msg);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType_Init:
				Init();
				break;
				
			case MsgType_Order:
				Order(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
