/*
 * Handles a dialog button by finishing the kernel activity with the result code and intent fixed
 * at construction. Which button was pressed is ignored.
 */
package belrafen.igb.billing;

import android.content.DialogInterface;
import android.content.Intent;

/*package*/ class FinishOnClickListener implements DialogInterface.OnClickListener
{
  private final Intent resultIntent;
  private final int resultCode;
  /*package*/ FinishOnClickListener(int resultCode, Intent resultIntent)
  {
    this.resultCode = resultCode;
    this.resultIntent = resultIntent;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    IGBKernel.application.setResult(this.resultCode, this.resultIntent);
    IGBKernel.application.finish();
  }
}
