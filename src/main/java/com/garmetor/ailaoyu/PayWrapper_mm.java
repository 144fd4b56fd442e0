/*
 * Bridges Unity to the mm Purchase SDK using the same post-to-handler pattern. Unity_Init stores
 * the app id and key and posts an init, Unity_Order stores a paycode and posts an order, and the
 * handler calls the SDK on its own thread. Orders go through only after onInitFinish reports 100
 * and sets mOrderable. onBillingFinish reports each outcome to the Unity object
 * PayWrapper_mm_Handler.
 */
package com.garmetor.ailaoyu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PayWrapper_mm implements OnPurchaseListener {

	static final int MsgType_Instance 		= 1000;
	static final int MsgType_Init 			= 1001;
	static final int MsgType_Order 			= 1002;
	static final int MsgType_ClearCache 	= 1003;
	static final int MsgType_UnAbleBuy		= 1004;
	
	private static String APPID				= "000000000000";
	private static String APPKEY				= "0000000000000000";
	private static String LEASE_PAYCODE 	= "00000000000000";   
	
	Context mContext;
	Purchase mPur;
	
	boolean mOrderable = false;
	
	void ShowUnableBuy(){
		Toast.makeText(CustomUnityPlayerActivity.mContext, "移动卡不支持支付", 1000).show();
	}
	
	void Init(){
		mContext = UnityPlayer.currentActivity;
		mPur = Purchase.getInstance();

		// Runs in the order clear cache, set app info, init. Exceptions are only printed, so a
		// failed init leaves mOrderable false and later orders are dropped without notice.
		mPur.clearCache(mContext);
		
		try {
			mPur.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			mPur.init(mContext, this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	void Order(int orderIdx){
		// Drops the order without any callback until initialisation has finished with code 100, so
		// a Unity_Order sent before Unity_Init completes does nothing.
		if (mOrderable) {
			mPur.order(mContext, LEASE_PAYCODE, this);
		}
	}
	
	public void  Unity_Init(String AppID, String AppKEY) {
		Message msg = new Message();
		msg.what = MsgType_Init;
		APPID  = AppID;
		APPKEY = AppKEY;
		handler.sendMessage(msg);
	}
	
	
	public void Unity_Order(String PID) {
		LEASE_PAYCODE = PID;
		Message msg = new Message();
		msg.what = MsgType_Order;
		msg.arg1 = 1;

		handler.sendMessage(msg);
	}

	public void Unity_ClearCache() {
		Message msg = new Message();
		msg.what = MsgType_ClearCache;
		handler.sendMessage(msg);
	}
	
	public void Unity_ShowUnableBuy() {
		Message msg = new Message();
		msg.what = MsgType_UnAbleBuy;
		msg.arg1 = 1;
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

			case MsgType_ClearCache:
				// Needs Init to have run first, because mPur is assigned only there.
				mPur.clearCache(mContext);
				break;
				
			case MsgType_UnAbleBuy:
				ShowUnableBuy();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		
		// Codes 102 and 104 count as success. The paycode comes from the map's "Paycode" entry, or
		// is null when the map is null. Every other code becomes a failure whose message is the
		// SDK's reason text for that code.
		if (code == 102 || code == 104) {
            String paycode = null;
            if (null != arg1) {
                paycode = (String) arg1.get("Paycode");
            }
			UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PaySucceed", paycode);
		} else {
			String failedInfo;
			failedInfo = "Pay failed：" + Purchase.getReason(code);
			Toast.makeText(CustomUnityPlayerActivity.mContext, "支付失败" + failedInfo, 1000).show();		
			UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PayFailed", failedInfo);
		}
	}

	@Override
	public void onInitFinish(int arg0) {
		if (arg0 == 100) {
			mOrderable = true;
		}
	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
	}

	// 退订结束
	@Override
	public void onUnsubscribeFinish(int arg0) {
	}

}
