/*
 * Unity host activity that creates one shared static PayWrapper_mm when the class loads and logs a
 * message when it is created.
 */
package com.obvadex.paymmSample;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity 
{
	public static PayWrapper_mm payWrapperMM = new PayWrapper_mm();
	
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		System.out.print("oncreate !");
		Log.d("Unity","oncreate!");
	}
}
