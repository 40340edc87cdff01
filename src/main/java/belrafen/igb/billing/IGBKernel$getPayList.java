package belrafen.igb.billing;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * List adapter for the pay options; a null billingItems list shows one row holding
 * emptyListMessage.
 */
public class IGBKernel$getPayList extends BaseAdapter {

	protected IGBKernel$getPayList(IGBKernel kernel) {
		super();
		rowLayout = null;
		isCreate = false;
		this.kernel = kernel;
	}

	public int getCount() {
		// Returns 1 when there are no items so the empty-message row still appears.
		return kernel.billingItems != null ? kernel.billingItems.length() : 1;
	}

	public Object getItem(int i) {
		return Integer.valueOf(i);
	}

	public long getItemId(int i) {
		return (long) i;
	}

	public void getPayList() {
		isCreate = true;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				-1, -2, 1.0F);
		layoutparams.weight = 6F;
		layoutparams.leftMargin = 10;
		layoutparams.topMargin = 5;
		layoutparams.bottomMargin = 5;
		LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(
				-1, -2, 1.0F);
		layoutparams1.weight = 4F;
		LinearLayout linearlayout;
		if (view == null) {
			if (kernel.billingItems == null) {
				rowLayout = new LinearLayout(IGBKernel.application);
				TextView textview1 = new TextView(IGBKernel.application);				
				rowLayout.addView(textview1, layoutparams1);
				
				linearlayout = rowLayout;
			} else {
				// Each item row is a WebView for the icon followed by a TextView; getView reads
				// the children back by index 0 and 1.
				rowLayout = new LinearLayout(IGBKernel.application);
				WebView webview = new WebView(IGBKernel.application);
				webview.clearHistory();
				webview.clearFormData();
				webview.clearCache(true);
				// Keeps the WebView from taking focus away from the row's own click handling.
				webview.setFocusable(false);
				TextView textview = new TextView(IGBKernel.application);

				rowLayout.addView(webview, layoutparams);
				rowLayout.addView(textview, layoutparams1);
				linearlayout = rowLayout;
			}
		} else {
			linearlayout = (LinearLayout) view;
		}
		
		linearlayout.setBackgroundColor(IGBKernel.backColor);
		linearlayout.setBackgroundDrawable(kernel.itemBackground);
		// 16 is Gravity.CENTER_VERTICAL.
		linearlayout.setGravity(16);
		// A recycled view fails the rowLayout test only before any row was built here; with items,
		// child 0 is a WebView.
		if ((rowLayout == null) || (kernel.billingItems == null))			
		  {
			  TextView textview2 = (TextView) linearlayout.getChildAt(0);
				textview2.setText("\n  " + kernel.emptyListMessage + "\n");
				textview2.setTextColor(IGBKernel.wordColor);
				linearlayout.setId(i);
				textview2.setId(i);
				textview2.setOnClickListener(new PayListIgnoreClickListener(this));
				linearlayout.setOnClickListener(new PayListDummyClickListener(this));
		  }else{
		try {
			WebView webview1 = (WebView) linearlayout.getChildAt(0);
			webview1.setPadding(10, 0, 0, 0);
			TextView textview3 = (TextView) linearlayout.getChildAt(1);			
			// Text reads "title:" then price and currency on the next line, for example
			// "Gold:\n價格:30 TWD".
			textview3.setText((new StringBuilder(String.valueOf(
					kernel.billingItems.getJSONObject(i).getString("title")))).append(":\n").toString());
			
			textview3.append("價格:"
					+ kernel.billingItems.getJSONObject(i).getString("price")
					+ " "
					+ kernel.billingItems.getJSONObject(i).getString("currency"));			
			textview3.setTextColor(IGBKernel.wordColor);
			webview1.setId(i);
			linearlayout.setId(i);
			textview3.setId(i);
			
			webview1.setOnTouchListener(new ItemTouchListener(this, i, linearlayout));
			  
			String iconData = ((new StringBuilder( 
					  String.valueOf("<style type=\"text/css\"><!--img {max-width: 100px; max-height: 50px; width:auto; height:auto;}--></style>")))
					.append("<html><body topmargin=0 leftmargin=0 scroll=\"no\"><table width=100 height=50 border=0 cellspacing=0 cellpadding=0 ><tr><td><center><img src=\"")
					.append(TextUtils.htmlEncode(kernel.billingItems.getJSONObject(i).getString("payicon")))
					.append("\"/><td></tr></table></body></html>")).toString();
			
			webview1.loadDataWithBaseURL("about:blank", iconData, "text/html",
					"UTF-8", "");
	
			linearlayout.setOnClickListener(new ItemClickListener(this, i, linearlayout));
			textview3.setOnClickListener(new ItemInfoClickListener(this, i, linearlayout, textview3));

		} catch (Exception exception) {
			exception.printStackTrace();			
		} 
	}		
		return linearlayout;
	}

	public boolean isCreate;
	LinearLayout rowLayout;
	final IGBKernel kernel;
}
