package kr.co.ixtatia.ectax;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity.showDialog in the platform's order: a managed dialog is created (its views in place)
 * before onPrepareDialog runs, and reused on the next showDialog. Robolectric's own shadow
 * prepares it before creating its views.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				create.setAccessible(true);
				dialog = (Dialog) create.invoke(activity, id, args);
				if (dialog == null)
					return false;
				dialog.create();
				dialogs.put(id, dialog);
			}
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
			prepare.setAccessible(true);
			prepare.invoke(activity, id, dialog, args);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
