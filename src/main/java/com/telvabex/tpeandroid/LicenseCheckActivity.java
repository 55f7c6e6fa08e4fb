package com.telvabex.tpeandroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Told that the licence could not be confirmed: "check again" returns RESULT_OK, "close" (or back)
 * RESULT_CANCELED.
 */
public class LicenseCheckActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_check);
        setResult(RESULT_CANCELED);
        findViewById(R.id.btnLicenseRetry).setOnClickListener(this);
        findViewById(R.id.btnLicenseQuit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(R.id.btnLicenseRetry == v.getId() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
