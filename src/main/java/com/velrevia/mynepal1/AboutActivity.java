/*
 * Shows the static about screen by inflating the about layout when the activity is created.
 */
package com.velrevia.mynepal1;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
    }

}
