/*
 * Finishes right after creation, so the screen behind it returns with no visible step.
 */
package com.rentedor.pi.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调打开的页面。这一版本不向微信发起请求，因此直接回到应用。
 */
public class EntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
