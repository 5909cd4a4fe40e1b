package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles PHONE_STATE broadcasts: while ringing, checks the incoming number against the saved
 * block list and, on the first match, blocks the call and records it in the history.
 */
public class BlockCallReceiver extends BroadcastReceiver {

	Context context;
	private Intent intent;
	private String number;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle myBundle = intent.getExtras();
		this.context = context;
		this.intent = intent;
		if (myBundle != null) {
			try {
				if (intent.getAction()
						.equals("android.intent.action.PHONE_STATE")) {
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

					// A missing state extra makes this throw; the catch below swallows it, so the
					// broadcast is simply ignored.
					if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						String incomingNumber = intent
								.getStringExtra("incoming_number");
						List<String> itensNumeros = Util.loadArray("numeros_bloqueados",
								context);
						// The first matching entry blocks the call and records it once.
						for (int i = 0; i < itensNumeros.size(); i++) {
							String numero = itensNumeros.get(i);
							// Short numbers must match exactly, longer ones may be part of the incoming number
							if (numero.length() <= 7) {
								if (incomingNumber
										.equalsIgnoreCase(numero)) {
									bloqueia(incomingNumber);
									salvaHistorico(incomingNumber);
									break;
								}
							} else {
								if (incomingNumber.contains(numero)) {
									bloqueia(incomingNumber);
									salvaHistorico(incomingNumber);
									break;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Registers the shared call-state listener so the call log is cleaned once the call ends, then
	 * mutes the ring stream until the call ends and sends a long headset-hook press and its
	 * release, the gesture that rejects a ringing call.
	 */
	private void bloqueia(String incomingNumber) {

		MyPhoneStateListener phoneListener = MyPhoneStateListener
				.getInstance(this.context);
		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getInstance keeps the first context it was given, so every later registration reuses
		// that listener.
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		AudioManager audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_RING, true);

		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.changeFlags(new KeyEvent(0, 0,
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1, 0), KeyEvent.FLAG_LONG_PRESS));
		this.context.sendOrderedBroadcast(buttonDown,
				"android.permission.CALL_PRIVILEGED");
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
				KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		this.context.sendOrderedBroadcast(buttonUp,
				"android.permission.CALL_PRIVILEGED");
		// MyPhoneStateListener unmutes the ring stream when the call ends.

	}

	@SuppressLint("SimpleDateFormat")
	private void salvaHistorico(String numero) {
		List<String> datahora = Util.loadArray("datahora_historico", this.context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		datahora.add(currentDateandTime);
		Util.saveArray(datahora, "datahora_historico", this.context);

		List<String> numeros = Util.loadArray("numeros_historico", this.context);
		numeros.add(numero);
		Util.saveArray(numeros, "numeros_historico", this.context);

	}

	/**
	 * Neither runnable is posted anywhere in this class.
	 */
	private final Runnable mDeleteFromCallLogTask = new Runnable() {
		public void run() {

			CallLogUtility utility = new CallLogUtility();
			utility.DeleteNumFromCallLog(
					BlockCallReceiver.this.context.getContentResolver(),
					BlockCallReceiver.this.number);
		}
	};

	private final Runnable mShowIncomingCallTask = new Runnable() {
		public void run() {
			Intent i = new Intent(BlockCallReceiver.this.context,
					IncomingCallActivity.class);
			i.putExtras(BlockCallReceiver.this.intent);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BlockCallReceiver.this.context.startActivity(i);
		}
	};
}
