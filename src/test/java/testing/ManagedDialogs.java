/*
 * A Robolectric shadow of Activity; it applies only to tests whose Robolectric config names it.
 */
package testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's showDialog calls onCreateDialog(int) only: this runs Android's own, which calls onCreateDialog(int, Bundle). */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// The @Direct method of Framework calls Activity's real showDialog instead of this shadow,
		// so the call does not come back here.
		return reflector(Framework.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
