/*
 * Management tab that reloads stored certificates into mList through CertStatics on every resume.
 * When none are found it shows an error via DialogHelper2; otherwise it lists them with
 * CCertifyListAdapter. Tapping a row opens AHFWDCE004 with that CertItem as the extra
 * selectedCertItem, while onClick switches tabs like the other two screens.
 */
package com.bramevik.ui.app.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.ixtatia.ectax.R;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;
import com.minevo.cert.ui.common.ActivityBase;
import com.minevo.cert.ui.common.DialogHelper2;

import java.util.ArrayList;

/**
 * 
 * 인증서 관리
 * 
 */
public class AHFWDCE003 extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahfwdce003);
		topUI();
		ButtonStyle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ListView listView = (ListView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce003_list);

		// The list is rebuilt on every onResume rather than once in onCreate, so coming back from
		// another screen shows the current set of certificates.
		mList = new ArrayList<CertItem>();
		// 인증서가 하나도 없을 경우
		if (!CertStatics.getCertInfoList(this, mList, null)) {
			DialogHelper2.ShowErrorMsgAndAvtivityFinish(this,
					"저장된 인증서가 없습니다.");
		} else {
			// The adapter holds this same mList, so its positions and the index used in
			// onCertItemClicked refer to the same items.
			CCertifyListAdapter adapter = new CCertifyListAdapter(this, mList);
			mAdapter = adapter;
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					onCertItemClicked(position);
				}
			});
		}
	}

	/**
	 * Replaced on each onResume, and onCertItemClicked reads from whichever list was loaded last.
	 */
	protected ArrayList<CertItem> mList = new ArrayList<CertItem>();

	private CCertifyListAdapter mAdapter;

	// 상단 제목 처리
	protected void topUI() {
		TextView top_title_name = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.top_title_name);
		Button top_title_btn = (Button) findViewById(kr.co.ixtatia.ectax.R.id.top_title_btn);

		top_title_name.setText("인증서 관리");
		top_title_btn.setVisibility(View.INVISIBLE);
	}

	// Tab버튼 setting
	private void ButtonStyle() {

		/* 인증서 관리 */
		ImageView appraisal = (ImageView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3);
		appraisal.setBackgroundDrawable(getResources().getDrawable(
				kr.co.ixtatia.ectax.R.drawable.hf_01_main_btn_03_on));
	}

	/*
	 * 버튼 클릭 이벤트
	 */
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn1:

			/* 인증서 안내 페이지 */
			intent = new Intent(this, AHFWDCE001.class);
			break;

		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn2:

			/* 인증서 다운로드 페이지 */
			intent = new Intent(this, AHFWDCE002.class);
			break;

		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3:

			/* 인증서 관리 페이지 */
			return;

		default:
			break;
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Its own mList field shadows the activity's field, though after onResume both point to the
	 * same list.
	 */
	class CCertifyListAdapter extends BaseAdapter {
		private Context mContext = null;
		private ArrayList<CertItem> mList = null;

		public CCertifyListAdapter(Context context, ArrayList<CertItem> list) {
			mContext = context;
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so no row views are recycled;
		 * each row shows the item's list name and description.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup v = (ViewGroup) inflater.inflate(
					R.layout.ahfwdce003_listcell, null, false);

			TextView tv01_name = (TextView) v
					.findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce003_list_text_name);
			TextView tv01_comment = (TextView) v
					.findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce003_list_text_comment);

			CertItem item = (CertItem) getItem(position);

			tv01_name.setText(item._name_for_list);
			tv01_comment.setText(item._desc_for_list);

			return v;
		}
	}

	protected void onCertItemClicked(int position) {
		Intent intent = new Intent(this, AHFWDCE004.class);
		// putExtra only accepts the CertItem as a Serializable or Parcelable. Unlike a tab switch,
		// this screen is not finished, so Back returns here and onResume reloads the list.
		intent.putExtra("selectedCertItem", mList.get(position));
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
