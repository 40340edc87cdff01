/*
 * Robolectric tests of the IGBKernel pay screen. Each kernel starts the pay server, builds the
 * activity, and is given the sync JSON through the igb JavaScript interface; the tests then tap
 * pay-list rows and read toasts, dialogs and the result code. Children of the content view are
 * used by position: 0 is the banner, 1 the pay list, 2 the WebView holding the interface. TWMAuth
 * and BillingService settings are static, so tests that change them reset them in finally blocks.
 */
package belrafen.igb.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrafen.igb.billing.ut.Utilities;

import com.tordetix.droid.Apps;
import com.tordetix.droid.MidpTestRunner;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(MidpTestRunner.class)
public class BillingTest {
    /**
     * Sync JSON for tsi t1 and user u1 with the identified flag set; the authorization test swaps
     * that flag to 0.
     */
    private static final String SYNC = "{\"tsi\":\"t1\",\"qme_userid\":\"u1\",\"qme_identified\":\"1\"}";

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted work such as dialogs, toasts and
        // finish is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the billing screen and makes the sync page's setSyncTsiResult call. */
    private static IGBKernel kernel(String sync) throws Exception {
        PayServer.start();
        IGBKernel kernel = Robolectric.buildActivity(IGBKernel.class).setup().get();
        // Child 2 of the content view is the WebView on which the igb interface is registered.
        WebView page = (WebView) ((ViewGroup) shadowOf(kernel).getContentView()).getChildAt(2);
        ((IGBKernel.toJSObject) shadowOf(page).getJavascriptInterface("igb")).setSyncTsiResult(sync);
        idle();
        return kernel;
    }

