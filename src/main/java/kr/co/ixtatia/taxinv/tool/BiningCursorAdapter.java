package kr.co.ixtatia.taxinv.tool;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import kr.co.ixtatia.ectax.R;

/**
 * CursorAdapter whose rows are single TextViews (layout simple_list_item_1) unless a subclass
 * makes its own; subclasses only bind the row.
 */
public abstract class BiningCursorAdapter extends CursorAdapter {

	public BiningCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, parent, false);
	}
}
