/*
 * Base activity whose onUIUBackPressed(View) simply finishes it; its View parameter fits an
 * onClick handler named in a layout.
 */
package com.valtazo.activities;

import android.app.Activity;
import android.view.View;

public class AppBaseFragmentActivity extends Activity {

	public void onUIUBackPressed(View view) {
		finish();

	}
}
