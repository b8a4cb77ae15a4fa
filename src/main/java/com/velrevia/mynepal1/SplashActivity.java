/*
 * Opens MainScreen at once and finishes itself, so this screen does not stay on the back stack.
 */
package com.velrevia.mynepal1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent(this, MainScreen.class);
        startActivity(intent);
        finish();
    }
}
