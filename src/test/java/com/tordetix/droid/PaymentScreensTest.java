/*
 * Tests of the payment screens PipActivity opens: a web page viewer, the Alipay (ZhifuBao) order
 * screen, and the offer to install the Alipay service. Each test starts the game with Apps.start,
 * calls a PipActivity method, then builds the started activity from the recorded intent.
 * MobileSecurePayer keeps its paid flag and last order statically, and the outcomes are read back
 * from the VM log tag.
 */
package com.tordetix.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.alipay.android.app.MobileSecurePayer;
import com.tordetix.ui.VM;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(MidpTestRunner.class)
public class PaymentScreensTest {
    @Test
    public void webViewLoadsTheUrl() {
        PipActivity activity = Apps.start();
        activity.ShowGWebview(new VM(), "http://pay.example/news.html");
        // Robolectric only records the started intent, so the test builds GWebview from it.
        GWebview page = Robolectric.buildActivity(GWebview.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // GWebview's content view is the WebView itself.
        WebView view = (WebView) shadowOf(page).getContentView();
        assertEquals("http://pay.example/news.html", shadowOf(view).getLastLoadedUrl());
    }

    private ZhifuBaoActivity pay(PipActivity activity, String key) {
        // The order fields are fixed; only the signing key varies between calls.
        activity.ShowZhifuBao(new VM(), "order42", "gold", "100 gold", "0.01", "2088", "seller@example.com",
                "http://pay.example/notify", key);
        return Robolectric.buildActivity(ZhifuBaoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void alipayPaysASignedOrderAndReportsTheStatus() throws Exception {
        PipActivity activity = Apps.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // A new 1024-bit RSA pair: the private key goes to the activity Base64-encoded in Java's
        // PKCS#8 encoding, and the public key checks the signature.
        String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);

        MobileSecurePayer.setPaid(false);
        assertTrue(pay(activity, key).isFinishing());
        // The order is split at &sign=": part 0 is the signed content, and part 1 is the
        // URL-encoded signature followed by "&sign_type="RSA".
        String[] parts = MobileSecurePayer.getLastOrder().split("&sign=\"");
        // Fields come in a fixed order, each value in double quotes.
        assertEquals("partner=\"2088\"&seller=\"seller@example.com\"&out_trade_no=\"order42\"&subject=\"gold\""
                + "&body=\"100 gold\"&total_fee=\"0.01\"&notify_url=\"http://pay.example/notify\"", parts[0]);
        assertTrue(parts[1].endsWith("\"&sign_type=\"RSA\""));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(parts[0].getBytes("UTF-8"));
        // The text of part 1 up to its first quote is URL-decoded, Base64-decoded and verified as
        // SHA1withRSA over the UTF-8 bytes of part 0.
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(parts[1].split("\"")[0], "UTF-8"), Base64.DEFAULT)));

        MobileSecurePayer.setPaid(true);
        try {
            pay(activity, key);
        } finally {
            // Reset in finally so the third pay starts unpaid.
            MobileSecurePayer.setPaid(false);
        }
        String before = MobileSecurePayer.getLastOrder();
        assertTrue(pay(activity, "not a key").isFinishing());
        // A key that cannot be read finishes the activity without sending an order: the last order
        // is the very same object as before.
        assertSame(before, MobileSecurePayer.getLastOrder());
        // One log line per pay, in order: 6001 for the unpaid pay, 9000 for the paid pay, 4000 for
        // the bad key.
        assertEquals("AndroidNotifyZhifuBaoResult[6001]", ShadowLog.getLogsForTag("VM").get(0).msg);
        assertEquals("AndroidNotifyZhifuBaoResult[9000]", ShadowLog.getLogsForTag("VM").get(1).msg);
        assertEquals("AndroidNotifyZhifuBaoResult[4000]", ShadowLog.getLogsForTag("VM").get(2).msg);
    }

    @Test
    public void alipayServiceInstallIsOfferedWhenMissing() {
        PipActivity activity = Apps.start();
        activity.ShowZhifubaoInstall();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Without the Alipay package installed, the positive button opens the store page for
        // com.alipay.android.app.
        assertEquals("market://details?id=com.alipay.android.app", store.getDataString());

        dialog.dismiss();
        PackageInfo service = new PackageInfo();
        service.packageName = "com.alipay.android.app";
        shadowOf(activity.getPackageManager()).installPackage(service);
        assertTrue(new MobileSecurePayHelper().detectMobile_sp(activity));
        // Once the package is installed, detection returns true and creates no new dialog, so the
        // latest dialog is still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
