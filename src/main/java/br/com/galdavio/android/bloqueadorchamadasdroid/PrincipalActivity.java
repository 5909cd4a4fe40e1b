/*
 * Keeps and edits a list of phone numbers to block, stored through Util under the key
 * "numeros_bloqueados", and shows it in a ListView. The add button opens a numeric input dialog,
 * and tapping a row opens a delete prompt. Each confirmed change edits the shared in-memory list,
 * refreshes the adapter and saves the whole list again. When Google Play Services is available,
 * onCreate also loads a full-screen ad and a top banner, and the lifecycle methods pass pause,
 * resume and destroy on to the banner. Action bar items pick the language, which restarts the
 * activity, open the history screen or open the store.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;
import java.util.Locale;

public class PrincipalActivity extends SherlockFragmentActivity implements View.OnClickListener,  AdapterView.OnItemClickListener {
	
	/**
	 * Request code passed to the Play Services error dialog so its result can be told apart from
	 * other activity results.
	 */
	final int RQS_GooglePlayServices = 1;
	private static int PICK_CONTACT = 3;
	private ListView listView;
	private ItensListAdapter adapterItens;
	/**
	 * Loaded once in carrega and shared with every adapter, so adds and removes here are what the
	 * list shows and what gets saved.
	 */
	private List<String> itens ;
	private Button btnAdicionar;
	/**
	 * Assigned in onItemClick and used by the delete handler when it saves the list.
	 */
	Context context;
	private Locale myLocale;
	private InterstitialAd interstitial;
	/**
	 * Stays null when Play Services is missing or the SDK check fails, which is why the lifecycle
	 * methods test it before use.
	 */
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_numeros);
		setTitle(getResources().getString(R.string.app_name)); 
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The list and button must be wired before the ads run, because propaganda inserts the
		// banner into the layout set just above.
		carrega();
		// Play Services is only checked above API level 8. Below that no ad is created and adView
		// stays null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        if(status!=ConnectionResult.SUCCESS){
	            // Google Play Services is not available/enabled
	        	try{
	        		// The error dialog lets the user fix Play Services. Any exception is only
	        		// logged so that onCreate still completes.
	        		GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices).show();
	        	}
	        	catch(Exception ex){
					Log.e("GooglePlayServiceUtil: ", ""+ex);
				}
	        	
	        }
	        else
	        {
	            // Google Play Services are available
	        	try{
	        		// The full-screen ad is requested first. If it throws, the banner is skipped
	        		// too, because both calls share one try block.
	        		propagandaTelaCheia();
	        		propaganda();
	        	}
	        	catch(Exception ex){
					Log.e("GooglePlayServiceUtil: ", ""+ex);
				}
	        }
			
		}
    }
	
	/**
	 * Queries the call log for number rows, newest first, and lists them in a dialog built
	 * straight from the cursor. Picking an entry logs its number and closes the cursor, and
	 * cancelling closes it as well.
	 */
	public void getCallLog() {
		
		// get the callLog database stored in CallLog.Calls
		String[] callLogFields = {"_id", "number", "name"};
		String sortOrder = "date DESC";
		// Raw SQL filter over the call log's number column. Rows it excludes never appear in the
		// dialog.
		String WHERE = "number >0";
		final Cursor callLog_cursor = getContentResolver().query(
				CallLog.Calls.CONTENT_URI, callLogFields, WHERE, null, sortOrder);

		// create a dialog with a listview to display the call numbers
		AlertDialog.Builder myversionOfCallLog = new AlertDialog.Builder(this);
		
		android.content.DialogInterface.OnClickListener clickEvent = new android.content.DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialogInterface, int item) {

				// when clicked, log the chosen number
				callLog_cursor.moveToPosition(item);
				// The dialog row index maps to the cursor position, because setCursor builds the
				// rows from this same cursor in sort order.
				Log.v("number", callLog_cursor.getString(callLog_cursor.getColumnIndex("number")));
				callLog_cursor.close();				
			}
		};
		// The "number" column gives the text shown for each row.
		myversionOfCallLog.setCursor(callLog_cursor, clickEvent, "number");
		myversionOfCallLog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				callLog_cursor.close();
			}
		});
		myversionOfCallLog.setTitle("Choose from Call Log");
		// display the created callLog list
		myversionOfCallLog.create().show();
			
	}
	
	/**
	 * Builds the full-screen ad and requests it. The listener shows it as soon as loading
	 * finishes, and the other callbacks do nothing.
	 */
	private void propagandaTelaCheia(){
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");		
		AdRequest adRequest = new AdRequest.Builder().build();     
		interstitial.loadAd(adRequest); 
		// Loading is asynchronous, so setting the listener after loadAd still catches onAdLoaded.
		interstitial.setAdListener(new AdListener(){
			public void onAdOpened(){
				
			}
			public void onAdLoaded(){
				displayInterstitial();
			}
			public void onAdFailedToLoad(int error){
				
			}
			public void onAdClosed(){
				
			}
			public void onAdLeftApplication(){

			}
		
		});
	}
	public void displayInterstitial() {
      // Guards show so that nothing happens if the ad is not ready.
      if (interstitial.isLoaded()) {
        interstitial.show();        
      }
    }
	
	private void carrega() {

		this.listView = (ListView) findViewById(R.id.listNumeros);
		this.listView.setTextFilterEnabled(true);
		this.listView.setFastScrollEnabled(true);
		// Reads the saved numbers into the list that the add and delete handlers later change and
		// save.
		itens = Util.loadArray("numeros_bloqueados", this);
		adapterItens = new ItensListAdapter(this, itens);
		listView.setAdapter(adapterItens);
		listView.setOnItemClickListener(this);
		// Registers the list for a context menu.
		registerForContextMenu(listView);

		btnAdicionar = (Button) findViewById(R.id.tabNumeros_BtnAdicionar);
		btnAdicionar.setVisibility(Button.VISIBLE);
		btnAdicionar.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tabNumeros_BtnAdicionar) {
			adicionarNumero();
		}		
	}
	
	/**
	 * Shows a numeric input dialog. A non-empty entry is appended and saved, and an empty one
	 * keeps the dialog open with feedback.
	 */
	private void adicionarNumero(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		// Window features must be requested before setContentView, or Android throws when the
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_adicionar);

		final Button ok = (Button) dialog.findViewById(R.id.dialog_adicionar_btnOk);
		final Button cancelar = (Button) dialog.findViewById(R.id.dialog_adicionar_btnCancel);
		final ImageButton fechar = (ImageButton) dialog.findViewById(R.id.dialog_adicionar_btnFechar);
		final TextView textView = (TextView) dialog.findViewById(R.id.dialog_adicionar_txtTitle);		
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_adicionar_edtNome);
		
		textView.setText(getResources().getString(R.string.informe_numero));
		ok.setText(getResources().getString(R.string.confirmar));
		cancelar.setText(getResources().getString(R.string.cancelar));
		editText.setEms(14);
		// The number-only input type brings up a numeric keyboard.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.requestFocus();
		final PrincipalActivity activity = this;
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the empty string is rejected. Text is stored as typed, and a number already
				// in the list can be added again.
				if ((!editText.getText().toString().equalsIgnoreCase(""))) {
					itens.add(editText.getText().toString());
					// A new adapter over the same list is attached before saving, so the row
					// appears at once.
					adapterItens = new ItensListAdapter(activity, itens);
					listView.setAdapter(adapterItens);
					adapterItens.notifyDataSetChanged();
					Util.saveArray(itens, "numeros_bloqueados", activity);
					dialog.cancel();
				} else {
					// Empty input shakes the field, keeps focus on it and shows a toast. The
					// dialog is not closed.
					Animation shake = AnimationUtils.loadAnimation(activity,R.anim.shake);
					editText.startAnimation(shake);
					editText.requestFocus(View.FOCUS_RIGHT);
					Toast.makeText(activity, getResources().getString(R.string.favor_informe_numero), Toast.LENGTH_SHORT).show();
				}
				

			}
		});

		// Cancel and the close icon only dismiss the dialog, and the list is not changed.
		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		fechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		context = this;
		final String item = itens.get(position);
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom);

		final Button ok = (Button) dialog.findViewById(R.id.dialog_custom_btnOk);
		final Button cancelar = (Button) dialog.findViewById(R.id.dialog_custom_btnCancel);
		final ImageButton fechar = (ImageButton) dialog.findViewById(R.id.dialog_custom_btnFechar);
		
		final TextView textView = (TextView) dialog.findViewById(R.id.dialog_custom_txtTitle);		
		
		
		// The prompt joins two localized strings, the number and " ?". For the number 12345 it
		// reads "<deseja_excluir> <numero> 12345 ?".
		textView.setText(getResources().getString(R.string.deseja_excluir) + " " + getResources().getString(R.string.numero) + " " + item + " ?");
		ok.setText(getResources().getString(R.string.sim));
		cancelar.setText(getResources().getString(R.string.nao));
		
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Removes by the position captured at tap time. The adapter already holds this
				// list, so notifying it is enough before the save.
				itens.remove(position);
				adapterItens.notifyDataSetChanged();
				Util.saveArray(itens, "numeros_bloqueados", context);
				dialog.cancel();
			}
		});

		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		fechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();
		
	
	}

	/**
	 * Switches the app's resources to the given language code, then replaces this activity with a
	 * new instance so strings, layouts and menu reload. For example, "de" loads the German
	 * resources.
	 */
	public void setLocale(String lang) {
	             
	     myLocale = new Locale(lang);         
	     Resources res = getResources();         
	     DisplayMetrics dm = res.getDisplayMetrics();         
	     Configuration conf = res.getConfiguration();         
	     conf.locale = myLocale;      
	     res.updateConfiguration(conf, dm);   
	     // finish closes this instance, and the Intent below starts a fresh one under the new
	     // configuration.
	     finish();
	     Intent refresh = new Intent(this, PrincipalActivity.class);
	     startActivity(refresh);
	}
	
	/**
	 * Adds a banner at the top of the layout, sized to the screen width while keeping the banner's
	 * 300 by 50 proportions.
	 */
	private void propaganda(){
		this.adView = new AdView(this);
		this.adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		this.adView.setAdSize(AdSize.BANNER); 
		LinearLayout layout = (LinearLayout)findViewById(R.id.tabNumeros_linearLayout);
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		// scale the 300x50 banner to the screen width
		double ratio = width / 300.0;
		// For a width of 720 px, ratio is 720 / 300.0 = 2.4 and height is (int)(2.4 * 50) = 120
		// px.
		int height = (int)(ratio * 50);
		adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
		// Index 0 puts the banner above the existing children of the layout.
		layout.addView(adView,0); 		     
		AdRequest adRequest = new AdRequest.Builder().build();      
		this.adView.loadAd(adRequest);	
		
	        
	}
	
	@Override
    public void onPause() {
        // Pause, resume and destroy are passed to the banner only when it exists.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }
    
    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
	
	/**
	 * Picks the flag for the language item from the lingua string of the current resources. A code
	 * outside the list keeps the Brazil flag set as the default.
	 */
	@SuppressLint("ParserError")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		int bandeira = R.drawable.brasil;
		String idiomaSelecionado = getResources().getString(R.string.lingua);
		if(idiomaSelecionado.equalsIgnoreCase("pt"))
			bandeira = R.drawable.brasil;	
		else if(idiomaSelecionado.equalsIgnoreCase("en"))
			bandeira = R.drawable.estados_unidos;
		else if(idiomaSelecionado.equalsIgnoreCase("ar"))
			bandeira = R.drawable.arabe;
		else if(idiomaSelecionado.equalsIgnoreCase("de"))
			bandeira = R.drawable.alemanha;
		else if(idiomaSelecionado.equalsIgnoreCase("es"))
			bandeira = R.drawable.espanha;
		else if(idiomaSelecionado.equalsIgnoreCase("fr"))
			bandeira = R.drawable.franca;
		else if(idiomaSelecionado.equalsIgnoreCase("it"))
			bandeira = R.drawable.italia;
		else if(idiomaSelecionado.equalsIgnoreCase("ja"))
			bandeira = R.drawable.japao;
		else if(idiomaSelecionado.equalsIgnoreCase("ru"))
			bandeira = R.drawable.russia;
		else if(idiomaSelecionado.equalsIgnoreCase("zh"))
			bandeira = R.drawable.china;
		else if(idiomaSelecionado.equalsIgnoreCase("ko"))
			bandeira = R.drawable.coreano;	
		else if(idiomaSelecionado.equalsIgnoreCase("af"))
			bandeira = R.drawable.africano;
		else if(idiomaSelecionado.equalsIgnoreCase("uk"))
			bandeira = R.drawable.ucraniano;
		
		// Clearing first stops items from piling up when the menu is built again.
		menu.clear();		
		
		MenuItem idioma = menu.add( getResources().getString(R.string.idioma));
		idioma.setIcon(bandeira);
		idioma.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem avaliar = menu.add( getResources().getString(R.string.avaliar));
		avaliar.setIcon(android.R.drawable.btn_star);
		avaliar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Overflow submenu with history, rate and "Exemplo". Rate also appears on the action bar,
        // and both copies are matched by the same title.
        SubMenu subMenu = menu.addSubMenu("Menu");
        subMenu.add(getResources().getString(R.string.historico));
        subMenu.add(getResources().getString(R.string.avaliar));
        subMenu.add("Exemplo");
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Items are added without IDs, so only Home is matched by id. The rest are matched by their
	 * title against the current locale's strings, ignoring case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resposta = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			resposta = true;
		} else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.avaliar))) {
			avaliar();
			resposta = true;
		} else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.idioma))) {
			selecionarIdioma();
			resposta = true;
		}  else if (item.getTitle().toString().equalsIgnoreCase("Exemplo")) {
			appsGaldavio();
			resposta = true;
		} else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.historico))) {
			historico();
			resposta = true;
		} 

		// Returns false for any title not matched, such as the submenu's own item.
		return resposta;
	}
	
	/**
	 * The order of the icons must match the entries in R.array.idiomas and the position-to-code
	 * mapping below, or labels, flags and languages would not line up.
	 */
	private void selecionarIdioma(){
		Integer[] icons = {
				R.drawable.brasil,
				R.drawable.estados_unidos,
				R.drawable.arabe,
				R.drawable.alemanha,
				R.drawable.espanha,
				R.drawable.franca,
				R.drawable.italia,
				R.drawable.japao,
				R.drawable.russia,
				R.drawable.china,
				R.drawable.coreano,
				R.drawable.africano,
				R.drawable.ucraniano
				};
		ListAdapter adapter = new ArrayAdapterWithIcon(this,getResources().getStringArray(R.array.idiomas), icons);	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.idioma) + " ...").setAdapter(adapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int posicao) {
				// The tapped row index picks the language code. For example, position 3 calls
				// setLocale("de").
				if(posicao == 0)
					setLocale("pt");
				else if(posicao == 1)
					setLocale("en");
				else if(posicao == 2)
					setLocale("ar");
				else if(posicao == 3)
					setLocale("de");
				else if(posicao == 4)
					setLocale("es");
				else if(posicao == 5)
					setLocale("fr");
				else if(posicao == 6)
					setLocale("it");
				else if(posicao == 7)
					setLocale("ja");
				else if(posicao == 8)
					setLocale("ru");
				else if(posicao == 9)		
					setLocale("zh");
				else if(posicao == 10)
					setLocale("ko");		
				else if(posicao == 11)		
					setLocale("af");
				else if(posicao == 12)		
					setLocale("uk");	
			}
				
		}).show();		
	}
	
	
	private void configuracao(){
	}
	
	/**
	 * Opens the call history screen.
	 */
	private void historico(){
		Intent intent = new Intent(this, HistoricoActivity.class);		
		startActivity(intent);
	}
	
	/**
	 * Tries the store app's developer page first. If starting it throws, for example because no
	 * app handles market URIs, the same page opens in a browser.
	 */
	private void appsGaldavio(){
		try {
	        Uri marketUri = Uri.parse("market://developer?id=Exemplo+Apps");
	        startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
	    }
	    catch (Exception e) {

	    	Util.openBrowser(this, "https://play.google.com/store/apps/developer?id=Exemplo+Apps");
	    }
	}
	
	/**
	 * Opens this app's store page by package name. If that fails, it falls back to the web page
	 * through Util.openBrowser.
	 */
	private void avaliar(){
		try {
	        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
	        startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
	    }
	    catch (Exception e) {

	    	Util.openBrowser(this, "https://play.google.com/store/apps/details?id=br.com.galdavio.android.bloqueadorchamadasdroid");
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // Back closes the activity directly.
	    finish();
	}

}
