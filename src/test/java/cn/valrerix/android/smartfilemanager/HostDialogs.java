package cn.valrerix.android.smartfilemanager;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity prepares a managed dialog before it has made the dialog's views,
 * where the host makes them first: this shadow hands showDialog back to the framework's own code.
 */
@Implements(Activity.class)
public class HostDialogs extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected void showDialog(int id) {
		reflector(Direct.class, activity).showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Direct.class, activity).showDialog(id, args);
	}

	@ForType(value = Activity.class, direct = true)
	interface Direct {
		boolean showDialog(int id, Bundle args);
	}
}
