/*
 * Activity whose only behaviour is the base class's creation step.
 */
package com.cmcc.aoe.activity;

import android.app.Activity;
import android.os.Bundle;

public class MessageAlert extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
