/*
 * Drives PrincipalActivity's options menu. menu() builds the platform's MenuBuilder by reflection
 * and lets the activity fill it, and chosen items are then passed to onMenuItemSelected. The tests
 * cover language switching, which restarts the screen with a flag icon, market links with a web
 * fallback, opening history, finishing on home, and an incoming-call window that lets touches pass
 * through.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void languageOpensTheMainScreenAnewInTheChosenLanguage() throws Exception {
		PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

		// Position 3 is expected to restart the screen with the title Anrufblocker and the
		// alemanha flag on item 0.
		tela = escolheIdioma(tela, 3);
		assertEquals("Anrufblocker", tela.getTitle());
		assertEquals(R.drawable.alemanha, shadowOf(menu(tela).getItem(0).getIcon()).getCreatedFromResId());
		// Position 0 restores the Portuguese title and the brasil flag.
		tela = escolheIdioma(tela, 0);
		assertEquals("Bloqueador de Chamadas", tela.getTitle());
		assertEquals(R.drawable.brasil, shadowOf(menu(tela).getItem(0).getIcon()).getCreatedFromResId());
	}

	@Test
	public void rateAndExemploOpenTheMarketOrElseTheWebPage() throws Exception {
		PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		Menu menu = menu(tela);
		// Item 2 holds a submenu: 0 opens history, 1 the app's store page and 2 the developer's
		// page.
		Menu subMenu = menu.getItem(2).getSubMenu();

		// Activity checking is off at this point, so startActivity records the market intent even
		// though nothing handles market:.
		assertEquals("market://details?id=br.com.galdavio.android.bloqueadorchamadasdroid", abre(tela, menu.getItem(1)));
		assertEquals("market://developer?id=Exemplo+Apps", abre(tela, subMenu.getItem(2)));
		// From here an intent with no handler throws, so the market links are expected to fall
		// back to their https pages. The navegador activity with an https VIEW filter lets that
		// fallback resolve.
		shadowOf(app).checkActivities(true);
		ComponentName navegador = new ComponentName("navegador", "navegador.Navegador");
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(navegador);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(navegador, filtro);
		assertEquals("https://play.google.com/store/apps/details?id=br.com.galdavio.android.bloqueadorchamadasdroid",
				abre(tela, subMenu.getItem(1)));
		assertEquals("https://play.google.com/store/apps/developer?id=Exemplo+Apps", abre(tela, subMenu.getItem(2)));
	}

	@Test
	public void historyOpensTheHistoryScreenAndUpFinishes() throws Exception {
		PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		Menu menu = menu(tela);

		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(2).getSubMenu().getItem(0));
		assertEquals(HistoricoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		// Adding an item only creates one with the id android.R.id.home. Selecting it should
		// finish the screen.
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.add(0, android.R.id.home, 0, "up"));
		assertTrue(tela.isFinishing());
	}

	@Test
	public void overlayScreenLetsTouchesThrough() {
		IncomingCallActivity tela = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();

		int flags = tela.getWindow().getAttributes().flags;
		// Masks out the other flags, so only the two touch pass-through bits are compared.
		assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL));
	}

	/**
	 * Opens the language dialog from item 0, checks that the row at posicao has a left icon, and
	 * clicks it. It expects the current screen to finish, then builds the screen it started, so
	 * the caller works on the restarted activity.
	 */
	private static PrincipalActivity escolheIdioma(PrincipalActivity tela, int posicao) throws Exception {
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(tela).getItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView linha = (TextView) dialog.getListView().getAdapter().getView(posicao, null, dialog.getListView());
		assertNotNull(linha.getCompoundDrawables()[0]);
		shadowOf(dialog).clickOnItem(posicao);
		assertTrue(tela.isFinishing());
		return Robolectric.buildActivity(PrincipalActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
	}

	private static String abre(PrincipalActivity tela, MenuItem item) {
		tela.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return shadowOf(tela).getNextStartedActivity().getDataString();
	}

	private static Menu menu(PrincipalActivity tela) throws Exception {
		// MenuBuilder is a hidden platform class, so it is reached by reflection.
		// onCreatePanelMenu then lets the activity fill it.
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(Context.class).newInstance(tela);
		tela.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}
}
