/*
 * Sets up the Unity host activity. It keeps the screen on, starts the AoiSDK with an AOEKyle
 * callback, and classifies the SIM from its IMSI into SIMType, which Epay later forwards to Unity.
 * The static context and the static payment wrappers are the shared state that the payment classes
 * read.
 */
package com.garmetor.ailaoyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.cmcc.aoe.sdk.AoiSDK;
import com.unity3d.player.UnityPlayerActivity;

import unnamed.AoeUtil;

@SuppressLint("NewApi") public class CustomUnityPlayerActivity extends UnityPlayerActivity{
	private AoiSDK aoi;
	public AOEKyle cb;
	public static Context mContext;

	public static PayWrapper_mm payWrapperMM = new PayWrapper_mm();
	public static UnicomPay mUnicomPay = new UnicomPay();
	public static Epay mEpay = new Epay();
	public  static String SIMType = "0";
	private Button close;
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// Published statically so that Epay, UnicomPay and PayWrapper_mm can show toasts and
		// launch payments through it; it stays null until onCreate runs.
		mContext = this;
		aoi = new AoiSDK();
		cb = new AOEKyle();
		aoi.init(this, AoeUtil.readAppIdFromMeta(this), cb);
		
		TelephonyManager telManage = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imsi = telManage.getSubscriberId();
		
		String mType;
		// A null IMSI yields 5. For example, an IMSI starting 46003 yields 3, and any prefix other
		// than the two checked yields 1.
		if(imsi!=null){
			if (imsi.startsWith("46001")) {
				mType = "2";  //联通卡
			} else if (imsi.startsWith("46003")) {
				mType = "3";  //电信卡
			} else {
				mType = "1";  //移动卡
			}
		}else{
			mType = "5";
		}
		
 
        SIMType = mType;
	}

}
