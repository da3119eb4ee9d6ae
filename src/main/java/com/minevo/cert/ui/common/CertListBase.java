/*
 * Abstract certificate list screen: Init() adds a ListView under the base layout and fills it from
 * CertStatics.getCertInfoList for the selected user CN, and Refresh() reloads the same query into
 * the existing adapter. When the lookup returns false, it shows an error dialog that finishes the
 * activity on confirm. Subclasses supply onItemClick.
 */
package com.minevo.cert.ui.common;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;

import java.util.ArrayList;

public abstract class CertListBase extends ActivityTopBarBase implements AdapterView.OnItemClickListener {
	public static final String CERT_ITEM = "CERT_ITEM";
	private String m_userCN = null;
	/**
	 * Init() runs inside onCreate, so a CN set after that point only affects Refresh().
	 */
	protected void setSelctedUserCN(String userCN) {
		m_userCN = userCN;
	}
	protected ListView _lv=null;
	protected CertListBaseAdapter adapter=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 없애기
		Init();
	}

	@Override
	protected void Init() {
		super.Init();

		LinearLayout.LayoutParams param2 =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		_lv=new ListView(this);
		// A cache color hint of 0 lets the list background show through while the list scrolls.
		_lv.setCacheColorHint(0);
		_linear_layout.addView(_lv, param2);
		ArrayList<CertItem> lst = new ArrayList<CertItem> ();
		if(!CertStatics.getCertInfoList(this, lst, m_userCN)){
			DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "저장된 인증서가 없습니다.");
		}else{
			adapter = new CertListBaseAdapter(this, lst);
			_lv.setAdapter(adapter);       
			_lv.setOnItemClickListener(this);
		}

	}

	protected void Refresh() {
		ArrayList<CertItem> lst = new ArrayList<CertItem> ();
		if(!CertStatics.getCertInfoList(this, lst, m_userCN)){
			DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "저장된 인증서가 없습니다.");
		}else{
			adapter.setData(lst);
		}
	}
	
	
	
}
