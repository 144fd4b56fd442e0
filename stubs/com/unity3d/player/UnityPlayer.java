// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints the call (where Unity's scripts would receive it) and keeps it in sentMessages.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String obj, String method, String arg) {
		String call = obj + "." + method + "(" + arg + ")";
		sentMessages.add(call);
		System.out.println("UnitySendMessage " + call);
	}
}
