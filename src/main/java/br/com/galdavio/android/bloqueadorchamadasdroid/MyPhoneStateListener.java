/*
 * A call-state listener shared through a singleton, which BlockCallReceiver registers when it
 * blocks a call. When the call state returns to idle, it unmutes the ring stream, waits 3.5
 * seconds, then reads the newest call-log row. If that row matches the saved block list, it
 * deletes that number from the call log, using the same matching rule as the receiver. Ringing and
 * off-hook states are only logged, and off-hook sets a flag. getMisscallCount separately counts
 * missed calls in the call log.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class MyPhoneStateListener extends PhoneStateListener {
	private static final String LOG_TAG = "PhoneStateListener";
	/**
	 * Shared instance returned by getInstance. It keeps the context from the first call.
	 */
	private static MyPhoneStateListener instance = null;
	private Context context;
	private boolean isPhoneCalling = false;
	private String calldate = "";
	private String lastCalldate = "";

	public MyPhoneStateListener(Context ctx) {
		context = ctx;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		if (TelephonyManager.CALL_STATE_RINGING == state) {
			Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
		}

		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			Log.i(LOG_TAG, "OFFHOOK");
			isPhoneCalling = true;
		}

		if (state == TelephonyManager.CALL_STATE_IDLE) {
			Log.i(LOG_TAG, "IDLE number");
			// The call has ended: undo the ring mute that BlockCallReceiver set
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
					.setStreamMute(AudioManager.STREAM_RING, false);
			// Wait for the call log to be written before removing blocked entries
			Handler handler = new Handler();
			// Deletion is deferred by 3500 ms, giving the ended call time to appear in the call
			// log before it is queried.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("calldate", calldate);
					Log.i("lastCalldate", lastCalldate);
					Log.i("CallLogDetailsActivity", "Getting Log activity...");

					String[] projection = new String[] {
							CallLog.Calls.NUMBER, CallLog.Calls.DURATION,
							CallLog.Calls.TYPE, CallLog.Calls.DATE,
							CallLog.Calls.CACHED_NAME,
							CallLog.Calls.CACHED_NUMBER_LABEL, };

					Cursor cur = context.getContentResolver()
							.query(CallLog.Calls.CONTENT_URI,
									projection, // Which columns to return
									null, // Which rows to return (all rows)
									null, // Selection arguments (none)
									// Put the results in descending order by date
									"date desc");

					// Only the first row of the date-descending query is examined, which is the
					// most recent call. An empty log skips the work.
					if (cur.moveToFirst()) {

						String lastCallnumber = cur.getString(0);
						String lastCallduration = cur.getString(1);
						String lastCalltype = cur.getString(2);
						lastCalldate = cur.getString(3);
						String lastCallname = cur.getString(4);
						String lastCallnumberlabel = cur.getString(5);
						List<String> itensNumeros = Util.loadArray("numeros_bloqueados", context);
						for (int i = 0; i < itensNumeros.size(); i++) {
							String numero = itensNumeros.get(i);
							// Entries of up to 7 characters must equal the logged number, ignoring
							// case. Longer entries need only appear inside it, so the entry
							// "11987654321" matches "+5511987654321". The loop does not stop at a
							// match, so every matching entry triggers its own deletion of the same
							// number.
							if (numero.length() <= 7) {
								if (lastCallnumber.equalsIgnoreCase(numero)) {
									CallLogUtility utility = new CallLogUtility();
									utility.DeleteNumFromCallLog(
											context.getContentResolver(), lastCallnumber);
								}
							} else {
								if (lastCallnumber.contains(numero)) {
									CallLogUtility utility = new CallLogUtility();
									utility.DeleteNumFromCallLog(
											context.getContentResolver(), lastCallnumber);
								}
							}
						}

						calldate = lastCalldate;
						Log.d(LOG_TAG, "lastCallnumber " + lastCallnumber
								+ " - " + lastCallduration + "s - "
								+ lastCalltype + " - " + lastCalldate + " - "
								+ lastCallname + " - " + lastCallnumberlabel);
						isPhoneCalling = false;
					}
					cur.close();
				}
			}, 3500);
		}
	}

	/**
	 * Counts call-log rows whose type equals MISSED_TYPE. It returns 0 when moveToFirst finds no
	 * rows.
	 */
	public int getMisscallCount() {
		int retorno = 0;
		String[] projection = new String[] { CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.TYPE };
		final String where = CallLog.Calls.TYPE + "="
				+ CallLog.Calls.MISSED_TYPE;
		final Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, where, null, null);

		if (c.moveToFirst()) {
			Log.d("CALL", "" + c.getCount());
			retorno = c.getCount();
		}
		c.close();
		return retorno;
	}

	/**
	 * Creates the instance lazily on the first call. Later calls return it unchanged and ignore
	 * their context argument.
	 */
	public static MyPhoneStateListener getInstance(Context ctx) {
		if (instance == null) {
			instance = new MyPhoneStateListener(ctx);
		}
		return instance;
	}
}