    private static LinearLayout row(IGBKernel kernel, int i) {
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(kernel).getContentView()).getChildAt(1);
        // Child 1 is the ListView; a null convertView makes the adapter build a new row view on
        // each call rather than return one on screen.
        return (LinearLayout) ((android.widget.ListView) list).getAdapter().getView(i, null, list);
    }

    private static AlertDialog confirm(IGBKernel kernel, int i) {
        row(kernel, i).performClick();
        // A row click opens a confirmation; the latest AlertDialog is that confirmation.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int paid(IGBKernel kernel, int i) {
        confirm(kernel, i).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Fails here if the chosen payment path does not finish the kernel.
        assertTrue(kernel.isFinishing());
        // In these tests 1 means the pay server reported the item paid and 0 means it did not.
        return shadowOf(kernel).getResultCode();
    }

    @Test
    public void syncShowsThePayListBannerAndIcon() throws Exception {
        PayServer.start();
        final IGBKernel kernel = Robolectric.buildActivity(IGBKernel.class).setup().get();
        // Before any sync, the list has one row whose first child shows the empty-list message,
        // with a newline and two spaces before it and a newline after it.
        assertEquals("\n  " + kernel.emptyListMessage + "\n", ((TextView) row(kernel, 0).getChildAt(0)).getText().toString());
        final View banner = ((ViewGroup) shadowOf(kernel).getContentView()).getChildAt(0);
        // The banner and the icon load asynchronously, so the test polls until both are ready.
        Apps.until(new Apps.Condition() {
            public boolean holds() {
                return banner.getVisibility() == View.VISIBLE && kernel.iconDrawable != null;
            }
        });

        IGBKernel synced = kernel(SYNC);
        // Three items: row 0 is the telecom-bill item, row 1 the SMS item and row 2 the Google
        // item, as the later tests use them.
        assertEquals(3, synced.billingItems.length());
        assertEquals("金幣100:\n價格:150 NT$", ((TextView) row(synced, 0).getChildAt(1)).getText().toString());
        // The parsed sync data is static on IGBKernel, so it can be read without the instance.
        assertEquals("t1", IGBKernel.syncData.get("tsi"));

        // Malformed JSON ({tsi) gives result code 10.
        assertEquals(10, shadowOf(kernel("{tsi")).getResultCode());
    }

    @Test
    public void tapsAskForConfirmationAndCancelLeaves() throws Exception {
        IGBKernel kernel = kernel(SYNC);
        AlertDialog dialog = confirm(kernel, 0);
        assertEquals("物品資訊", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("台灣大哥大電信帳單"));
        LinearLayout sms = row(kernel, 1);
        // On the SMS row a click on child 1, and on row 2 a touch-up on child 0, each open the
        // plain purchase question.
        sms.getChildAt(1).performClick();
        assertEquals("是否確認購買", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1, 1) is dispatched; no ACTION_DOWN precedes it.
        row(kernel, 2).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否確認購買", shadowOf(dialog).getMessage().toString());
        // The negative button declines the purchase, and the kernel finishes with code 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(kernel.isFinishing());
        assertEquals(0, shadowOf(kernel).getResultCode());
    }

    @Test
    public void smsItemSendsItsMessageThenAsksItsApi() throws Exception {
        // The SMS goes to the item's number with the text IGB sms50, but the server has not marked
        // sms50 paid yet, so the result is 0.
        assertEquals(0, paid(kernel(SYNC), 1));
        assertEquals("0911000111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("IGB sms50", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        PayServer.markPaid("sms50");
        // After markPaid, the same path returns 1.
        assertEquals(1, paid(kernel(SYNC), 1));
    }

    @Test
    public void telecomBillPaysAfterTheTwmLogin() throws Exception {
        IGBKernel kernel = kernel(SYNC);
        confirm(kernel, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no TWM login the telecom payment stops at a toast, and the kernel stays open.
        assertEquals("身份辨識錯誤,請確認網路連線或洽詢客服人員", ShadowToast.getTextOfLatestToast());
        assertFalse(kernel.isFinishing());

        // A login with an empty subscriber id finishes with 0 and a refusal toast; once an id is
        // set and tcc100 is paid, the result is 1 and the id is stored as the TCC uid.
        TWMAuth.setLogin(new LoginData("0", ""));
        try {
            assertEquals(0, paid(kernel(SYNC), 0));
            assertEquals("無法進行台灣大哥大付款行為!請與客服人員聯絡", ShadowToast.getTextOfLatestToast());
            TWMAuth.setLogin(new LoginData("0", "subscriber7"));
            PayServer.markPaid("tcc100");
            assertEquals(1, paid(kernel(SYNC), 0));
            assertEquals("subscriber7", Utilities.getTccUid());
        } finally {
            // Puts back the no-login state that the first half of this test relied on.
            TWMAuth.setLogin(null);
        }
    }

    @Test
    public void googlePurchaseIsCheckedWithItsOrder() throws Exception {
        IGBKernel kernel = kernel(SYNC);
        confirm(kernel, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The Google confirmation records gold300 as the current purchase and leaves the kernel
        // open while it waits for billing.
        assertEquals("gold300", IGBKernel.NowPurchaseItemID);
        assertFalse(kernel.isFinishing());

        // With billing reporting this order id and the server marking that id paid, the purchase
        // completes with 1.
        BillingService.setPaidOrderId("GPA.0001");
        PayServer.markPaid("GPA.0001");
        try {
            assertEquals(1, paid(kernel(SYNC), 2));
        } finally {
            BillingService.setPaidOrderId(null);
        }
    }

    @Test
    public void transactionsAreRestoredOnceAndUnsupportedBillingLeaves() throws Exception {
        // restores is a static counter, so it is compared against its value from before this test.
        int before = BillingService.restores;
        IGBKernel kernel = kernel(SYNC);
        // The first kernel marks db_initialized in its preferences; the second kernel does not
        // restore again, so the counter rises by exactly one.
        assertTrue(kernel.getPreferences(0).getBoolean("db_initialized", false));
        kernel(SYNC);
        assertEquals(before + 1, BillingService.restores);

        BillingService.setSupported(false);
        try {
            kernel = kernel(SYNC);
        } finally {
            BillingService.setSupported(true);
        }
        // With billing unsupported an alert appears, and its positive button finishes the kernel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(kernel.isFinishing());
    }

    private static IGBUserAuthorize authorize(IGBKernel kernel) {
        // The kernel starts IGBUserAuthorize for a result; the test builds that activity from the
        // same intent.
        Intent intent = shadowOf(kernel).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IGBUserAuthorize.class, intent).setup().get();
    }

    private static void submit(IGBUserAuthorize form, String email, boolean phone, String number) {
        form.emailInput.setText(email);
        form.phoneCheckBox.setChecked(phone);
        form.phoneInput.setText(number);
        // Child 5 of the form layout acts as submit, and the test uses child 6 as cancel.
        form.formLayout.getChildAt(5).performClick();
    }

    @Test
    public void unidentifiedUserIsAuthorized() throws Exception {
        // An identified flag of 0 makes the kernel open the authorization form.
        String unidentified = SYNC.replace("\"qme_identified\":\"1\"", "\"qme_identified\":\"0\"");
        IGBKernel kernel = kernel(unidentified);
        IGBUserAuthorize form = authorize(kernel);
        submit(form, "player@", false, "");
        assertEquals("輸入的E-Mail格式不符", ShadowToast.getTextOfLatestToast());
        submit(form, "player@example.com", true, "12345");
        assertEquals("輸入的電話格式不符", ShadowToast.getTextOfLatestToast());
        submit(form, "player@example.com", true, "0912345678");
        // A valid ten-digit phone adds the code input as the last child of the layout.
        assertSame(form.codeInput, form.formLayout.getChildAt(form.formLayout.getChildCount() - 1));
        form.codeInput.setText("wrong");
        form.formLayout.getChildAt(5).performClick();
        assertEquals("你的驗證碼不正確,請確認後重新輸入", ShadowToast.getTextOfLatestToast());
        // The right code comes from the pay server for u1, the user id in the sync JSON.
        form.codeInput.setText(PayServer.codeFor("u1"));
        form.formLayout.getChildAt(5).performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());
        // Passing the form's result back to the kernel brings up the phone-verified toast.
        shadowOf(kernel).receiveResult(form.getIntent(), 1, shadowOf(form).getResultIntent());
        assertEquals("手機已驗證", ShadowToast.getTextOfLatestToast());

        form = authorize(kernel(unidentified));
        // Email alone, with the phone box unchecked, finishes at once with 1 and an authResult
        // naming the address.
        submit(form, "player@example.com", false, "");
        assertEquals(1, shadowOf(form).getResultCode());
        assertEquals("已驗證 player@example.com", shadowOf(form).getResultIntent().getStringExtra("authResult"));

        form = authorize(kernel(unidentified));
        form.formLayout.getChildAt(6).performClick();
        assertTrue(form.isFinishing());
        assertEquals(0, shadowOf(form).getResultCode());
    }
}
