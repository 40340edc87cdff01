/*
 * Runs the game's billing screen. onCreate builds a vertical layout with a hidden banner, an item
 * list backed by getPayList and a zero-size WebView that loads the server's sync page; that page
 * answers through the "igb" JavaScript bridge, which posts the result to the main-thread handler.
 * runGetPayDataProcess fills billingItems, and the list then shows one row per item. A confirmed
 * row goes through showConfirm to payItem, which picks a telecom login, Google billing or a direct
 * server payment. Payments end in finishWithAnswer, which maps the server's "bool" to result 1 or
 * 0. The static fields (application, mHandler, syncData) are how the nested listeners and helpers
 * reach the current screen.
 */
package belrafen.igb.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import belrafen.igb.billing.ut.Utilities;

import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing screen the game starts for a result: it syncs with the pay server, lists the items
 * it may buy and pays the one the player confirms. The result is 1 when the payment went through,
 * 0 when it did not or the player left, 5 or 10 when the sync failed.
 */
public class IGBKernel extends Activity {
  /**
   * Base address for every pay-server call; it already holds a query string, so callers add
   * parameters with "&m=...", never "?".
   */
  static final String SERVER = "http://pay.example/igb/?c=ver_6_2";

  /**
   * The instance that ran onCreate most recently; the static helpers and nested listeners finish
   * or toast through it, so they act on the latest screen.
   */
  public static IGBKernel application;
  /**
   * Gates every debug log call in this class.
   */
  public static boolean Kernel_trace = false;
  /**
   * Static map of the last sync answer, with every value stored as a string; "tsi" and
   * "qme_identified" are read later. Keys from an earlier sync remain until a new answer
   * overwrites them.
   */
  public static Hashtable<String, Object> syncData = new Hashtable<String, Object>();
  /**
   * Created on the main thread in onCreate; the JavaScript bridge posts onto it because bridge
   * methods are not called on the UI thread.
   */
  public static Handler mHandler;
  /**
   * Image that errorHandler puts in the banner when it receives message 0.
   */
  public static Bitmap cachedBitmap;
  public static String sdkToken;
  /**
   * Opaque ARGB colours: black for backgrounds, white for text.
   */
  public static int backColor = 0xFF000000;
  public static int wordColor = 0xFFFFFFFF;
  /**
   * Set only on the Google billing path, just before requestPurchase is called with it.
   */
  public static String NowPurchaseItemID;
  public static int NowPurchaseItemType;

