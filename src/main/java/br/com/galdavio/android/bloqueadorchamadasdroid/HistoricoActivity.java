/*
 * Shows the history of blocked calls as two lists read from Util storage: timestamps under
 * "datahora_historico" and numbers under "numeros_historico". HistoricoListAdapter pairs them by
 * index, and BlockCallReceiver appends one entry to each per blocked call. The clear button
 * deletes both keys and reloads the list. On API levels above Froyo a banner ad is placed at the
 * top of the layout, and the lifecycle methods pass pause, resume and destroy on to it. Both the
 * action bar's up button and the back key simply finish the activity.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class HistoricoActivity extends SherlockActivity implements
		OnClickListener, OnItemClickListener {
	private Button btnLimpar;
	private List<String> itensDataHora;
	private List<String> itensNumeros;
	private HistoricoListAdapter adapterHistorico;
	private ListView listView;
	private AdView adView;
	private View v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historico);
		setTitle(getResources().getString(R.string.historico));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		carrega();

		// Propagandas
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			propaganda();
		}
	}

	/**
	 * Loads both history lists and wires the list view and the clear button. The adapter takes its
	 * row count from the numbers list and reads the timestamp at the same position, so the two
	 * stored lists must stay the same length.
	 */
	private void carrega() {
		listView = (ListView) findViewById(R.id.listHistorico);
		listView.setTextFilterEnabled(true);
		listView.setFastScrollEnabled(true);
		itensDataHora = Util.loadArray("datahora_historico", this);
		itensNumeros = Util.loadArray("numeros_historico", this);
		adapterHistorico = new HistoricoListAdapter(this, itensDataHora, itensNumeros);
		listView.setAdapter(adapterHistorico);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		btnLimpar = (Button) findViewById(R.id.historico_BtnLimpar);
		btnLimpar.setVisibility(Button.VISIBLE);
		btnLimpar.setOnClickListener(this);
	}

	private void propaganda() {

		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// Add the AdView to the view hierarchy, scaled to the screen width.
		LinearLayout layout = (LinearLayout) findViewById(R.id.historico_linearLayout);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner keeps a 300:50 shape scaled to the screen width, so a 720 px wide display
		// gives ratio 2.4 and height 120. Index 0 in addView puts it above the layout's other
		// children.
		double ratio = width / 300.0;
		int height = (int) (50 * ratio);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		adView.setLayoutParams(params);
		layout.addView(adView, 0);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// adView stays null when propaganda() was skipped on Froyo or older, so each lifecycle
		// hook checks for it first.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item is handled here. Other items return false so the default menu
		// handling still runs.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Deletes both keys and then reads them back, so the list shows what storage holds after
		// the delete rather than the old in-memory lists. A new adapter is built on the reloaded
		// lists.
		if (v.getId() == R.id.historico_BtnLimpar) {
			Util.apagarArray("numeros_historico", this);
			Util.apagarArray("datahora_historico", this);
			itensDataHora = Util.loadArray("datahora_historico", this);
			itensNumeros = Util.loadArray("numeros_historico", this);
			adapterHistorico = new HistoricoListAdapter(this, itensDataHora, itensNumeros);
			listView.setAdapter(adapterHistorico);
			adapterHistorico.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
