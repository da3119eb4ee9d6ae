/*
 * Builds a vertical LinearLayout in code and lets callers add TextView and EditText children under
 * ids they choose, then change size, margins and gravity by those ids. Each setter finds the child
 * with findViewById, so the id must already have been added through this object; an unknown id
 * gives null and the call that follows fails. getView hands out the layout for placing in a
 * parent.
 */
package com.minevo.cert.ui.common.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout built in code: text views and edit texts are added one under the other and
 * looked up again by the id given when they were added.
 */
public class KDynamicLinearLayout {

	private Context context;
	private LinearLayout layout;

	public KDynamicLinearLayout(Context context) {
		this.context = context;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
	}

	public View getView() {
		return layout;
	}

	public void addTextView(int id, String text) {
		TextView tv = new TextView(context);
		tv.setId(id);
		tv.setText(text);
		layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setTextViewParams(int id, int w, int h) {
		View v = layout.findViewById(id);
		// The cast holds because addTextView and addEditText give every child
		// LinearLayout.LayoutParams; setLayoutParams is called again so the view picks up the
		// changed size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.width = w;
		params.height = h;
		v.setLayoutParams(params);
	}

	public void setTextViewMargin(int id, int l, int t, int r, int b) {
		setMargin(id, l, t, r, b);
	}

	public void setTextGravity(int id, int gravity) {
		((TextView) layout.findViewById(id)).setGravity(gravity);
	}

	public EditText addEditText(int id, int w, int h) {
		EditText et = new EditText(context);
		et.setId(id);
		layout.addView(et, new LinearLayout.LayoutParams(w, h));
		return et;
	}

	public void setEditTextMargin(int id, int l, int t, int r, int b) {
		setMargin(id, l, t, r, b);
	}

	private void setMargin(int id, int l, int t, int r, int b) {
		View v = layout.findViewById(id);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(l, t, r, b);
		v.setLayoutParams(params);
	}
}
