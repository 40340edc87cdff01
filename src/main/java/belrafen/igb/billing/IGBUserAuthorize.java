/*
 * Builds the QME identification form: e-mail, a checkbox to verify a phone number too, the phone
 * number, then submit and cancel buttons, whose listeners reach the screen through the static
 * instance. The SMS-code label and input are created but not added to the layout in onCreate. The
 * static validators check the entered values.
 */
package belrafen.igb.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Identifies the QME user by e-mail and, when asked, by a code sent to the phone. The result
 * extra "authResult" is the pay server's message, or why the user left.
 */
public class IGBUserAuthorize extends Activity
{
  /**
   * The instance created most recently; set at the start of onCreate.
   */
  static IGBUserAuthorize instance;

  boolean codeRequested;
  String authResult;
  EditText emailInput;
  EditText phoneInput;
  EditText codeInput;
  CheckBox phoneCheckBox;
  LinearLayout formLayout;
  TextView codeLabel;

  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    instance = this;
    formLayout = new LinearLayout(this);
    formLayout.setOrientation(LinearLayout.VERTICAL);
    // addInput appends a label and then its input, so the form's order follows the order of these
    // calls.
    emailInput = addInput("E-Mail");
    phoneCheckBox = new CheckBox(this);
    phoneCheckBox.setText("同時驗證手機號碼");
    formLayout.addView(phoneCheckBox);
    phoneInput = addInput("手機號碼");
    Button submit = new Button(this);
    submit.setText("送出");
    submit.setOnClickListener(new AuthorizeSubmitListener(this));
    formLayout.addView(submit);
    Button cancel = new Button(this);
    cancel.setText("取消");
    cancel.setOnClickListener(new AuthorizeCancelListener(this));
    formLayout.addView(cancel);
    codeLabel = new TextView(this);
    codeLabel.setText("簡訊驗證碼");
    codeInput = new EditText(this);
    setContentView(formLayout);
  }

  private EditText addInput(String label)
  {
    TextView labelView = new TextView(this);
    labelView.setText(label);
    formLayout.addView(labelView);
    EditText input = new EditText(this);
    formLayout.addView(input);
    return input;
  }

  static boolean isValidEmail(String email)
  {
    return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
  }

  /** A Taiwanese mobile number: 09 and eight digits. */
  static boolean isValidPhone(String phone)
  {
    // "0912345678" passes; "+886912345678" or a number with spaces fails.
    return Pattern.matches("09\\d{8}", phone);
  }
}
