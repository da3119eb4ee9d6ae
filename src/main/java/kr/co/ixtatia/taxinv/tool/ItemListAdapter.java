/*
 * Gives list screens a shared row adapter for invoice and trade items. getView reuses or inflates
 * the row and lets the subclass fill fields through setValues. It then recolors the process and
 * Esero status text views when the item is one of the two list item types.
 */
package kr.co.ixtatia.taxinv.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.ixtatia.ectax.R;
import kr.co.ixtatia.taxinv.xmlbeans.ResListTaxXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResListTradeXMLBean;

public abstract class ItemListAdapter<T> extends ArrayAdapter<T> {

	private LayoutInflater inflater;

	private int itemLayoutId;

	public ItemListAdapter(Context context, int itemLayoutId, List<T> objects) {
		super(context, itemLayoutId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A null parent means the layout's root layout parameters are not applied.
			convertView = inflater.inflate(itemLayoutId, null);

		}

		T item = getItem(position);

		// Stores the row position as the tag. A reused view gets the tag overwritten for its new
		// row.
		convertView.setTag(position);
		setValues(convertView, item);
		
		setProcessStatTextColor(convertView, item);
		setEseroStatTextColor(convertView, item);
		
		return convertView;
	}
	
	/**
	 * A process status of "2" turns the text red and any other value black. If the item is another
	 * type or the status is null, the color is left unchanged, so a reused view keeps its earlier
	 * color.
	 */
	private void setProcessStatTextColor(View convertView, T item) {
		
		String statProcess = null;
		if(item instanceof ResListTaxXMLBean.ListTaxItem){
			ResListTaxXMLBean.ListTaxItem listTaxItem = (ResListTaxXMLBean.ListTaxItem)item;
			statProcess = listTaxItem.getStat_process();
		} else if(item instanceof ResListTradeXMLBean.ListTaxItem){
			ResListTradeXMLBean.ListTaxItem listTradeItem = (ResListTradeXMLBean.ListTaxItem)item;
			statProcess = listTradeItem.getStat_process();
		}
		
		if(statProcess != null){
			int color = Color.BLACK;
			
			if (statProcess.equals("2")){
				color = Color.RED;
			}else{
				color = Color.BLACK;
			}
			
			TextView textView = ((TextView)convertView.findViewById(R.id.stat_process_txv));
			// Layouts without this view are skipped.
			if(textView != null){
				textView.setTextColor(color);
			}
		}
		
	}
	
	/**
	 * An Esero status of "1" or "2" turns the text red and any other value black. The same null
	 * and type rules as setProcessStatTextColor apply.
	 */
	private void setEseroStatTextColor(View convertView, T item) {
		
		String statEsero = null;
		if(item instanceof ResListTaxXMLBean.ListTaxItem){
			ResListTaxXMLBean.ListTaxItem listTaxItem = (ResListTaxXMLBean.ListTaxItem)item;
			statEsero = listTaxItem.getStat_esero();
		} else if(item instanceof ResListTradeXMLBean.ListTaxItem){
			ResListTradeXMLBean.ListTaxItem listTradeItem = (ResListTradeXMLBean.ListTaxItem)item;
			statEsero = listTradeItem.getStat_esero();
		}
		
		if(statEsero != null){
			int color = Color.BLACK;
			
			if (statEsero.equals("1") || statEsero.equals("2")){
				color = Color.RED;
			}else{
				color = Color.BLACK;
			}
			
			TextView textView = ((TextView)convertView.findViewById(R.id.stat_esero_txv));
			if(textView != null){
				textView.setTextColor(color);
			}
		}
		
	}

	protected abstract void setValues(View convertView, T item);

	/**
	 * Unlike the status views, the id here must exist in the row layout, because findViewById's
	 * result is used without a check.
	 */
	public TextView setValueToTextView(View convertView, int id,
			String message) {
		TextView textTv = (TextView) convertView.findViewById(id);
		textTv.setText(message);
		return textTv;
	}

	public TextView setValueToTextView(View convertView, int id,
			long longValue) {
		// Converts the number by string concatenation, so 1500 becomes "1500".
		return setValueToTextView(convertView, id, longValue+"");
	}
	
	
}
