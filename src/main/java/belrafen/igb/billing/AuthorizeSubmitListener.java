/*
 * Handles the submit button of the authorize screen in two phases that share the codeRequested
 * flag on the screen. On the first click, it checks the e-mail and, if the phone box is ticked,
 * the phone number, then sends an identify request. A ticked phone box switches the form to
 * SMS-code entry. Otherwise the screen finishes with the server's msg. Later clicks send the typed
 * code for checking and finish the screen only when the server accepts it.
 */
package belrafen.igb.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import belrafen.igb.billing.ut.Utilities;

import org.json.JSONObject;

class AuthorizeSubmitListener implements View.OnClickListener
{
  final IGBUserAuthorize authorize;

  AuthorizeSubmitListener(IGBUserAuthorize authorize)
  {
	this.authorize = authorize;
  }

  public void onClick(View view)
  {
    JSONObject response;
    if (this.authorize.codeRequested)
    {
      String url = "http://pay.example/igb/?c=ver_6_2&m=check_sms_identify_code&qmeuid=";
      url = url + IGBKernel.syncData.get("qme_userid").toString();
      url = url + "&identify_code=" + Uri.encode(this.authorize.codeInput.getText().toString());
      try
      {
        // Any exception from the request or the JSON parsing lands in the catch below. It is only
        // logged, so the screen stays open with no message to the user.
        String checkResult = Utilities.executeHttpRequest(url, 0, 1);
        if (IGBKernel.Kernel_trace==true) Log.d("IGBUserAuthorize", "checkPhoneCodeResult=" + checkResult);
        response = new JSONObject(checkResult);
        if (response.getString("bool").equals("0"))
        {
          Toast.makeText(IGBUserAuthorize.instance, "你的驗證碼不正確,請確認後重新輸入", Toast.LENGTH_LONG).show();
        }
        else
        {
          this.authorize.authResult = response.getString("msg");
          Intent intent = IGBUserAuthorize.instance.getIntent();
          Bundle bundle = new Bundle();
          bundle.putString("authResult", this.authorize.authResult);
          intent.putExtras(bundle);
          // This branch is reached only when bool is not "0", so the result code here is always 1.
          IGBUserAuthorize.instance.setResult(response.getString("bool").equals("0") ? 0 : 1, intent);
          IGBUserAuthorize.instance.finish();
        }
      }
      catch (Exception e)
      {
        // A failed code check leaves codeRequested true, so the next click retries the code check.
        if (IGBKernel.Kernel_trace==true) Log.d("IGBUserAuthorize", "authorize check phone code erroe=" + e.toString());
      }
    }
    else
    {
      if (!IGBUserAuthorize.isValidEmail(this.authorize.emailInput.getText().toString()))
      {
        Toast.makeText(IGBUserAuthorize.instance, "輸入的E-Mail格式不符", Toast.LENGTH_LONG).show();
      }
      else if ((IGBUserAuthorize.isValidPhone(this.authorize.phoneInput.getText().toString())) || (!this.authorize.phoneCheckBox.isChecked()))
      {
        String url = "http://pay.example/igb/?c=ver_6_2&m=identify&qmeuid=";
        url = url + IGBKernel.syncData.get("qme_userid").toString();
        // The phone field is sent as msisdn even when the box is unticked. Only the mode parameter
        // below tells the server which checks to run.
        url = url + "&msisdn=" + Uri.encode(this.authorize.phoneInput.getText().toString());
        url = url + "&email=" + Uri.encode(this.authorize.emailInput.getText().toString());
        url = this.authorize.phoneCheckBox.isChecked() ? url + "&mode=email,msisdn" : url + "&mode=email";
        try
        {
          String checkResult = Utilities.executeHttpRequest(url, 0, 1);
          if (IGBKernel.Kernel_trace==true) Log.d("IGBUserAuthorize", "checkResult=" + checkResult);
          response = new JSONObject(checkResult);
          // A "0" reply only adds a toast. The steps below still run, so with the box unticked the
          // screen finishes with result 0 and the server's msg.
          if (response.getString("bool").equals("0"))
          {
            Toast.makeText(IGBUserAuthorize.instance, "無法正確進行認證,請確認網路連線狀態", Toast.LENGTH_LONG).show();
          }
          if (this.authorize.phoneCheckBox.isChecked())
          {
            // phone verification requested: show the SMS code entry
            this.authorize.codeRequested = true;
            // Setting codeRequested first sends every later click down the code-check branch, so
            // these two views are added only once. Adding a view that already has a parent would
            // throw.
            this.authorize.formLayout.addView(this.authorize.codeLabel);
            this.authorize.formLayout.addView(this.authorize.codeInput);
          }
          else
          {
            this.authorize.authResult = response.getString("msg");
            Intent intent = IGBUserAuthorize.instance.getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("authResult", this.authorize.authResult);
            intent.putExtras(bundle);
            IGBUserAuthorize.instance.setResult(response.getString("bool").equals("0") ? 0 : 1, intent);
            IGBUserAuthorize.instance.finish();
          }
        }
        catch (Exception e)
        {
          if (IGBKernel.Kernel_trace==true) Log.d("IGBUserAuthorize", "authorize wmail erroe=" + e.toString());
        }
      }
      else
      {
        Toast.makeText(IGBUserAuthorize.instance, "輸入的電話格式不符", Toast.LENGTH_LONG).show();
      }
    }
  }
}
