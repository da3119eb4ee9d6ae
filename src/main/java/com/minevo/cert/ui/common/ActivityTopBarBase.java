/*
 * Init() creates a vertical LinearLayout and installs it as the full-screen content view, so
 * subclasses may add views to _linear_layout only after Init() has run.
 */
package com.minevo.cert.ui.common;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.minevo.cert.ui.common.control.TopBar;

public class ActivityTopBarBase extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    protected LinearLayout _linear_layout=null;
    protected TopBar tb=null;
    @Override
	protected void Init() {
		super.Init();
    	_linear_layout = new LinearLayout(this);
    	_linear_layout.setOrientation(LinearLayout.VERTICAL);    	
		LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setContentView(_linear_layout, param);

		
	}    
	/**
	 * Overloads rather than overrides Activity.setTitle, and a String argument selects this
	 * version; it does nothing while tb is null.
	 */
	public void setTitle(String title){
		if(tb!=null){
			tb.SetTitle(title);
		}
	}
    
   
}
