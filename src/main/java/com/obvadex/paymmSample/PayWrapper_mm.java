/*
 * Bridges Unity calls to the purchase SDK. Each Unity_* method posts a message to a Handler, so
 * Init, Order and clearing the cache run on the thread whose Looper the handler was created with.
 * Init must come first: it sets mContext and mPur. Orders go out only after onInitFinish reports
 * 100 and sets mOrderable. Billing results go back to the Unity object "PayWrapper_mm_Handler"
 * through UnitySendMessage.
 */
package com.obvadex.paymmSample;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PayWrapper_mm implements OnPurchaseListener
{
	Purchase mPur;
	boolean mOrderable = false;
	Context mContext;
	
	private static final String APPID = "000000000000";
	private static final String APPKEY = "0000000000000000";
	private static final String LEASE_PAYCODE = "00000000000000";
	
	static final int MsgType_Instance = 1000;
	static final int MsgType_Init = 1001;
	static final int MsgType_Order = 1002;
	static final int MsgType_ClearCache = 1003;
	
	public PayWrapper_mm()
	{		
	} 
	
	public void Unity_Init()
	{
		Message msg = new Message();
		msg.what = MsgType_Init;
		handler.sendMessage(msg);
	}
	
	public void Unity_Order(int orderIdx)
	{
		Message msg = new Message();
		msg.what = MsgType_Order;
		msg.arg1 = orderIdx;
		handler.sendMessage(msg);
	}
	
	public void Unity_ClearCache()
	{
		Message msg = new Message();
		msg.what = MsgType_ClearCache;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created with no Looper argument, so it uses the Looper of the thread that constructs this
	 * wrapper.
	 */
	Handler handler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType_Init:
				Init();
				break;
			case MsgType_Order:
				Order(msg.arg1);
				break;
			case MsgType_ClearCache:
				mPur.clearCache(mContext);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	void Init() {
		// Uses the activity Unity currently runs in as the context for every purchase call.
		mContext = UnityPlayer.currentActivity;
		
		mPur = Purchase.getInstance();
		//clear the purchase cache when initialization starts.
		mPur.clearCache(mContext);

	    try {
	    	mPur.setAppInfo(APPID, APPKEY);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    try {
	      mPur.init(mContext, this);
	    } catch (Exception e){
	      e.printStackTrace();
	    }
	}
	
	void Order(int orderIdx) {
		// An order requested before init succeeds is dropped without a callback.
		if (mOrderable) {
			mPur.order(mContext, LEASE_PAYCODE, this);
		}
	}	
	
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
	public void onBillingFinish(int arg0, HashMap arg1) {
		// Codes 102 and 104 count as success; if the map is null the message reads "Pay succeed.
		// orderid = null".
		if (arg0 == 102 || arg0 == 104) {
			String orderId = null;
			if (arg1 != null) {
				orderId = (String)arg1.get("OrderId");
			}
			
			String msg = "Pay succeed. orderid = " + orderId;
			UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PaySucceed", msg);
		} else {
			String msg = "Pay failed：" + Purchase.getReason(arg0);
			UnityPlayer.UnitySendMessage("PayWrapper_mm_Handler", "Handler_PayFailed", msg);
		}
	}

	@Override
	public void onInitFinish(int arg0) {
		// Only code 100 enables ordering, and nothing here sets mOrderable back to false.
		if (arg0 == 100) {
			mOrderable = true;
		}
	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
		
	}

	@Override
	public void onUnsubscribeFinish(int arg0) {
		
	}

}
