/*
 * Handles the cancel button of the authorize screen: it puts a fixed cancel message under the
 * "authResult" extra of the launching intent and closes the screen with result code 0.
 */
package belrafen.igb.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/*package*/ class AuthorizeCancelListener implements View.OnClickListener
{
  final IGBUserAuthorize authorize;

  /*package*/ AuthorizeCancelListener(IGBUserAuthorize authorize)
  {
	this.authorize = authorize;
  }

  public void onClick(View view)
  {
    Intent intent = IGBUserAuthorize.instance.getIntent();
    Bundle bundle = new Bundle();
    bundle.putString("authResult", "User click cancel");
    intent.putExtras(bundle);
    IGBUserAuthorize.instance.setResult(0, intent);
    IGBUserAuthorize.instance.finish();
  }
}
