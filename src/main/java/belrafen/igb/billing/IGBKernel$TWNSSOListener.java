package belrafen.igb.billing;

import android.util.Log;
import android.widget.Toast;

import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuthListener;

import belrafen.igb.billing.ut.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class IGBKernel$TWNSSOListener implements TWMAuthListener {

	public IGBKernel$TWNSSOListener(IGBKernel kernel) {
		this.kernel = kernel;
	}

	public void onComplete(LoginData logindata) {
		// Only return code "0" counts as a successful login; any other code shows the payment
		// error toast.
		if (logindata.getRetCode().equals("0")) {
			if (IGBKernel.Kernel_trace)
				Log.d("IGBKernel", "TWN SSO login...");

			String subscrId = logindata.getSubscrId();
			// An empty or missing subscriber id only warns; payment is still attempted below with
			// whatever TCC uid was stored before.
			if (subscrId==null||subscrId.length()<=0) {
				Toast.makeText(IGBKernel.application, "無法進行台灣大哥大付款行為!請與客服人員聯絡", 1).show();
			}else{
				Utilities.setTccUid(subscrId);
				if (IGBKernel.Kernel_trace)
					Log.d("IGBKernel", (new StringBuilder()).append(
									"getSubscrId() = ").append(logindata.getSubscrId()).
									toString());
			}
			
			try {
				// Pays for the item chosen before login started; pendingItemIndex must still point
				// into billingItems.
				JSONObject jsonobject = kernel.billingItems.getJSONObject(kernel.pendingItemIndex);

				kernel.doPayBilling(jsonobject.getString("payid"), jsonobject .getString("api"),
						jsonobject.getString("snsno"), jsonobject
								.getString("smbody"));
				return;
			    
			} catch (JSONException jsonexception) {
				if (IGBKernel.Kernel_trace)
					Log.d("IGBKernel", (new StringBuilder()).append(
							"TWNSSOListener error-->").append(
							jsonexception.toString()).toString());

				// A malformed item drops the stored TCC uid so a later attempt does not reuse it.
				Utilities.clearTccUid();
				Toast.makeText(IGBKernel.application,
						"無法進行台灣大哥大付款行為!請與客服人員聯絡", 1).show();
			}
			
		}else{
			Toast.makeText(IGBKernel.application, "無法進行台灣大哥大付款行為!請與客服人員聯絡", 1).show();
		}
	}

	/**
	 * Any auth error gets the same network/customer-service toast; the code and cause are ignored.
	 */
	public void onError(int i, String s, Throwable throwable) {
		Toast.makeText(IGBKernel.application, "身份辨識錯誤,請確認網路連線或洽詢客服人員", 1).show();
	}

	public void onLogout(int i) {
	}

	final IGBKernel kernel;
}
