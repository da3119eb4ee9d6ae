/*
 * Activity screen that lists four certificate actions as tappable rows and opens a matching
 * activity for the row that is tapped. Init reads two image ids and a server URL and port from the
 * launching Intent. InitUI then builds each row with makeItem, giving it one of the ON_ constants
 * as its view id, and adds a one-pixel black divider after it with makeBR. onClick switches on
 * that view id, and only the ON_ROAMING row forwards the stored Intent values to the next
 * activity.
 */
package com.minevo.ui.app.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.cert.ui.common.ActivityTopBarBase;
import com.minevo.cert.ui.common.util.KUtil1;
import com.minevo.ui.app.CertListforCheck;
import com.minevo.ui.app.CertListforDelete;
import com.minevo.ui.app.CertListforModify;
import com.minevo.ui.app.PreRoamingKeyCert;

public class CertManage
	extends ActivityTopBarBase
	implements View.OnClickListener
{
	/**
	 * Used both as row view ids and as the onClick switch cases, so each must stay unique.
	 */
	private static final int ON_ROAMING = 1000;
	private static final int ON_DELETE = 1001;
	private static final int ON_PASS_MODIFY = 1002;
	private static final int ON_VERIFY = 1003;

	private String m_strServerUrl = null;
	private int m_nServerPort = -1;
	private int m_nImage1 = -1;
	private int m_nImage2 = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Init();
		setTitle("인증서 관리");
		InitUI();
	}

	/**
	 * If the Intent lacks an extra, the image ids stay -1 but the port becomes 0, since its
	 * default here is 0; the field's -1 survives only when getIntent returns null.
	 */
	protected void Init()
	{
		super.Init();
		Intent in = getIntent();

		if( in != null )
		{
			m_nImage1 = in.getIntExtra("IMAGE_1", -1);
			m_nImage2 = in.getIntExtra("IMAGE_2", -1);

			m_strServerUrl = in.getStringExtra("SERVER_URL");
			m_nServerPort = in.getIntExtra("SERVER_PORT", 0);
		}
	}

	protected void InitUI()
	{
		LinearLayout ll = makeItem(
							ON_ROAMING,
							"com_minevo_cert_icon_change_pass.png",
							"인증서 가져오기");

		/* 인증서 가져오기 */
		ll.setOnClickListener( this );
		makeBR();

		ll = makeItem(
				ON_DELETE,
				"com_minevo_cert_icon_change_pass.png",
				"인증서 삭제");

		/* 인증서 삭제 */
		ll.setOnClickListener( this );
		makeBR();

		ll = makeItem(
		ON_PASS_MODIFY,
		"com_minevo_cert_icon_change_pass.png",
			"비밀번호 변경");

		/* 비밀번호 변경 */
		ll.setOnClickListener( this );

		makeBR();

		ll = makeItem(
		ON_VERIFY,
		"com_minevo_cert_icon_change_pass.png",
			"인증서 검증");

		/* 인증서 검증 */
		ll.setOnClickListener( this );

		makeBR();
	}

	/**
	 * LayoutParams sizes are in pixels, so the divider is full width and exactly 1 pixel high.
	 */
	protected void makeBR()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);

		LinearLayout ll = KUtil1.AddLinearLayout(_linear_layout, params, 0);
		ll.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Row layout, left to right: an icon with top and bottom margins of 20 and a left margin of
	 * 10, then text with weight 1 taking the leftover width, then a right-aligned arrow image. The
	 * row is returned so the caller can attach its click listener.
	 */
	protected LinearLayout makeItem(int id, String src, String txt)
	{
		LinearLayout.LayoutParams params = null;
		LinearLayout ll = null;

		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll = KUtil1.AddLinearLayout(_linear_layout, params, 0);
			ll.setId(id);
				{
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.topMargin = 20;
				params.bottomMargin = 20;
				params.leftMargin = 10;

				KUtil1.AddImageView(ll, params, src);

				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = 10;
				params.weight = 1;

				TextView tv = KUtil1.AddTextView(ll, params, txt);

				tv.setSingleLine(true);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tv.setText(txt);

				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				params.rightMargin = 10;

				KUtil1.AddImageView(ll, params, "com_minevo_cert_btn_next.png");
			}
		}

		return ll;
	}

	/**
	 * Only ON_ROAMING copies IMAGE_1, IMAGE_2, SERVER_URL and SERVER_PORT into the new Intent; the
	 * other rows start their list activity with no extras.
	 */
	public void onClick(View v)
	{
		Intent in = null;

		switch (v.getId())
		{

			case ON_ROAMING :
			{
				in = new Intent(this, PreRoamingKeyCert.class);

				in.putExtra("IMAGE_1", m_nImage1);
				in.putExtra("IMAGE_2", m_nImage2);
				in.putExtra("SERVER_URL", m_strServerUrl);
				in.putExtra("SERVER_PORT", m_nServerPort);

				break;
			}
			case ON_DELETE :
			{
				in = new Intent(this, CertListforDelete.class);

				break;
			}
			case ON_PASS_MODIFY :
			{
				in = new Intent(this, CertListforModify.class);

				break;
			}
			case ON_VERIFY :
			{
				in = new Intent(this, CertListforCheck.class);
				break;
			}
		}

		startActivity(in);
	}
}
