/*
 * Lets the user pick a company preset for the Config passed in through the launching Intent, and
 * writes that Config to an app-private XML file. onCreate fills the spinner and wires both
 * listeners. It then uses config.database to decide whether the screen opens locked, with the
 * stored company preselected, or editable. Choosing a spinner item opens a key prompt and sets
 * companyName. ConfirmClickListener reads companyName and config through the static getters,
 * applies the matching preset to config, and calls saveConfig when confirmed is true. companyName,
 * config, confirmed and confirmButton are the state the two classes share.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.listener.LiberacaoChaveListener;
import app.sales.AppUtils;
import app.sales.Config;

public class ActAjuda extends Activity {
	
	/**
	 * Spinner entries in display order, with the prompt entry at index 0. onCreate looks up the
	 * stored company in this list by exact text, so the saved company string must equal one
	 * entry's text to be found again.
	 */
	public final ArrayList companies = new ArrayList();
	public Spinner companySpinner;
	public String companyName;
	public Button confirmButton;
	public Config config;
	/**
	 * Starts false. ConfirmClickListener saves only while it is true, and the spinner listener
	 * keeps a chosen name only while it is true.
	 */
	public boolean confirmed = false;
	
	public static final int NONE = 0;
	
	/**
	 * Static accessors that ConfirmClickListener uses through static imports. companyName stays
	 * null until the spinner listener first runs.
	 */
	public static String getCompanyName(ActAjuda activity) {
		return activity.companyName;
	}
	
	public static Config getConfig(ActAjuda activity) {
		return activity.config;
	}
	
	private OnItemSelectedListener createCompanyItemSelectedListener() {
		return new OnItemSelectedListener() {
			 @Override 
			 public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Each selection opens a password-style prompt. Its OK button is handled by
				// LiberacaoChaveListener, which receives this activity and the text field.
				final AlertDialog.Builder senhaDialog = new AlertDialog.Builder(ActAjuda.this);
				senhaDialog.setMessage(getString(R.string.infome_chave));
				final EditText senhaText = new EditText(ActAjuda.this);
				senhaText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				senhaDialog.setView(senhaText);
				senhaDialog.setPositiveButton(android.R.string.ok, new LiberacaoChaveListener(ActAjuda.this, senhaText));
				senhaDialog.show();
				 
				 // Keeps the chosen item's text only while confirmed is true. Otherwise it
				 // replaces any earlier choice with an empty string.
				 if (confirmed) {					 
					 companyName = adapter.getItemAtPosition(position).toString();
				 } else {
					 companyName = "";
				 }
			 }
			 @Override 
			 public void onNothingSelected(AdapterView<?> adapter) {
			 } 
		 };
	}
		
	/***************************************************************************/
	/*Grava o arquivo de configuração                                          */
	/***************************************************************************/
	public final void saveConfig(Config config) {
		// Serialises config with toXml and overwrites the private file named by
		// arquivo_config_XML; getBytes uses the platform default charset. Any exception, including
		// one from toXml, ends in a long toast with the error text appended instead of reaching
		// the caller.
		try {
			String XMLConfig = config.toXml();			
			String arquivoConfigXML = getString(R.string.arquivo_config_XML);
			
			FileOutputStream gravarArquivo = openFileOutput(arquivoConfigXML, MODE_PRIVATE);
			gravarArquivo.write(XMLConfig.getBytes());
			gravarArquivo.close();
			AppUtils.showLongToast(this, getString(R.string.gravado_sucesso));
		} catch (Exception ex) {
			AppUtils.showLongToast(this, getString(R.string.erro_manipular_arq) + ex);
		}		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajuda);
		 
		// onCreate expects the Intent to carry a Config under the key configuracao.
		// config.database is read below without a null check, so both the extra and that field
		// must be present.
		config = (Config)getIntent().getSerializableExtra("configuracao");
		companies.add(getString(R.string.emp_escolha_uma_empresa));
		companies.add(getString(R.string.emp_2m));
		companies.add(getString(R.string.emp_alliance));
		companies.add(getString(R.string.emp_atacadao));
		companies.add(getString(R.string.emp_caico_lat));
		companies.add(getString(R.string.emp_hpinheiro));
		companies.add(getString(R.string.emp_jbm));
		companies.add(getString(R.string.emp_jmfrios));
		companies.add(getString(R.string.emp_massas_nordeste));
		companies.add(getString(R.string.emp_multVariedades));
		companies.add(getString(R.string.emp_premium));
		companies.add(getString(R.string.emp_premiumpb));
		companies.add(getString(R.string.emp_real_sabor));
		companies.add(getString(R.string.emp_vitakero));
		companies.add(getString(R.string.emp_embalaTudo));
		companies.add(getString(R.string.emp_baratao_frutas));
		companies.add(getString(R.string.emp_serido_plast));
		companies.add(getString(R.string.emp_doces_lecy));
		companies.add(getString(R.string.emp_kl));
		companies.add(getString(R.string.emp_sp_atacado));
		companies.add(getString(R.string.emp_mmfrios));
		companies.add(getString(R.string.emp_frango_sepol));
		companies.add(getString(R.string.emp_massas_bonsucesso));
		companies.add(getString(R.string.emp_massas_sfrancisco));
		companies.add(getString(R.string.emp_produtos_caico));
		companies.add(getString(R.string.emp_wttmassas));
		companies.add(getString(R.string.emp_jr_bombons));
		companies.add(getString(R.string.emp_sax_distribuidora));
		companies.add(getString(R.string.emp_sabor_do_vale));
		companies.add(getString(R.string.emp_serido_frutas));
		companies.add(getString(R.string.emp_doce_fruit));
		companies.add(getString(R.string.emp_sj_frios));
		companies.add(getString(R.string.emp_cafe_icla));
		companies.add(getString(R.string.emp_massas_bom_gosto));
		companies.add(getString(R.string.emp_sorveteria_tradicao));
		companies.add(getString(R.string.emp_lacol));
		companies.add(getString(R.string.emp_indefinido));
		
		companySpinner = (Spinner) findViewById(R.id.cmbNomeEmpresa);
		confirmButton = (Button) findViewById(R.id.btnMontarConfiguracao);
		
		ArrayAdapter<String> companiesList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, companies);
		
		companiesList.setDropDownViewResource(android.R.layout.simple_spinner_item);
		companySpinner.setAdapter(companiesList);
		companySpinner.setOnItemSelectedListener(createCompanyItemSelectedListener());
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		// Both controls start disabled, and only the empty-database branch below enables them
		// again.
		confirmButton.setEnabled(false);
		companySpinner.setEnabled(false);
		
		// A non-empty database means a preset was saved before, so the stored company is selected
		// and the screen stays locked. Example: config.company equal to the text at index 5 gives
		// itemPosition 5. A company not in the list leaves NONE, so index 0, the prompt, is shown.
		if (!config.database.isEmpty()) {
			int itemPosition = NONE;
			String companyName = config.company;
			for (int i = 0; i < companies.size(); i++) {
				if (companies.get(i).equals(companyName)) {
					itemPosition = i;
					break;
				}				
			}
			
			companySpinner.setSelection(itemPosition);
			confirmButton.setText(getString(R.string.sistema_configurado));
			
		} else {
			// With no database set the user must choose: a toast with the file-not-found message
			// is shown, then the spinner and button are unlocked.
			AppUtils.showLongToast(this, getString(R.string.arq_nao_encontrado));
			companySpinner.setEnabled(true);
			confirmButton.setEnabled(true);
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_sair, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Only the exit item is handled here, and it finishes the activity. Any other item goes to
		// the default handling.
		final int id = item.getItemId();
		switch (id) {
		case R.id.act_sair: {
			this.finish();
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}
}
