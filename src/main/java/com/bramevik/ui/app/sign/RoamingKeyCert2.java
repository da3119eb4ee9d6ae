/*
 * Reuses the RoamingKeyCert screen and relabels the button with id 1000 after the base InitUI has
 * built it.
 */
package com.bramevik.ui.app.sign;

import android.widget.Button;

import com.minevo.ui.app.RoamingKeyCert;

public class RoamingKeyCert2 extends RoamingKeyCert {
	@Override
	protected void InitUI() {
		super.InitUI();
		((Button) _linear_layout.findViewById(1000)).setText("중지");
	}
}
