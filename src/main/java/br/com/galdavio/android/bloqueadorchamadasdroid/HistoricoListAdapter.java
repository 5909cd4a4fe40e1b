/*
 * Adapts two parallel string lists, timestamps and numbers, into list rows that read "timestamp ->
 * number". The count and the items come from the numbers list, and each item's id is its position.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoricoListAdapter extends BaseAdapter {
	private List<String> itensDataHora;
	private List<String> itensNumeros;
	private Context context;

	public HistoricoListAdapter(Context ctx, List<String> itensDH, List<String> itensNum) {
		context = ctx;
		itensDataHora = itensDH;
		itensNumeros = itensNum;
	}

	/**
	 * The count follows only the numbers list. getView reads the timestamp at the same index, so
	 * the timestamp list must be at least as long.
	 */
	public int getCount() {
		return itensNumeros.size();
	}

	public Object getItem(int location) {
		return itensNumeros.get(location);
	}

	public long getItemId(int location) {
		return location;
	}

	public View getView(int location, View v, ViewGroup list) {
		String dataHora = itensDataHora.get(location);
		String numero = itensNumeros.get(location);
		// A recycled row view is reused when one is passed in. A new one is inflated only when it
		// is null.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_list_historico, null);
		}
		TextView txtDescricao = (TextView) v.findViewById(R.id.row_txtDescricao);
		txtDescricao.setText(dataHora + " -> " + numero);

		return v;
	}

	public List<String> getItens() {
		return itensNumeros;
	}
}
