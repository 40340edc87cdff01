package belrafen.igb.billing;

import android.view.MotionEvent;

/**
 * Every callback returns false, so no gesture is consumed.
 */
public class IGBKernel$myGestureListener implements
		android.view.GestureDetector.OnGestureListener {

	public IGBKernel$myGestureListener(IGBKernel kernel) {
		this.kernel = kernel;
	}

	public boolean onDown(MotionEvent motionevent) {
		return false;
	}

	public boolean onFling(MotionEvent motionevent, 
			MotionEvent motionevent1,
			float f, float f1) {
		return false;
	}

	public boolean onScroll(MotionEvent motionevent,
			MotionEvent motionevent1, float f, float f1) {
		return false;
	}

	public void onLongPress(MotionEvent motionevent) {
	}

	public void onShowPress(MotionEvent motionevent) {
		
	}

	public boolean onSingleTapUp(MotionEvent motionevent) {
		return false;
	}

	final IGBKernel kernel;
}
