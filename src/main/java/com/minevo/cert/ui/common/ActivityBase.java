/*
 * Base activity whose Init() hook is empty, for subclasses to override and chain through
 * super.Init().
 */
package com.minevo.cert.ui.common;

import android.app.Activity;
import android.os.Bundle;

public class ActivityBase extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void Init(){
	}
}
