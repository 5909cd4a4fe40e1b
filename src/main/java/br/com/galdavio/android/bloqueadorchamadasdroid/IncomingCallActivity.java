package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window over the call screen that ignores touches so they fall through to the windows behind it.
 */
public class IncomingCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Let touches pass through the window
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// Let touches outside the window reach the windows behind it
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set main screen
		setContentView(R.layout.principal);
	}

}
