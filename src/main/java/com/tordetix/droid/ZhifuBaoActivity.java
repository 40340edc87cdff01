/*
 * Has no layout of its own: onCreate builds the order from the intent's extras, signs it, calls
 * the secure payer, reports the status to PipActivity.vm and finishes. All of this runs in
 * onCreate, so the payer's pay call holds up the activity until it returns.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.alipay.android.app.MobileSecurePayer;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays one item with Alipay: builds the order from the extras, signs it with the RSA private key,
 * hands it to the secure payer and reports the payer's result status to PipActivity.vm.
 */
public class ZhifuBaoActivity extends Activity {
    /** Status reported when the order could not be signed. */
    public static final int STATUS_FAILED = 4000;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle b = getIntent().getExtras();
        // Fields go in a fixed order with each value in double quotes, e.g.
        // partner="P"&seller="S"&out_trade_no="7"…; the extras are inserted unescaped. The
        // signature covers exactly this text, so any change to it changes the signature.
        String order = "partner=\"" + b.getString("KEY_PARTNER") + "\"&seller=\"" + b.getString("KEY_SELLER")
                + "\"&out_trade_no=\"" + b.getString("KEY_ID") + "\"&subject=\"" + b.getString("KEY_SUBJECT")
                + "\"&body=\"" + b.getString("KEY_BODY") + "\"&total_fee=\"" + b.getString("KEY_FEE")
                + "\"&notify_url=\"" + b.getString("KEY_URL") + "\"";
        int status;
        try {
            // KEY_KEY must be a base64 PKCS#8 RSA private key.
            String sign = sign(order, b.getString("KEY_KEY"));
            // The signature is URL-encoded because base64 text can contain '+', '/' and '='; pay's
            // return value becomes the reported status.
            status = new MobileSecurePayer().pay(order + "&sign=\"" + URLEncoder.encode(sign, "UTF-8")
                    + "\"&sign_type=\"RSA\"", this);
        } catch (Exception e) {
            Log.d("ZhifuBaoActivity", "unable to sign the order: " + e);
            // Any failure in signing or paying reports 4000.
            status = STATUS_FAILED;
        }
        if (PipActivity.vm != null) {
            // The callback is skipped when there is no vm, and is made while holding vm's lock so
            // it does not overlap other code synchronized on it.
            synchronized (PipActivity.vm) {
                PipActivity.vm.callback("AndroidNotifyZhifuBaoResult", new int[]{status});
            }
        }
        // Finishes on every path, after reporting.
        finish();
    }

    private static String sign(String content, String privateKey) throws Exception {
        // Signs the UTF-8 bytes with SHA1withRSA; NO_WRAP returns the signature as one line of
        // base64 with no line breaks.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
