/*
 * Runs the app's launcher screen inside the JVM and prints its title, the add button's label and
 * every row of the blocked-number list. CallLogProvider is registered under CallLog.AUTHORITY
 * before the activity is built, so any call-log access during startup resolves to it.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.Button;
import android.widget.ListView;

import com.android.providers.contacts.CallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start example: Robolectric is the host. It registers the call-log stand-in, starts the launcher
 * activity that the manifest names and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Exemplo {

	@Test
	public void inicia() throws Exception {
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
		// then the next line throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives create, start, resume and visible, so the views read below exist and are
		// filled.
		Activity tela = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

		System.out.println("Title: " + tela.getTitle());
		System.out.println("Button: " + ((Button) tela.findViewById(R.id.tabNumeros_BtnAdicionar)).getText());
		ListView lista = (ListView) tela.findViewById(R.id.listNumeros);
		System.out.println("Blocked numbers: " + lista.getAdapter().getCount());
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			System.out.println("  " + lista.getAdapter().getItem(i));
		}
	}
}
