package com.garmetor.ailaoyu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.sdk.AoiSDK;

import unnamed.AoeUtil;

/**
 * Started by RebindReceiver: connects the game to the push service.
 */
public class BindAoeService extends Service {
	private AoiSDK aoi;

	@Override
	public void onCreate() {
		super.onCreate();
		aoi = new AoiSDK();
		aoi.init(this, AoeUtil.readAppIdFromMeta(this), new AOEKyle());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
