package com.minevo.cert;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One whole keypad: its KeyRowLayout rows stacked vertically.
 */
public class KeyPadLayout extends LinearLayout {

	public KeyPadLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Moves the spacers of every row to new random positions.
	 */
	public void shuffleMarginView() {
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (row instanceof KeyRowLayout) {
				((KeyRowLayout) row).shuffleMarginView();
			}
		}
	}
}
