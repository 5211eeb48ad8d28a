/*
 * Shows and edits two parallel sets of sales settings: a head-office (matriz) set and a branch
 * (filial) set, each on its own tab with its own copy of every widget. onCreate binds all widgets
 * and builds the two tabs. It then reads both configurations through the AppRepository singleton,
 * calling selectMatriz before each read, and copies them into the widgets with loadConfig. Editing
 * is locked once a database name is stored. The menu sends save, cancel and password-unlock
 * actions to listener classes that are handed this activity, whose widget and Config fields are
 * all public.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import java.io.IOException;

import app.listener.CancelarConfiguracaoListener;
import app.listener.SalvarConfiguracaoListener;
import app.listener.VerificarSenhaListener;

import app.sales.AppUtils;
import app.sales.Config;

import app.repository.AppRepository;

/**
 * Tab activity whose two tabs take their content from layout view ids, not from the
 * TabContentFactory or tab-change callbacks it implements.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActConfiguracao extends TabActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	
	/**
	 * Settings shown on each tab. Both start as default Config objects and are replaced by the
	 * repository reads in onCreate. If a read fails, the default object stays in place.
	 */
	public Config configMatriz, configFilial;
	/**
	 * Head-office text fields, bound in onCreate to the view ids without a suffix.
	 */
	public EditText edtCodVendedor, edtNomeVendedor, edtUrlLocal, edtUrlRemota, edtBancoDados, edtAtualizacaoRemota, edtPorta, edtDistanciaCheckin;
	/**
	 * Branch text fields, bound to the same view ids with a trailing "2".
	 */
	public EditText edtCodVendedorFilial, edtNomeVendedorFilial, edtUrlLocalFilial, edtUrlRemotaFilial, edtBancoDadosFilial, edtAtualizacaoRemotaFilial, edtPortaFilial,
		edtDistanciaCheckinFilial;
	/**
	 * One check box per boolean Config flag on the head-office tab. loadConfig sets them and
	 * setFieldsEnabled locks or unlocks them.
	 */
	public CheckBox chkFlexNegativo, chkBloqValMinimo, chkUsarValorMaxFora, chkUsarPerdeGanha, chkNaoEnviarPedBloq, chkBloqCliAtraso, chkControlarEstoque, chkOcultarEstoque,
		chkUsarEquipeVenda, chkBloqFlex, chkBloqVersao, chkLiberarNegPF, chkBloqComissao, chkBloqLocalizacao, chkDesBloqPlanoPagto, chkOcultarValMinimo, chkCalcValMinPerc, 
		chkLiberarTabelaPreco, chkDestacarPositivacao;
	/**
	 * Branch counterparts of the head-office check boxes, in the same order and bound to the "2"
	 * view ids.
	 */
	public CheckBox chkFlexNegativoFilial, chkBloqValMinimoFilial, chkUsarValorMaxForaFilial, chkUsarPerdeGanhaFilial, chkNaoEnviarPedBloqFilial, chkBloqCliAtrasoFilial,
		chkControlarEstoqueFilial, chkOcultarEstoqueFilial, chkUsarEquipeVendaFilial, chkBloqFlexFilial, chkBloqVersaoFilial, chkLiberarNegPFFilial,
		chkBloqComissaoFilial, chkBloqLocalizacaoFilial, chkDesBloqPlanoPagtoFilial, chkOcultarValMinimoFilial, chkCalcValMinPercFilial, chkLiberarTabelaPrecoFilial,
		chkDestacarPositivacaoFilial;
	/**
	 * Connection type choice. loadConfig checks the local button when connectionType is 0 and the
	 * remote button for any other value.
	 */
	public RadioGroup groupConexao, groupConexaoFilial;
	/**
	 * Host-suffix pickers. Their selected position is config.serverHostId, so id 0 shows
	 * ".no-ip.info" and id 1 shows ".ddns.net".
	 */
	public Spinner spinnerSufixoHost, spinnerSufixoHostFilial;
	/**
	 * DFe type choice. radioDFe stands for dfeType 0 and radioOutros for every other value.
	 */
	public RadioButton radioDFe, radioOutros, radioDFeFilial, radioOutrosFilial;
	/**
	 * Result code passed to setResult when leaving through the exit item; 0 is the value of
	 * Activity.RESULT_CANCELED.
	 */
	public static final int ZERO = 0;
	/**
	 * Entries of the head-office suffix spinner. Their order matters because serverHostId is used
	 * directly as the position, so reordering them changes which suffix a stored id shows.
	 */
	public final String[] hostSuffixes = {
		".no-ip.info",
		".ddns.net"
	};
	/**
	 * A separate array with the same entries backs the branch spinner.
	 */
	public final String[] hostSuffixesFilial = {
		".no-ip.info",
		".ddns.net"
	};

	/**
	 * Copies every stored value of config into one tab's widgets, chosen by matriz: true fills the
	 * head-office widgets and false the branch widgets. It only writes to the screen and reads
	 * nothing back. Numeric values (seller code, check-in distance) go through
	 * AppUtils.intToString, while port is set as stored.
	 */
	public final void loadConfig(Config config,  boolean matriz) {
		if(matriz) {
			edtCodVendedor.setText(AppUtils.intToString(config.seller.code));
			edtNomeVendedor.setText(config.seller.name);
			edtUrlLocal.setText(config.localUrl);
			edtUrlRemota.setText(config.remoteUrl);
			// serverHostId must be 0 or 1 to fall inside the two suffix entries.
			spinnerSufixoHost.setSelection(config.serverHostId);
			// Any non-zero connectionType selects remote, for example 2 checks rdbRemota.
			if(config.connectionType == 0) {
				groupConexao.check(R.id.rdbLocal);
			} else {
				groupConexao.check(R.id.rdbRemota);
			}
			edtBancoDados.setText(config.database);
			edtPorta.setText(config.port);
			chkFlexNegativo.setChecked(config.allowNegativeFlex);
			chkBloqValMinimo.setChecked(config.blockMinValue);
			chkUsarValorMaxFora.setChecked(config.useMaxOutsideValue);
			chkUsarPerdeGanha.setChecked(config.useItemWinLoss);
			chkNaoEnviarPedBloq.setChecked(config.skipBlockedOrders);
			edtAtualizacaoRemota.setText(config.updateUrl);
			chkBloqCliAtraso.setChecked(config.blockLateCustomers);
			chkControlarEstoque.setChecked(config.stockControl);
			chkUsarEquipeVenda.setChecked(config.useSalesTeam);
			chkBloqFlex.setChecked(config.blockFlex);
			chkBloqVersao.setChecked(config.blockVersion);
			chkLiberarNegPF.setChecked(config.releaseNegotiationPF);
			chkBloqComissao.setChecked(config.blockCommission);
			chkBloqLocalizacao.setChecked(config.blockLocation);
			edtDistanciaCheckin.setText(AppUtils.intToString(config.checkinDistance));
			chkDesBloqPlanoPagto.setChecked(config.unlockPaymentPlan);
			// The two calls leave exactly one button checked. For example, dfeType 3 clears
			// radioDFe and checks radioOutros.
			radioDFe.setChecked(config.dfeType == 0);
			radioOutros.setChecked(config.dfeType == 0 ? false : true);
			chkOcultarEstoque.setChecked(config.hideStock);
			chkOcultarValMinimo.setChecked(config.hideMinValue);
			chkCalcValMinPerc.setChecked(config.useMinPercent);
			chkLiberarTabelaPreco.setChecked(config.releasePriceTable);
			chkDestacarPositivacao.setChecked(config.posDestination);
		} else {
			// Same mapping as above, applied to the branch widgets, the "2" radio ids and the
			// branch spinner.
			edtCodVendedorFilial.setText(AppUtils.intToString(config.seller.code));
			edtNomeVendedorFilial.setText(config.seller.name);
			edtUrlLocalFilial.setText(config.localUrl);
			edtUrlRemotaFilial.setText(config.remoteUrl);
			spinnerSufixoHostFilial.setSelection(config.serverHostId);
			if(config.connectionType == 0) {
				groupConexaoFilial.check(R.id.rdbLocal2);
			} else {
				groupConexaoFilial.check(R.id.rdbRemota2);
			}
			edtBancoDadosFilial.setText(config.database);
			edtPortaFilial.setText(config.port);
			chkFlexNegativoFilial.setChecked(config.allowNegativeFlex);
			chkBloqValMinimoFilial.setChecked(config.blockMinValue);
			chkUsarValorMaxForaFilial.setChecked(config.useMaxOutsideValue);
			chkUsarPerdeGanhaFilial.setChecked(config.useItemWinLoss);
			chkNaoEnviarPedBloqFilial.setChecked(config.skipBlockedOrders);
			edtAtualizacaoRemotaFilial.setText(config.updateUrl);
			chkBloqCliAtrasoFilial.setChecked(config.blockLateCustomers);
			chkControlarEstoqueFilial.setChecked(config.stockControl);
			chkUsarEquipeVendaFilial.setChecked(config.useSalesTeam);
			chkBloqFlexFilial.setChecked(config.blockFlex);
			chkBloqVersaoFilial.setChecked(config.blockVersion);
			chkLiberarNegPFFilial.setChecked(config.releaseNegotiationPF);
			chkBloqComissaoFilial.setChecked(config.blockCommission);
			chkBloqLocalizacaoFilial.setChecked(config.blockLocation);
			edtDistanciaCheckinFilial.setText(AppUtils.intToString(config.checkinDistance));
			chkDesBloqPlanoPagtoFilial.setChecked(config.unlockPaymentPlan);
			radioDFeFilial.setChecked(config.dfeType == 0);
			radioOutrosFilial.setChecked(config.dfeType == 0 ? false : true);
			chkOcultarEstoqueFilial.setChecked(config.hideStock);
			chkOcultarValMinimoFilial.setChecked(config.hideMinValue);
			chkCalcValMinPercFilial.setChecked(config.useMinPercent);
			chkLiberarTabelaPrecoFilial.setChecked(config.releasePriceTable);
			chkDestacarPositivacaoFilial.setChecked(config.posDestination);
		}
	}
	
	/**
	 * Locks or unlocks both tabs at once. The seller code and name fields and the connection-type
	 * radio groups are not in the list, so their enabled state is never changed here.
	 */
	public final void setFieldsEnabled(boolean value) {
		edtUrlLocal.setEnabled(value);
		edtUrlRemota.setEnabled(value);
		edtBancoDados.setEnabled(value);
		chkFlexNegativo.setEnabled(value);
		chkBloqValMinimo.setEnabled(value);
		chkUsarValorMaxFora.setEnabled(value);
		chkUsarPerdeGanha.setEnabled(value);
		chkNaoEnviarPedBloq.setEnabled(value);
		chkBloqCliAtraso.setEnabled(value);
		chkControlarEstoque.setEnabled(value);
		edtAtualizacaoRemota.setEnabled(value);
		edtPorta.setEnabled(value);
		chkUsarEquipeVenda.setEnabled(value);
		chkBloqFlex.setEnabled(value);
		chkBloqVersao.setEnabled(value);
		spinnerSufixoHost.setEnabled(value);
		chkLiberarNegPF.setEnabled(value);
		chkBloqComissao.setEnabled(value);
		chkBloqLocalizacao.setEnabled(value);
		edtDistanciaCheckin.setEnabled(value);
		chkDesBloqPlanoPagto.setEnabled(value);
		radioDFe.setEnabled(value);
		radioOutros.setEnabled(value);
		chkOcultarEstoque.setEnabled(value);
		chkOcultarValMinimo.setEnabled(value);
		chkCalcValMinPerc.setEnabled(value);
		chkLiberarTabelaPreco.setEnabled(value);
		chkDestacarPositivacao.setEnabled(value);
		edtUrlLocalFilial.setEnabled(value);
		edtUrlRemotaFilial.setEnabled(value);
		edtBancoDadosFilial.setEnabled(value);
		chkFlexNegativoFilial.setEnabled(value);
		chkBloqValMinimoFilial.setEnabled(value);
		chkUsarValorMaxForaFilial.setEnabled(value);
		chkUsarPerdeGanhaFilial.setEnabled(value);
		chkNaoEnviarPedBloqFilial.setEnabled(value);
		chkBloqCliAtrasoFilial.setEnabled(value);
		chkControlarEstoqueFilial.setEnabled(value);
		chkUsarEquipeVendaFilial.setEnabled(value);
		edtAtualizacaoRemotaFilial.setEnabled(value);
		edtPortaFilial.setEnabled(value);
		chkBloqFlexFilial.setEnabled(value);
		chkBloqVersaoFilial.setEnabled(value);
		spinnerSufixoHostFilial.setEnabled(value);
		chkLiberarNegPFFilial.setEnabled(value);
		chkBloqComissaoFilial.setEnabled(value);
		chkBloqLocalizacaoFilial.setEnabled(value);
		edtDistanciaCheckinFilial.setEnabled(value);
		chkDesBloqPlanoPagtoFilial.setEnabled(value);
		radioDFeFilial.setEnabled(value);
		radioOutrosFilial.setEnabled(value);
		chkOcultarEstoqueFilial.setEnabled(value);
		chkOcultarValMinimoFilial.setEnabled(value);
		chkCalcValMinPercFilial.setEnabled(value);
		chkLiberarTabelaPrecoFilial.setEnabled(value);
		chkDestacarPositivacaoFilial.setEnabled(value);
	}
	
	/**
	 * Setup order matters. The layout must be set before findViewById, widgets must exist before
	 * loadConfig fills them, and the lock check runs last so it sees the loaded database names.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracao);
		
		// Default objects, so loadConfig still has something to show when a repository read below
		// throws.
		configMatriz = new Config();
		configFilial = new Config();
		edtCodVendedor = (EditText) findViewById(R.id.edtCodVendedor);
		edtNomeVendedor = (EditText) findViewById(R.id.edtNomeVendedor);
		edtUrlLocal = (EditText) findViewById(R.id.edtUrlLocal);
		edtUrlRemota = (EditText) findViewById(R.id.edtUrlRemota);
		groupConexao = (RadioGroup) findViewById(R.id.RadioGroup1);
		edtBancoDados = (EditText) findViewById(R.id.edtBancoDados);
		edtPorta = (EditText) findViewById(R.id.edtPorta);
		chkFlexNegativo = (CheckBox) findViewById(R.id.chkFlexNegativo);
		chkBloqValMinimo = (CheckBox) findViewById(R.id.chkBloqValMinimo);
		chkUsarValorMaxFora = (CheckBox) findViewById(R.id.chkUsarValorMaxFora);
		chkUsarPerdeGanha = (CheckBox) findViewById(R.id.chkUsarPerdeGanha);
		chkNaoEnviarPedBloq = (CheckBox) findViewById(R.id.chkNaoEnviarPedBloq);
		edtAtualizacaoRemota = (EditText) findViewById(R.id.edtAtualizacaoRemota);
		chkBloqCliAtraso = (CheckBox) findViewById(R.id.chkBloqCliAtraso);
		chkControlarEstoque = (CheckBox) findViewById(R.id.chkControlarEstoque);
		chkUsarEquipeVenda = (CheckBox) findViewById(R.id.chkUsarEquipeVenda);
		chkBloqFlex = (CheckBox) findViewById(R.id.chkBloqFlex);
		chkBloqVersao = (CheckBox) findViewById(R.id.chkBloqVersao);
		spinnerSufixoHost = (Spinner) findViewById(R.id.cmbSufixoHost);
		// Backs the spinner with hostSuffixes, making spinner position equal to the array index.
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hostSuffixes);
		spinnerSufixoHost.setAdapter(adaptador);
		chkLiberarNegPF = (CheckBox) findViewById(R.id.chkLiberarNegPF);
		chkBloqComissao = (CheckBox) findViewById(R.id.chkBloqComissao);
		chkBloqLocalizacao = (CheckBox) findViewById(R.id.chkBloqLocalizacao);
		edtDistanciaCheckin = (EditText) findViewById(R.id.edtDistanciaCheckin);
		chkDesBloqPlanoPagto = (CheckBox) findViewById(R.id.chkDesBloqPlanoPagto);
		RadioGroup groupTipoDFe = (RadioGroup) findViewById(R.id.RadioGroupTipoDFe);
		radioDFe = (RadioButton) findViewById(R.id.rdbDFe);
		radioOutros = (RadioButton) findViewById(R.id.rdbOutros);
		chkOcultarEstoque = (CheckBox) findViewById(R.id.chkOcultarEstoque);
		chkOcultarValMinimo = (CheckBox) findViewById(R.id.chkOcultarValMinimo);
		chkCalcValMinPerc = (CheckBox) findViewById(R.id.chkCalcValMinPerc);
		chkLiberarTabelaPreco = (CheckBox) findViewById(R.id.chkLiberarTabelaPreco);
		chkDestacarPositivacao = (CheckBox) findViewById(R.id.chkDestacarPositivacao);
		
		edtCodVendedorFilial = (EditText) findViewById(R.id.edtCodVendedor2);
		edtNomeVendedorFilial = (EditText) findViewById(R.id.edtNomeVendedor2);
		edtUrlLocalFilial = (EditText) findViewById(R.id.edtUrlLocal2);
		edtUrlRemotaFilial = (EditText) findViewById(R.id.edtUrlRemota2);
		groupConexaoFilial = (RadioGroup) findViewById(R.id.RadioGroup2);
		edtBancoDadosFilial = (EditText) findViewById(R.id.edtBancoDados2);
		edtPortaFilial = (EditText) findViewById(R.id.edtPorta2);
		chkFlexNegativoFilial = (CheckBox) findViewById(R.id.chkFlexNegativo2);
		chkBloqValMinimoFilial = (CheckBox) findViewById(R.id.chkBloqValMinimo2);
		chkUsarValorMaxForaFilial = (CheckBox) findViewById(R.id.chkUsarValorMaxFora2);
		chkUsarPerdeGanhaFilial = (CheckBox) findViewById(R.id.chkUsarPerdeGanha2);
		chkNaoEnviarPedBloqFilial = (CheckBox) findViewById(R.id.chkNaoEnviarPedBloq2);
		edtAtualizacaoRemotaFilial = (EditText) findViewById(R.id.edtAtualizacaoRemota2);
		chkBloqCliAtrasoFilial = (CheckBox) findViewById(R.id.chkBloqCliAtraso2);
		chkControlarEstoqueFilial = (CheckBox) findViewById(R.id.chkControlarEstoque2);
		chkUsarEquipeVendaFilial = (CheckBox) findViewById(R.id.chkUsarEquipeVenda2);
		chkBloqFlexFilial = (CheckBox) findViewById(R.id.chkBloqFlex2);
		chkBloqVersaoFilial = (CheckBox) findViewById(R.id.chkBloqVersao2);
		spinnerSufixoHostFilial = (Spinner) findViewById(R.id.cmbSufixoHost2);
		// The branch spinner gets its own adapter over hostSuffixesFilial.
		ArrayAdapter<String> adaptadorFilial = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hostSuffixesFilial);
		spinnerSufixoHostFilial.setAdapter(adaptadorFilial);
		chkLiberarNegPFFilial = (CheckBox) findViewById(R.id.chkLiberarNegPF2);
		chkBloqComissaoFilial = (CheckBox) findViewById(R.id.chkBloqComissao2);
		chkBloqLocalizacaoFilial = (CheckBox) findViewById(R.id.chkBloqLocalizacao2);
		edtDistanciaCheckinFilial = (EditText) findViewById(R.id.edtDistanciaCheckin2);
		chkDesBloqPlanoPagtoFilial = (CheckBox) findViewById(R.id.chkDesBloqPlanoPagto2);
		RadioGroup groupTipoDFeFilial = (RadioGroup) findViewById(R.id.RadioGroupTipoDFe2);
		radioDFeFilial = (RadioButton) findViewById(R.id.rdbDFe2);
		radioOutrosFilial = (RadioButton) findViewById(R.id.rdbOutros2);
		chkOcultarEstoqueFilial = (CheckBox) findViewById(R.id.chkOcultarEstoque2);
		chkOcultarValMinimoFilial = (CheckBox) findViewById(R.id.chkOcultarValMinimo2);
		chkCalcValMinPercFilial = (CheckBox) findViewById(R.id.chkCalcValMinPerc2);
		chkLiberarTabelaPrecoFilial = (CheckBox) findViewById(R.id.chkLiberarTabelaPreco2);
		chkDestacarPositivacaoFilial = (CheckBox) findViewById(R.id.chkDestacarPositivacao2);
		
		// Tab "tab1" shows the head-office panel aba1, and tab "tab2" below shows the branch panel
		// aba2.
		TabHost.TabSpec spec = getTabHost().newTabSpec("tab1");
		spec.setContent(R.id.aba1);
		spec.setIndicator(getString(R.string.matriz), getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		getTabHost().addTab(spec);
		
		spec = getTabHost().newTabSpec("tab2");
		spec.setContent(R.id.aba2);
		spec.setIndicator(getString(R.string.filial), getResources().getDrawable(android.R.drawable.ic_dialog_info));
		getTabHost().addTab(spec);
		
		// Opens on the head-office tab.
		getTabHost().setCurrentTab(0);
		
		// selectMatriz(true) comes before readConfigMatriz, the order the repository calls follow
		// here. On IOException the user gets a long toast with the exception text appended, and
		// configMatriz keeps its default.
		try {
			AppRepository.getInstance(this).selectMatriz(true);
			configMatriz = AppRepository.getInstance(this).readConfigMatriz();
		} catch (IOException e) {
			AppUtils.showLongToast(this, getString(R.string.msg_erro_manipular_arq) + e);
		}
		
		// The branch read selects the branch side first. A failure here is silent and leaves the
		// default branch Config.
		try {
			AppRepository.getInstance(this).selectMatriz(false);
			configFilial = AppRepository.getInstance(this).readConfigFilial();
		} catch (IOException e) {
			// mantém a configuração de filial padrão
		}
		
		// Fills both tabs before the lock checks below.
		loadConfig(configMatriz, true);
		loadConfig(configFilial, false);
		
		// A non-empty head-office database name disables every field on both tabs. Any exception,
		// for example a null database name, enables them instead.
		try {
			if(!configMatriz.database.isEmpty()) {
				setFieldsEnabled(false);
			}
		} catch (Exception e) {
			setFieldsEnabled(true);
		}
		
		// This second check runs after the first and can override it. For example, head-office
		// database "x" disables the fields, then a null branch database throws and re-enables
		// everything; an empty branch name leaves the first result in place.
		try {
			if(!configFilial.database.isEmpty()) {
				setFieldsEnabled(false);
			}
		} catch (Exception e) {
			setFieldsEnabled(true);
		}
	}

	/**
	 * Builds the menu holding the save, exit, unlock and clear-history items handled below.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions_configuracao, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns null. The tab specs in onCreate use view ids, so they never ask this factory for
	 * content.
	 */
	@Override
	public final View createTabContent(String arg0) {
		return null;
	}

	/**
	 * No action on tab change, and onCreate does not register this activity as the tab listener.
	 */
	@Override
	public final void onTabChanged(String arg0) {}

	/**
	 * Each handled item returns true to consume the selection.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.act_gravar_alteracoes:
			// Asks for confirmation before saving. The yes button goes to
			// SalvarConfiguracaoListener and the no button to CancelarConfiguracaoListener, both
			// given this activity so they can reach its public widgets.
			AlertDialog dialogConf = new AlertDialog.Builder(this).create();
			dialogConf.setTitle(R.string.titulo_dialog);
			dialogConf.setMessage(getString(R.string.msg_confirmar));
			dialogConf.setButton(getString(R.string.sim), new SalvarConfiguracaoListener(this));
			dialogConf.setButton2(getString(R.string.nao), new CancelarConfiguracaoListener(this));
			dialogConf.show();
			return true;
		case R.id.act_sair_conf:
			// Leaves with result code 0 (ZERO).
			setResult(ZERO);
			finish();
			return true;
		case R.id.act_alterar_conf:
			// Unlock path: shows a password prompt, and VerificarSenhaListener receives both this
			// activity and the input field to check the typed text.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.informe_senha));
			final EditText input = new EditText(this);
			// Combining the text class with the password variation masks the typed characters.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			alert.setView(input);
			alert.setPositiveButton(android.R.string.ok, new VerificarSenhaListener(this, input));
			alert.show();
			return true;
		case R.id.act_limpar_historico:
			// With a negative request code, startActivityForResult delivers no result back, so
			// ActOpcao runs as a plain start.
			Intent intActOpcao = new Intent(this, ActOpcao.class);
			startActivityForResult(intActOpcao, -1);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
}
