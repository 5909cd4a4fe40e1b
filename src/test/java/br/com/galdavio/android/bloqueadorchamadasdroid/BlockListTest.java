/*
 * Exercises the blocked-number list through its UI: adding through the add dialog, removing by
 * clicking a row and confirming, and checking what is stored under numeros_bloqueados. The same
 * helpers run on PrincipalActivity and on a NumerosFragment hosted in a bare
 * SherlockFragmentActivity, since both are searched by the same ids under android.R.id.content.
 * Dialogs are found with ShadowDialog.getLatestDialog, so each step relies on the click just
 * before it having opened one.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherFromTheManifestShowsTheStoredListBelowTheBanner() throws Exception {
		// Seeded before the activity is built, so the list must come from storage.
		Util.saveArray(asList("5551234", "99998888"), "numeros_bloqueados", app);
		// Taking the class from the manifest's launcher entry also checks that the launcher is the
		// screen holding listNumeros.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity tela = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

		assertEquals(asList("5551234", "99998888"), itens(tela.findViewById(R.id.listNumeros)));
		// The banner is expected as the layout's first child, stretched to full width.
		View banner = ((LinearLayout) tela.findViewById(R.id.tabNumeros_linearLayout)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.getLayoutParams().width);
	}

	@Test
	public void mainScreenAddsAndRemovesNumbersAndKeepsThem() {
		PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		adicionaRemove(tela.findViewById(android.R.id.content));

		// A new activity reads storage again, so the single remaining entry proves that the
		// removal was saved and not only shown.
		tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		assertEquals(asList("99998888"), itens(tela.findViewById(R.id.listNumeros)));
	}

	@Test
	public void numbersTabAddsAndRemovesNumbersAndKeepsThem() {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// The transaction is run at once so the fragment's views exist before the clicks.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NumerosFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		adicionaRemove(host.findViewById(android.R.id.content));

		assertEquals(asList("99998888"), Util.loadArray("numeros_bloqueados", app));
	}

	@Test
	public void emptyNumberIsRefusedAndCancelChangesNothing() {
		PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		// An empty number should keep the dialog open, animate the text field and show the
		// favor_informe_numero toast.
		Dialog dialog = adiciona(tela.findViewById(android.R.id.content), "");

		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.dialog_adicionar_edtNome).getAnimation());
		assertEquals(tela.getString(R.string.favor_informe_numero), ShadowToast.getTextOfLatestToast());
		// Cancel closes the dialog. The empty number was never added, so 5551234 becomes the only
		// entry.
		dialog.findViewById(R.id.dialog_adicionar_btnCancel).performClick();
		assertFalse(dialog.isShowing());
		adiciona(tela.findViewById(android.R.id.content), "5551234");
		// Clicking the row opens the removal dialog. Closing it with Fechar must keep the entry
		// stored.
		shadowOf((ListView) tela.findViewById(R.id.listNumeros)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btnFechar).performClick();
		assertEquals(asList("5551234"), Util.loadArray("numeros_bloqueados", app));
	}

	private static void adicionaRemove(View tela) {
		adiciona(tela, "5551234");
		adiciona(tela, "99998888");
		ListView lista = (ListView) tela.findViewById(R.id.listNumeros);
		assertEquals(asList("5551234", "99998888"), itens(lista));
		shadowOf(lista).performItemClick(0);
		Dialog confirma = ShadowDialog.getLatestDialog();
		// OK confirms removal of row 0 (5551234). The same list view then shows only 99998888.
		confirma.findViewById(R.id.dialog_custom_btnOk).performClick();
		assertFalse(confirma.isShowing());
		assertEquals(asList("99998888"), itens(lista));
	}

	/**
	 * Opens the add dialog, types the number and presses OK. It returns the dialog so callers can
	 * check whether it stayed open.
	 */
	private static Dialog adiciona(View tela, String numero) {
		tela.findViewById(R.id.tabNumeros_BtnAdicionar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_adicionar_edtNome)).setText(numero);
		dialog.findViewById(R.id.dialog_adicionar_btnOk).performClick();
		return dialog;
	}

	/**
	 * Expects String items, which ItensListAdapter returns.
	 */
	private static List<String> itens(View lista) {
		ListAdapter adapter = ((ListView) lista).getAdapter();
		List<String> itens = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			itens.add((String) adapter.getItem(i));
		}
		return itens;
	}
}
