/*
 * Adapts a list of CertItem into two-line rows: an icon and a title on top and a description
 * below, both in black text. getView builds a row once and, when the list hands back a recycled
 * row, finds its text views again by id, then writes the item's list name and description. setData
 * swaps the list reference and notifies observers so the ListView redraws. A null list reads as
 * empty in getCount.
 */
package com.minevo.cert.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.util.KUtil1;

import java.util.ArrayList;

public class CertListBaseAdapter extends BaseAdapter {


	/**
	 * Child ids used to find the text views again in a recycled row; they only need to be distinct
	 * within a row.
	 */
	private static final int CERT_TITLE_ID = 1000;
	private static final int CERT_DESC_ID = 1001;

	protected ArrayList<CertItem> lst=null;
	protected Context context=null;

	public CertListBaseAdapter(Context context,ArrayList<CertItem> certItemList) {
		this.context=context;
		lst=certItemList;
	}

	public void setData(ArrayList<CertItem> certItemList){
		lst = certItemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lst == null ? 0 : lst.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns null; otherwise an out-of-range position throws from
		// ArrayList.get.
		return lst == null ? null : lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle;
		TextView tvDesc;
		if(convertView==null){
			convertView = KUtil1.AddLinearLayoutforAdapter(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL);
			LinearLayout upItemLayout = KUtil1.AddLinearLayout((ViewGroup)convertView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.gravity=Gravity.CENTER_VERTICAL;
			params1.leftMargin=1;
			params1.topMargin=1;
			params1.bottomMargin=1;
			KUtil1.AddImageView(upItemLayout, params1, "com_minevo_cert_icon_valid.png");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_VERTICAL;
			params.leftMargin=10;				
			tvTitle= KUtil1.AddTextView(upItemLayout,params, "");
			tvTitle.setTextSize(16);
			tvTitle.setId(CERT_TITLE_ID);
			tvTitle.setTextColor(Color.BLACK);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.gravity=Gravity.CENTER_VERTICAL;
			tvDesc= KUtil1.AddTextView((LinearLayout)convertView, params2, "");
			tvDesc.setTextSize(14);
			// A left padding of 34 indents the description relative to the row's left edge.
			tvDesc.setPadding(34, tvDesc.getPaddingTop(),tvDesc.getPaddingRight(), tvDesc.getPaddingBottom());
			tvDesc.setId(CERT_DESC_ID);
			tvDesc.setTextColor(Color.BLACK);
		}else{
			tvTitle= (TextView)convertView.findViewById(CERT_TITLE_ID);
			tvDesc= (TextView)convertView.findViewById(CERT_DESC_ID);
		}
		// Indexes lst directly, so it relies on getCount having reported the current size.
		CertItem item=lst.get(position);
		tvTitle.setText(item._name_for_list);
		tvDesc.setText(item._desc_for_list);
		return convertView;
	}

	public void refresh(){
		notifyDataSetChanged();
	}
}