  /**
   * Runs on the main thread; message 0 reveals the banner with cachedBitmap, and any other value
   * is ignored.
   */
  Handler errorHandler;
  /**
   * Null until runGetPayDataProcess succeeds; the adapter treats null as "still loading" and shows
   * one message row.
   */
  JSONArray billingItems;
  /**
   * Copied from the pay list's "pay_urls" and "url_index_order".
   */
  String[] payUrls;
  int urlIndexOrder;
  /**
   * Index of the item chosen before the asynchronous telecom login, so TWNSSOListener pays the
   * same item once the login answers.
   */
  int pendingItemIndex;
  /**
   * Text of the single row shown while billingItems is null.
   */
  String emptyListMessage = "正在取得商品列表...";
  /**
   * A single dark-grey drawable set as the background of every row.
   */
  Drawable itemBackground = new ColorDrawable(0xFF303030);
  Drawable iconDrawable;
  GestureDetector gestureDetector;
  BillingService billingService;
  private ImageView banner;
  private getPayList payList;
  private ListView listView;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    application = this;
    mHandler = new Handler();
    errorHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Only message 0 is handled; banner is already in the layout but stays GONE until this
        // runs.
        if (msg.what == 0) {
          banner.setImageBitmap(cachedBitmap);
          banner.setVisibility(View.VISIBLE);
        }
      }
    };
    gestureDetector = new GestureDetector(this, new myGestureListener(this));

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(backColor);
    banner = new ImageView(this);
    banner.setVisibility(View.GONE);
    layout.addView(banner);
    payList = new getPayList(this);
    listView = new ListView(this);
    listView.setAdapter(payList);
    layout.addView(listView);
    // The sync page runs with JavaScript enabled; "igb" is the name its script must use to call
    // toJSObject.
    WebView syncView = new WebView(this);
    syncView.getSettings().setJavaScriptEnabled(true);
    syncView.addJavascriptInterface(new toJSObject(this), "igb");
    // The 0×0 layout parameters keep the WebView invisible while it still loads and runs the page.
    layout.addView(syncView, new LinearLayout.LayoutParams(0, 0));
    setContentView(layout);
    // Starts the sync; the answer arrives later through toJSObject.setSyncTsiResult.
    syncView.loadUrl(SERVER + "&m=sync_tsi");

    // The purchase observer posts through mHandler; checkBillingSupported is called at once so
    // Google billing support is checked before any item is tapped.
    billingService = new BillingService(new KernelPurchaseObserver(this, mHandler));
    billingService.checkBillingSupported();
    // The banner runs on a plain thread, and the icon loads through an AsyncTask; neither blocks
    // onCreate.
    new Thread(new BannerAdsTask(this)).start();
    new LoadIconTask(this).execute(new Void[0]);
  }

  public static boolean isNetworkAvailable(Context context) {
    // getActiveNetworkInfo returns null when there is no default network, so this is true only for
    // an existing, connected network.
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** Puts every field of the pay server's sync answer into syncData. */
  public static void getViboSyncTsi(String result) throws JSONException {
    // getString turns non-string values into text, so {"tsi":"ab","qme_identified":0} stores "ab"
    // and "0". Malformed JSON throws before anything is stored; a failure midway leaves the keys
    // read so far in the map.
    JSONObject json = new JSONObject(result);
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      syncData.put(key, json.getString(key));
    }
  }

  public static void finishWithResult(int resultCode) {
    // The result must be set before finish so the calling activity receives it.
    application.setResult(resultCode);
    application.finish();
  }

  /** Asks the pay server at url whether the order went through, and finishes with its answer. */
  public static void checkOrder(String type, String tsi, String url, String orderId) {
    // Each value is Uri.encode'd. url must already carry a query string, because the parameters
    // are added with "&".
    finishWithAnswer(url + "&type=" + Uri.encode(type) + "&tsi=" + Uri.encode(tsi) + "&order_id=" + Uri.encode(orderId));
  }

  /**
   * Makes one attempt and blocks the caller until the request thread ends. {"bool":"1"} gives
   * result 1; any other value, a missing key, malformed JSON or a network error gives 0, so this
   * never throws and always finishes the screen.
   */
  private static void finishWithAnswer(String url) {
    try {
      JSONObject answer = new JSONObject(Utilities.executeHttpRequest(url, 0, 1));
      finishWithResult(answer.getString("bool").equals("1") ? 1 : 0);
    } catch (Exception e) {
      if (Kernel_trace) Log.d("IGBKernel", "pay answer error-->" + e.toString());
      finishWithResult(0);
    }
  }

  /**
   * Both "l" and "url" are required; a missing key throws JSONException to the caller.
   */
  ContentJSON getJsonOutput(String url) throws Exception {
    JSONObject json = new JSONObject(Utilities.executeHttpRequest(url, 0, 1));
    ContentJSON content = new ContentJSON();
    content.l = json.getString("l");
    content.url = json.getString("url");
    return content;
  }

  /** Gets the pay list for the synced tsi and shows it; an unidentified QME user is asked to authorize. */
  void runGetPayDataProcess() throws Exception {
    // Blocks until the pay list arrives, using the tsi stored by the sync.
    JSONObject list = new JSONObject(Utilities.executeHttpRequest(SERVER + "&m=get_pay_list&tsi="
        + Uri.encode((String) syncData.get("tsi")), 0, 1));
    JSONArray urls = list.getJSONArray("pay_urls");
    payUrls = new String[urls.length()];
    for (int i = 0; i < payUrls.length; i++) {
      payUrls[i] = urls.getString(i);
    }
    // getInt throws on a missing or non-numeric value before billingItems is set, so the list
    // keeps its loading row.
    urlIndexOrder = list.getInt("url_index_order");
    billingItems = list.getJSONArray("items");
    // Setting the adapter again drops the recycled empty-list row, whose only child is a TextView.
    listView.setAdapter(payList);
    // The string comparison works because syncData holds text. The result of request code 1 comes
    // back through onActivityResult.
    if ("0".equals(syncData.get("qme_identified"))) {
      startActivityForResult(new Intent(this, IGBUserAuthorize.class), 1);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && data.getStringExtra("authResult") != null) {
      Toast.makeText(this, data.getStringExtra("authResult"), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The view's id is its row position (set in getView), so confirming pays billingItems at that
   * index. Cancelling, by button or by Back, fires AlixOnCancelListener, which leaves the whole
   * screen with result 0.
   */
  void showConfirm(final View view, String title, String htmlMessage) {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setIcon(iconDrawable)
        .setMessage(Html.fromHtml(htmlMessage))
        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            payItem(view.getId());
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        })
        .create();
    dialog.setOnCancelListener(new AlixOnCancelListener(this));
    dialog.show();
  }

  /**
   * Example: {"type":"igb","payicon":".../tcc.png"} logs in first, {"type":"googlecheckout"} uses
   * Google billing, and {"type":"igb","payicon":"a.png"} pays directly. A missing field is only
   * logged, and the screen stays open.
   */
  private void payItem(int index) {
    try {
      JSONObject item = billingItems.getJSONObject(index);
      if (item.getString("type").equals("igb") && item.getString("payicon").indexOf("tcc") >= 0) {
        pendingItemIndex = index;
        TWMAuth.login(this, new TWNSSOListener(this));
      } else if (item.getString("type").equals("googlecheckout")) {
        NowPurchaseItemID = item.getString("payid");
        billingService.requestPurchase(NowPurchaseItemID);
      } else {
        doPayBilling(item.getString("payid"), item.getString("api"), item.getString("snsno"), item.getString("smbody"));
      }
    } catch (JSONException e) {
      if (Kernel_trace) Log.d("IGBKernel", "payItem error-->" + e.toString());
    }
  }

  /** Sends the item's SMS where it has a number, then asks the item's api whether the payment went through. */
  void doPayBilling(String payid, String api, String snsno, String smbody) {
    // The SMS is sent without delivery intents; whether the payment went through is decided only
    // by the server answer below.
    if (snsno != null && snsno.length() > 0) {
      SmsManager.getDefault().sendTextMessage(snsno, null, smbody, null, null);
    }
    // An empty string is sent when no telecom login has stored a subscriber id.
    String tccUid = Utilities.getTccUid();
    finishWithAnswer(api + "&payid=" + Uri.encode(payid) + "&tsi=" + Uri.encode((String) syncData.get("tsi"))
        + "&tcc_uid=" + Uri.encode(tccUid == null ? "" : tccUid));
  }

  void restoreTransactionsIfNeeded() {
    // Restores transactions only while the activity's own preference "db_initialized" is false or
    // absent; this method does not set it.
    if (!getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
      billingService.restoreTransactions();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 2 reports that Google Play can't be reached; its button gets result code 0 and the
    // starting intent. Other ids fall through to the default.
    if (id == 2) {
      return new AlertDialog.Builder(this)
          .setMessage("無法連線到Google Play,目前無法購買")
          .setPositiveButton("確定", new FinishOnClickListener(0, getIntent()))
          .create();
    }
    return super.onCreateDialog(id);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always finishes with result 0 and consumes the key; this path also handles the call
    // with a null event from AlixOnCancelListener.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithResult(0);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

	/**
	 * List adapter over kernel.billingItems; getView chooses the row layout from whether that
	 * array is loaded yet.
	 */
	public static class getPayList extends BaseAdapter {

		protected getPayList(IGBKernel kernel) {
			this.kernel = kernel;
		}

		public int getCount() {
			// Reports one row while billingItems is null so the loading message has a place.
			return kernel.billingItems != null ? kernel.billingItems.length() : 1;
		}

		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void getPayList() {
			isCreate = true;
		}

		/**
		 * Builds two kinds of row: a loading row with one TextView, or an item row with a WebView
		 * icon and a TextView that share the width by weights 6 and 4. The casts further down
		 * depend on a reused convertView having the layout for the current mode.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			iconParams.weight = 6F;
			iconParams.leftMargin = 10;
			iconParams.topMargin = 5;
			iconParams.bottomMargin = 5;
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			textParams.weight = 4F;
			LinearLayout row;
			if (convertView == null) {
				if (kernel.billingItems == null) {
					rowLayout = new LinearLayout(IGBKernel.application);
					TextView messageView = new TextView(IGBKernel.application);				
					rowLayout.addView(messageView, textParams);

					row = rowLayout;
				} else {
					rowLayout = new LinearLayout(IGBKernel.application);
					WebView iconView = new WebView(IGBKernel.application);
					iconView.clearHistory();
					iconView.clearFormData();
					iconView.clearCache(true);
					iconView.setFocusable(false);
					TextView itemView = new TextView(IGBKernel.application);

					rowLayout.addView(iconView, iconParams);
					rowLayout.addView(itemView, textParams);
					row = rowLayout;
				}
			} else {
				row = (LinearLayout) convertView;
			}

			row.setBackgroundColor(IGBKernel.backColor);
			row.setBackgroundDrawable(kernel.itemBackground);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// The loading layout is chosen while billingItems is null; a row reused from before
			// the load would still have a TextView at child 0.
			if ((rowLayout == null) || (kernel.billingItems == null))			
			  {
				  TextView messageView = (TextView) row.getChildAt(0);
					messageView.setText("\n  " + kernel.emptyListMessage + "\n");
					messageView.setTextColor(IGBKernel.wordColor);
					// Row and view ids are the position, which showConfirm later passes to
					// payItem.
					row.setId(position);
					messageView.setId(position);
					messageView.setOnClickListener(new PayListIgnoreClickListener(this));
					row.setOnClickListener(new PayListDummyClickListener(this));
			  }else{
			try {
				WebView iconView = (WebView) row.getChildAt(0);
				iconView.setPadding(10, 0, 0, 0);
				TextView itemView = (TextView) row.getChildAt(1);			
				// With title "Gold", price "30" and currency "TWD", the text reads "Gold:" on one
				// line and "價格:30 TWD" on the next.
				itemView.setText(kernel.billingItems.getJSONObject(position).getString("title") + ":\n");

				itemView.append("價格:"
						+ kernel.billingItems.getJSONObject(position).getString("price")
						+ " "
						+ kernel.billingItems.getJSONObject(position).getString("currency"));			
				itemView.setTextColor(IGBKernel.wordColor);
				iconView.setId(position);
				row.setId(position);
				itemView.setId(position);

				iconView.setOnTouchListener(new ItemTouchListener(this, position, row));

				// The payicon URL is HTML-escaped so a quote in it can't end the src attribute;
				// the CSS fits the image within 100×50 and keeps its aspect ratio.
				String iconData = "<style type=\"text/css\"><!--img {max-width: 100px; max-height: 50px; width:auto; height:auto;}--></style>"
						+ "<html><body topmargin=0 leftmargin=0 scroll=\"no\"><table width=100 height=50 border=0 cellspacing=0 cellpadding=0 ><tr><td><center><img src=\""
						+ TextUtils.htmlEncode(kernel.billingItems.getJSONObject(position).getString("payicon"))
						+ "\"/><td></tr></table></body></html>";

				iconView.loadDataWithBaseURL("about:blank", iconData, "text/html",
						"UTF-8", "");

				row.setOnClickListener(new ItemClickListener(this, position, row));
				itemView.setOnClickListener(new ItemInfoClickListener(this, position, row, itemView));

			} catch (Exception exception) {
				exception.printStackTrace();			
			} 
		}		
			return row;
		}

		public boolean isCreate;
		LinearLayout rowLayout;
		final IGBKernel kernel;
	}

	/**
	 * The object exposed to the sync page as "igb".
	 */
	public static class toJSObject {

		public toJSObject(IGBKernel kernel) {
			this.kernel = kernel;
		}

		@JavascriptInterface
		public void setSyncTsiResult(String tsiResult) {
			// Bridge calls arrive off the UI thread, so the result is passed unchanged to a
			// runnable on mHandler.
			IGBKernel.mHandler.post(new SyncTsiResultRunnable(this, tsiResult));
		}

		final IGBKernel kernel;
	}

	/**
	 * Receives the telecom login that payItem starts, then pays the item at
	 * kernel.pendingItemIndex.
	 */
	public static class TWNSSOListener implements TWMAuthListener {

		public TWNSSOListener(IGBKernel kernel) {
			this.kernel = kernel;
		}

		public void onComplete(LoginData loginData) {
			// Return code "0" means the login succeeded; any other code only shows a toast.
			if (loginData.getRetCode().equals("0")) {
				if (IGBKernel.Kernel_trace)
					Log.d("IGBKernel", "TWN SSO login...");

				String subscrId = loginData.getSubscrId();
				// Even without a subscriber id the payment below still runs, sending whatever id
				// is stored, or an empty string.
				if (subscrId==null||subscrId.length()<=0) {
					Toast.makeText(IGBKernel.application, "無法進行台灣大哥大付款行為!請與客服人員聯絡", Toast.LENGTH_LONG).show();
				}else{
					Utilities.setTccUid(subscrId);
					if (IGBKernel.Kernel_trace)
						Log.d("IGBKernel", "getSubscrId() = " + loginData.getSubscrId());
				}

				try {
					JSONObject item = kernel.billingItems.getJSONObject(kernel.pendingItemIndex);

					kernel.doPayBilling(item.getString("payid"), item.getString("api"),
							item.getString("snsno"), item.getString("smbody"));
					return;

				} catch (JSONException e) {
					if (IGBKernel.Kernel_trace)
						Log.d("IGBKernel", "TWNSSOListener error-->" + e.toString());

					// A missing field in the item clears the stored id, so the next payment
					// doesn't send it.
					Utilities.clearTccUid();
					Toast.makeText(IGBKernel.application,
							"無法進行台灣大哥大付款行為!請與客服人員聯絡", Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(IGBKernel.application, "無法進行台灣大哥大付款行為!請與客服人員聯絡", Toast.LENGTH_LONG).show();
			}
		}

		public void onError(int code, String message, Throwable cause) {
			Toast.makeText(IGBKernel.application, "身份辨識錯誤,請確認網路連線或洽詢客服人員", Toast.LENGTH_LONG).show();
		}

		public void onLogout(int code) {
		}

		final IGBKernel kernel;
	}

	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {

		/**
		 * Cancelling the dialog is handled like Back; this works for any Activity whose onKeyDown
		 * accepts a null event, as IGBKernel's does.
		 */
		public AlixOnCancelListener(Activity activity) {
			this.activity = activity;
		}

		public void onCancel(DialogInterface dialog) {
			// treat cancelling the dialog as a back key press
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}

		Activity activity;
	}

	/**
	 * Every callback returns false or does nothing, so a detector using this listener handles no
	 * gesture.
	 */
	public static class myGestureListener implements
			GestureDetector.OnGestureListener {

		public myGestureListener(IGBKernel kernel) {
			this.kernel = kernel;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, 
				MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		public boolean onScroll(MotionEvent e1,
				MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		final IGBKernel kernel;
	}
}
