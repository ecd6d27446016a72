// Stand-in for the ZXing demo's CaptureActivity (com.zxing.activity), not a published library: no camera scanning here.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Cancels at once, unless the starting intent hands it a code in the "result" extra, which it returns as scanned. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("result");
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
        }
        finish();
    }
}
