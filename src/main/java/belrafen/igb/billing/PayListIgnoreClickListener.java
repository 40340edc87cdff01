/*
 * Click handler with an empty body. Attached to a view, it makes the view take taps and do nothing
 * with them.
 */
package belrafen.igb.billing;

import android.view.View;

class PayListIgnoreClickListener implements View.OnClickListener
{
  final IGBKernel.getPayList payList;

  PayListIgnoreClickListener(IGBKernel.getPayList payList)
  {
	this.payList = payList;
  }

  public void onClick(View view)
  {
  }
}
