/*
 * Manages the block list stored under "numeros_bloqueados". It loads the list into an
 * ItensListAdapter, adds numbers through a custom dialog, and removes one after the user confirms
 * in a second dialog on tap. Each change is saved right away with Util.saveArray, because
 * BlockCallReceiver and MyPhoneStateListener reload that key on every call they check. The
 * in-memory list itens is the single working copy that both dialogs change before saving it.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

@SuppressLint("NewApi")
public class NumerosFragment extends SherlockFragment implements
		OnClickListener, OnItemClickListener {
	private Button btnAdicionar;
	private List<String> itens;
	private ItensListAdapter adapterItens;
	private Context context;
	private ListView listView;
	private View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the view, loads the saved list and attaches the listeners. The context field is set
	 * here and later used by onItemClick to build its dialog, so item taps depend on this having
	 * run.
	 */
	private View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		v = inflater.inflate(R.layout.tab_numeros, container, false);

		listView = (ListView) v.findViewById(R.id.listNumeros);
		listView.setTextFilterEnabled(true);
		listView.setFastScrollEnabled(true);
		itens = Util.loadArray("numeros_bloqueados", getActivity());
		adapterItens = new ItensListAdapter(getActivity(), itens);
		listView.setAdapter(adapterItens);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);

		btnAdicionar = (Button) v.findViewById(R.id.tabNumeros_BtnAdicionar);
		btnAdicionar.setVisibility(Button.VISIBLE);
		btnAdicionar.setOnClickListener(this);

		context = getActivity();

		return v;
	}

	/**
	 * The list is registered for a context menu, but this override only delegates to the
	 * superclass and adds no items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tabNumeros_BtnAdicionar) {
			this.adicionarNumero();
		}
	}

	/**
	 * Opens the add dialog. The entered text is appended to itens and the whole list is saved. Its
	 * length decides how calls match it: 7 characters or fewer means an exact match, longer means
	 * a substring match.
	 */
	private void adicionarNumero() {

		final Context context = this.getActivity();
		// define o objeto do Dialog
		final Dialog dialog = new Dialog(this.getActivity());
		dialog.getWindow();
		// remove o título
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// indica o xml que é o texto customizado
		dialog.setContentView(R.layout.dialog_adicionar);
		Button ok = (Button) dialog.findViewById(R.id.dialog_adicionar_btnOk);
		Button cancelar = (Button) dialog
				.findViewById(R.id.dialog_adicionar_btnCancel);
		ImageButton fechar = (ImageButton) dialog
				.findViewById(R.id.dialog_adicionar_btnFechar);
		TextView textView = (TextView) dialog
				.findViewById(R.id.dialog_adicionar_txtTitle);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.dialog_adicionar_edtNome);
		textView.setText(getResources().getString(R.string.informe_numero));
		ok.setText(getResources().getString(R.string.confirmar));
		cancelar.setText(getResources().getString(R.string.cancelar));
		editText.setEms(14);
		// Requests a numeric keyboard, and setEms makes the field about 14 characters wide.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.requestFocus();

		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty entry leaves the dialog open, shakes the field and shows a toast.
				// Non-empty text is appended without checking for duplicates, so the same number
				// can be stored twice.
				if (!editText.getText().toString().equalsIgnoreCase("")) {
					itens.add(editText.getText().toString());
					// A fresh adapter is built over the same itens list before saving, so the new
					// row shows immediately.
					adapterItens = new ItensListAdapter(context, itens);
					listView.setAdapter(adapterItens);
					adapterItens.notifyDataSetChanged();
					Util.saveArray(itens, "numeros_bloqueados", context);
					dialog.cancel();
				} else {
					Animation shake = AnimationUtils.loadAnimation(
							getActivity(), R.anim.shake);
					editText.startAnimation(shake);
					editText.requestFocus(View.FOCUS_RIGHT);
					Toast.makeText(
							context,
							getResources().getString(
									R.string.favor_informe_numero),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		fechar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// mostra o dialog na tela
		dialog.show();
	}

	/**
	 * Asks whether to delete the tapped number. The position is captured when the dialog opens,
	 * and the confirm button later removes that index.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String item = this.itens.get(position);
		final int indice = position;
		final Dialog dialog = new Dialog(this.context);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom);
		Button ok = (Button) dialog.findViewById(R.id.dialog_custom_btnOk);
		Button cancelar = (Button) dialog
				.findViewById(R.id.dialog_custom_btnCancel);
		ImageButton fechar = (ImageButton) dialog
				.findViewById(R.id.dialog_custom_btnFechar);
		TextView textView = (TextView) dialog
				.findViewById(R.id.dialog_custom_txtTitle);
		textView.setText(getResources().getString(R.string.deseja_excluir)
				+ " "
				+ getResources().getString(R.string.numero)
				+ " "
				+ item
				+ " ?");
		ok.setText(getResources().getString(R.string.sim));
		cancelar.setText(getResources().getString(R.string.nao));

		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Removes by the captured index, refreshes the list and saves the shortened list
				// so the next incoming call no longer matches it.
				itens.remove(indice);
				adapterItens.notifyDataSetChanged();
				Util.saveArray(itens, "numeros_bloqueados", context);
				dialog.cancel();
			}
		});
		cancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		fechar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
