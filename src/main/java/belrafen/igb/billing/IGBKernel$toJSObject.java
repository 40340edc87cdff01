package belrafen.igb.billing;

/**
 * Object handed to page script; results are posted to the main handler for processing.
 */
public class IGBKernel$toJSObject {

	public IGBKernel$toJSObject(IGBKernel kernel) {
		this.kernel = kernel;
	}

	public void setSyncTsiResult(String str) {
		IGBKernel.mHandler.post(new SyncTsiResultTask(this, str));
	}

	final IGBKernel kernel;
}
