/*
 * Builds a title bar in code. The bar has a background image loaded from app assets, an image
 * button with normal and pressed images on its left edge, and a centered title label. Both
 * constructors run initUI, so btnPre and txtTitle exist before any caller can use them or
 * SetTitle.
 */
package com.minevo.cert.ui.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minevo.cert.ui.common.util.KUtil1;

public class TopBar extends FrameLayout {
	public ImageButton btnPre = null;
	public TextView txtTitle = null;
	public TopBar(Context context) {
		super(context);
		initUI();
	}
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	protected void initUI()
	{
		KUtil1.setBG(this, "com_minevo_cert_topbar_bg.png");
		// FrameLayout.LayoutParams takes raw pixels, so the button is 80 by 45 pixels with a 10
		// pixel left margin, while the title's text size below is in dip.
		FrameLayout.LayoutParams  lybtnLP = new FrameLayout.LayoutParams(80,45);
		lybtnLP.gravity = Gravity.CENTER_VERTICAL; 
		lybtnLP.leftMargin = 10;
		btnPre = KUtil1.CreateImageButton(getContext(), "com_minevo_cert_btn_pre_off.png", "com_minevo_cert_btn_pre_on.png");
		addView(btnPre,lybtnLP);
		
		// WRAP_CONTENT with CENTER gravity keeps the title centered in the whole bar at any
		// length. Because it is added after the button, FrameLayout draws it on top where they
		// overlap.
		FrameLayout.LayoutParams  lyTxtLP = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lyTxtLP.gravity = Gravity.CENTER; 
		txtTitle = new TextView(getContext());
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		addView(txtTitle,lyTxtLP);
	}
	
	public void SetTitle(String sTitle)
	{
		txtTitle.setText(sTitle);
	}

}
