package com.tordetix.droid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the Form that PipActivity.showFormActivity left in PipActivity.form.
 */
public class FormActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // PipActivity.form must be set before this activity starts.
        setContentView(PipActivity.form.getView());
    }
}
