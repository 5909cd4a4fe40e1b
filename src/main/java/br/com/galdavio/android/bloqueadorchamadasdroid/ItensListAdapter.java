/*
 * Feeds a ListView from the caller's List<String>, one row_list_historico row per element with the
 * text in row_txtDescricao. The list is stored by reference, not copied, so the caller's later
 * edits show the next time the view asks. Each item's id is its position.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over the blocked numbers: one row a number, on the list it was given.
 */
public class ItensListAdapter extends BaseAdapter {
	private List<String> itens;
	private Context context;

	public ItensListAdapter(Context ctx, List<String> itens) {
		context = ctx;
		this.itens = itens;
	}

	public int getCount() {
		return itens.size();
	}

	public Object getItem(int location) {
		return itens.get(location);
	}

	public long getItemId(int location) {
		return location;
	}

	public View getView(int location, View v, ViewGroup list) {
		// Inflates a row only when no recycled view is offered. With a null root, the layout
		// params declared on the row's root are not applied.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_list_historico, null);
		}
		TextView txtDescricao = (TextView) v.findViewById(R.id.row_txtDescricao);
		txtDescricao.setText(itens.get(location));

		return v;
	}
}
