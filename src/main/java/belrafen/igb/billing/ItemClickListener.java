/*
 * Handles a click on the pay-list row at position by opening a confirm dialog. If the item at that
 * index in billingItems has type "igb" and a payicon containing "tcc", the dialog has a title and
 * an HTML message with the item's title, its price and a telecom-bill note. Any other item gets an
 * untitled purchase prompt. A JSON error only prints a stack trace, and no dialog opens.
 */
package belrafen.igb.billing;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;

class ItemClickListener implements View.OnClickListener
{
  private final int position;
  private final LinearLayout layout;
  final IGBKernel.getPayList payList;

  ItemClickListener(IGBKernel.getPayList payList,int position, LinearLayout layout)
  {
	this.payList = payList;
    this.position = position;
    this.layout = layout;
  }

  public void onClick(View view)
  {
    try
    {
      // indexOf >= 0 matches "tcc" anywhere in the payicon string, so both "tcc" and "icon_tcc_48"
      // qualify.
      if ((payList.kernel.billingItems.getJSONObject(this.position).getString("type").equals("igb")) && (payList.kernel.billingItems.getJSONObject(this.position).getString("payicon").indexOf("tcc") >= 0))
      {
        String message = "購買物品:"+payList.kernel.billingItems.getJSONObject(this.position).getString("title")+"<br>";
            // Currency and price are joined with no separator: "$" and "30" give "費用:$30元".
            message = message+"費用:"+payList.kernel.billingItems.getJSONObject(this.position).getString("currency")+payList.kernel.billingItems.getJSONObject(this.position).getString("price")+"元<br><br>";
            message = message+"本次儲值將在'<font color='red'>台灣大哥大電信帳單</font>'中以"+payList.kernel.billingItems.getJSONObject(this.position).getString("title")+"顯示";
        payList.kernel.showConfirm(this.layout, "物品資訊", message);
      }
      else
      {
        payList.kernel.showConfirm(this.layout, null, "是否確認購買");
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
