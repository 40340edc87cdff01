/*
 * Checks through PackageManager whether the Alipay service package is installed; when it isn't,
 * shows a dialog that can open its Play Store page.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Tells whether Alipay's secure-pay service app is installed, and offers to install it when not.
 */
public class MobileSecurePayHelper {
    static final String SERVICE_PACKAGE = "com.alipay.android.app";

    public boolean detectMobile_sp(final Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(activity)
                    .setTitle("安装提示")
                    .setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。")
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + SERVICE_PACKAGE)));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            return false;
        }
    }
}
