/*
 * Checks the blocked-call history screen. Two ringing broadcasts, 021999988881 (which contains
 * 99998888) and then 5551234, are expected as "timestamp -> number" rows in arrival order. The
 * clear button must empty both the list and storage, which a freshly built screen confirms, and
 * back must finish the screen.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoricoActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void listsBlockedCallsInOrderAndClearsThem() {
		Util.saveArray(asList("5551234", "99998888"), "numeros_bloqueados", app);
		for (String numero : asList("021999988881", "5551234")) {
			// Only the broadcast extras carry the number; no call state is set on the telephony
			// shadow here.
			app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
					.putExtra("incoming_number", numero));
			shadowOf(Looper.getMainLooper()).idle();
		}
		HistoricoActivity tela = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
		ListView lista = (ListView) tela.findViewById(R.id.listHistorico);

		assertEquals(2, lista.getAdapter().getCount());
		assertTrue(linha(lista, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d -> 021999988881"));
		assertTrue(linha(lista, 1).endsWith(" -> 5551234"));
		tela.findViewById(R.id.historico_BtnLimpar).performClick();
		assertEquals(0, lista.getAdapter().getCount());
		tela.onBackPressed();
		assertTrue(tela.isFinishing());
		tela = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
		assertEquals(0, ((ListView) tela.findViewById(R.id.listHistorico)).getAdapter().getCount());
	}

	private static String linha(ListView lista, int posicao) {
		// The row is built straight from the adapter with no recycled view, so its text can be
		// read without the list being laid out.
		return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.row_txtDescricao)).getText().toString();
	}
}
