/*
 * Click handler that does nothing. Setting it on a view makes that view take taps without any
 * effect.
 */
package belrafen.igb.billing;

import android.view.View;

class PayListDummyClickListener implements View.OnClickListener
{
  final IGBKernel.getPayList payList;

  PayListDummyClickListener(IGBKernel.getPayList payList)
  {
	this.payList = payList;
  }

  public void onClick(View view)
  {
  }
}
