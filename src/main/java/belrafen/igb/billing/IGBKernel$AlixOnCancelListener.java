package belrafen.igb.billing;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Routes a cancelled billing dialog through the activity's own back-key handling.
 */
public class IGBKernel$AlixOnCancelListener implements
		DialogInterface.OnCancelListener {

	public IGBKernel$AlixOnCancelListener(Activity activity) {
		mcontext = activity;
	}

	public void onCancel(DialogInterface dialogIn) {
		Activity activity = mcontext;
		// treat cancelling the dialog as a back key press (KEYCODE_BACK = 4)
		activity.onKeyDown(4, null);
	}

	Activity mcontext;
}
