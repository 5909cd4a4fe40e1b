package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.content.ContentResolver;
import android.provider.CallLog;

/**
 * Removes a number's entries from the phone's call log.
 */
public class CallLogUtility {

	public void DeleteNumFromCallLog(ContentResolver resolver, String strNum) {
		resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", new String[] { strNum });
	}
}
