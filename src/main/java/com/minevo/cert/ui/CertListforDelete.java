/*
 * Lists certificates and deletes the tapped one after a yes/no confirmation. CertUtil removes it
 * by the certificate's directory, and a closing message then ends the activity.
 */
package com.minevo.cert.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.CertListBase;
import com.minevo.cert.ui.common.DialogHelper2;
import com.minevo.util.CertUtil;
import com.minevo.util.FileUtil;

public class CertListforDelete extends CertListBase implements DialogInterface.OnClickListener {
	CertItem _selectedItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("인증서 삭제");
	}
	
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is kept in a field because the answer to the confirmation arrives later, in
		// onClick.
		_selectedItem = (CertItem)adapter.getItem(position);
		DialogHelper2.ShowAlertYESNO(this,
				"인증서 삭제", _selectedItem._name_for_list + "을 삭제 하시겠습니까?", this);
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (_selectedItem != null) {
			try {
				// Passes the directory that holds the certificate file, not the file path itself.
				CertUtil.deleteCert(FileUtil.extractDirPart(_selectedItem.certFile));
			} catch (RuntimeException e) {
				// Only a RuntimeException leads here; it shows the failure message, finishes the
				// activity and leaves _selectedItem set.
				e.printStackTrace();
				DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "인증서를 삭제할 수 없습니다.");
				
				return;
			}
		}
		
		_selectedItem = null;
		DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "인증서를 삭제하였습니다.");
	}
	
}
