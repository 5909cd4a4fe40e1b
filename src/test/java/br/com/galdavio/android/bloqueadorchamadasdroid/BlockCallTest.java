/*
 * Drives the blocking path end to end. Each test seeds the blocked numbers 5551234 and 99998888,
 * sends PHONE_STATE broadcasts and inserts call-log rows. It then checks what is recorded under
 * numeros_historico and datahora_historico, which media-button broadcasts go out, and which
 * call-log rows remain once the phone is idle.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.android.providers.contacts.CallLogProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockCallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow sets the call state and incoming number alongside each ringing broadcast.
	 */
	private final TelephonyManager telefone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

	@Before
	public void setUp() throws Exception {
		// Registered before any insert or query here, so every call-log access reaches a SQLite
		// table.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		// The matching rules rest on these two entries. 5551234 must equal the whole number, and
		// 99998888 may sit inside a longer one.
		Util.saveArray(asList("5551234", "99998888"), "numeros_bloqueados", app);
		// A new process: the shared listener is made anew with this test's context.
		Field instance = MyPhoneStateListener.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void blocksAListedCallRecordsItAndCleansTheCallLogWhenIdle() {
		// An earlier call from an unlisted number, which has to survive the clean-up.
		ligacao("5550000", 1000, CallLog.Calls.INCOMING_TYPE);
		// 5550000 is not listed, so its ring must leave no history; 5551234 is listed.
		toca(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		toca(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		// The blocked call's missed row is added only after the ring, and the idle clean-up must
		// delete it.
		ligacao("5551234", 2000, CallLog.Calls.MISSED_TYPE);

		assertEquals(asList("5551234"), Util.loadArray("numeros_historico", app));
		// The time is stored as text in year-month-day hour:minute:second form.
		assertTrue(Util.loadArray("datahora_historico", app).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		List<Intent> enviados = shadowOf(app).getBroadcastIntents();
		// Entries 0 and 1 are the two PHONE_STATE broadcasts sent by toca. Entries 2 and 3 are
		// what the app sends to end the blocked call: a long-pressed key down, then its key up.
		assertEquals(4, enviados.size());
		KeyEvent aperto = enviados.get(2).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		KeyEvent soltura = enviados.get(3).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(Intent.ACTION_MEDIA_BUTTON, enviados.get(3).getAction());
		assertTrue(aperto.getAction() == KeyEvent.ACTION_DOWN && aperto.isLongPress());
		assertEquals(KeyEvent.ACTION_UP, soltura.getAction());
		// Going idle starts the clean-up. The main looper is then advanced 3.5 s so that work
		// posted with a delay also runs.
		shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// Only the unlisted call remains, so the delete removed 5551234's row alone.
		assertEquals(asList("5550000"), numeros(chamadas()));
	}

	@Test
	public void shortEntriesMatchExactlyLongOnesAsPartOfTheNumber() {
		// 05551234 contains 5551234, yet it is expected not to be recorded, because the short
		// entry must match the whole number.
		toca(TelephonyManager.EXTRA_STATE_RINGING, "05551234");
		// OFFHOOK with a listed number records nothing, and toca sets no call state for it.
		toca(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		// 021999988881 contains 99998888 and is expected to be recorded.
		toca(TelephonyManager.EXTRA_STATE_RINGING, "021999988881");
		// This missed row does not belong to a blocked number, so it must survive the clean-up.
		ligacao("05551234", 2000, CallLog.Calls.MISSED_TYPE);

		assertEquals(asList("021999988881"), Util.loadArray("numeros_historico", app));
		shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(asList("05551234"), numeros(chamadas()));
	}

	@Test
	public void countsMissedCalls() {
		// The count is expected to cover MISSED_TYPE rows present when asked. Here the INCOMING
		// row is excluded and two missed rows give 2.
		MyPhoneStateListener listener = MyPhoneStateListener.getInstance(app);
		assertEquals(0, listener.getMisscallCount());
		ligacao("5550000", 1000, CallLog.Calls.INCOMING_TYPE);
		ligacao("5551234", 2000, CallLog.Calls.MISSED_TYPE);
		ligacao("5557777", 3000, CallLog.Calls.MISSED_TYPE);
		assertEquals(2, listener.getMisscallCount());
	}

	@Test
	public void callLogDialogListsNumbersNewestFirst() {
		// Inserted out of date order (1000, 3000, 2000), so the expected order 3000, 2000, 1000
		// proves a newest-first sort. The dialog is expected to list every call type.
		ligacao("5550000", 1000, CallLog.Calls.INCOMING_TYPE);
		ligacao("5557777", 3000, CallLog.Calls.MISSED_TYPE);
		ligacao("5551234", 2000, CallLog.Calls.OUTGOING_TYPE);
		Robolectric.buildActivity(PrincipalActivity.class).setup().get().getCallLog();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter lista = dialog.getListView().getAdapter();
		List<String> numeros = new ArrayList<String>();
		for (int i = 0; i < lista.getCount(); i++) {
			// Each dialog item is a cursor row, read by its column named number.
			Cursor cursor = (Cursor) lista.getItem(i);
			numeros.add(cursor.getString(cursor.getColumnIndex("number")));
		}
		assertEquals(asList("5557777", "5551234", "5550000"), numeros);
		// Row 1 is 5551234, and clicking it is expected to log that number under tag number.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("5551234", ShadowLog.getLogsForTag("number").get(0).msg);
	}

	/**
	 * Sets the shadow's call state only for RINGING, then broadcasts PHONE_STATE with the state
	 * and incoming_number extras. It drains the main looper so the receiver's work ends before the
	 * next step.
	 */
	private void toca(String estado, String numero) {
		if (estado.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_RINGING, numero);
		}
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, estado).putExtra("incoming_number", numero));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Goes through the content resolver so the row reaches the registered provider. The date is a
	 * plain number used for ordering.
	 */
	private void ligacao(String numero, long data, int tipo) {
		ContentValues valores = new ContentValues();
		valores.put(CallLog.Calls.NUMBER, numero);
		valores.put(CallLog.Calls.DATE, data);
		valores.put(CallLog.Calls.TYPE, tipo);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, valores);
	}

	private Cursor chamadas() {
		// Sorted by date ascending so the assertions compare an ordered list.
		return app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date");
	}

	/**
	 * Consumes and closes the cursor, so it cannot be read again.
	 */
	private static List<String> numeros(Cursor cursor) {
		List<String> numeros = new ArrayList<String>();
		while (cursor.moveToNext()) {
			numeros.add(cursor.getString(cursor.getColumnIndex("number")));
		}
		cursor.close();
		return numeros;
	}
}
