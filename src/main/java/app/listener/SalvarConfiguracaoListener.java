/*
 * Save handler for the configuration screen. It copies two parallel sets of form fields, one into
 * configMatriz and one into configFilial, and saves each through the config store, showing the
 * store's returned message as a toast. It then returns RESULT_OK and closes the screen. The two
 * blocks match field by field and differ only in which widgets they read, the local radio id and
 * the flag passed to save, so a new setting must be added to both.
 */
package app.listener;

import android.app.Activity;
import android.content.DialogInterface;

import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Config;
import tortador.ismobile.ActConfiguracao;
import tortador.ismobile.R;

import java.io.IOException;

public final class SalvarConfiguracaoListener implements DialogInterface.OnClickListener {

	public final ActConfiguracao configuracao;
	
	public SalvarConfiguracaoListener(ActConfiguracao configuracao) {
		this.configuracao = configuracao;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActConfiguracao ctx = configuracao;
		Config matriz = ctx.configMatriz;
		matriz.seller.code = AppUtils.parseInt(ctx.edtCodVendedor.getText().toString().trim());
		matriz.seller.name = ctx.edtNomeVendedor.getText().toString().trim();
		matriz.localUrl = ctx.edtUrlLocal.getText().toString().trim();
		matriz.serverHost = ctx.edtUrlRemota.getText().toString().trim();
		matriz.serverHostId = ctx.spinnerSufixoHost.getSelectedItemPosition();
		// remoteUrl is the trimmed host text plus a suffix picked by spinner position: position 0
		// gives ".no-ip.info", any other ".ddns.net", so host "loja" at position 1 becomes
		// "loja.ddns.net".
		matriz.remoteUrl = ctx.edtUrlRemota.getText().toString().trim() +
				(ctx.spinnerSufixoHost.getSelectedItemPosition() == 0? 
						".no-ip.info": ".ddns.net");
		// Called after the host fields are set, so it sees the values just read from the form.
		matriz.normalizeHost();
		// connectionType is 0 when the local radio is checked and 1 for any other choice,
		// including none checked.
		if (ctx.groupConexao.getCheckedRadioButtonId() == R.id.rdbLocal) {
			matriz.connectionType = 0;
		} else {
			matriz.connectionType = 1;
		}
		matriz.database = ctx.edtBancoDados.getText().toString().trim();
		matriz.port = ctx.edtPorta.getText().toString().trim();
		matriz.allowNegativeFlex = ctx.chkFlexNegativo.isChecked();
		matriz.blockMinValue = ctx.chkBloqValMinimo.isChecked();
		matriz.useMaxOutsideValue = ctx.chkUsarValorMaxFora.isChecked();
		matriz.useItemWinLoss = ctx.chkUsarPerdeGanha.isChecked();
		matriz.skipBlockedOrders = ctx.chkNaoEnviarPedBloq.isChecked();
		// Unlike the other text fields, the update address is stored without trimming.
		matriz.updateUrl = ctx.edtAtualizacaoRemota.getText().toString();
		matriz.blockLateCustomers = ctx.chkBloqCliAtraso.isChecked();
		matriz.stockControl = ctx.chkControlarEstoque.isChecked();
		matriz.useSalesTeam = ctx.chkUsarEquipeVenda.isChecked();
		matriz.blockFlex = ctx.chkBloqFlex.isChecked();
		matriz.blockVersion = ctx.chkBloqVersao.isChecked();
		// currentVersion comes from the app's version string resource, not from the form.
		matriz.currentVersion = ctx.getString(R.string.versao);
		matriz.releaseNegotiationPF = ctx.chkLiberarNegPF.isChecked();
		matriz.blockCommission = ctx.chkBloqComissao.isChecked();
		matriz.blockLocation = ctx.chkBloqLocalizacao.isChecked();
		matriz.checkinDistance = AppUtils.parseInt(ctx.edtDistanciaCheckin.getText().toString().trim());
		matriz.unlockPaymentPlan = ctx.chkDesBloqPlanoPagto.isChecked();
		// dfeType is 1 when the other-type radio is checked, else 0.
		matriz.dfeType = ctx.radioOutros.isChecked()? 1: 0;
		matriz.hideStock = ctx.chkOcultarEstoque.isChecked();
		matriz.hideMinValue = ctx.chkOcultarValMinimo.isChecked();
		matriz.useMinPercent = ctx.chkCalcValMinPerc.isChecked();
		matriz.releasePriceTable = ctx.chkLiberarTabelaPreco.isChecked();
		matriz.posDestination = ctx.chkDestacarPositivacao.isChecked();
		try {
			// true is passed for this Config and false for the second; the toast shows the text
			// the store returns.
			AppUtils.showLongToast(configuracao, AppRepository.configStore(configuracao).save(matriz, true));
		} catch (IOException e) {
			// A failed save is only printed; the second Config is still saved and the screen still
			// closes with RESULT_OK.
			e.printStackTrace();
		}
		Config filial = ctx.configFilial;
		filial.seller.code = AppUtils.parseInt(ctx.edtCodVendedorFilial.getText().toString().trim());
		filial.seller.name = ctx.edtNomeVendedorFilial.getText().toString().trim();
		filial.localUrl = ctx.edtUrlLocalFilial.getText().toString().trim();
		filial.serverHost = ctx.edtUrlRemotaFilial.getText().toString().trim();
		filial.serverHostId = ctx.spinnerSufixoHostFilial.getSelectedItemPosition();
		filial.remoteUrl = ctx.edtUrlRemotaFilial.getText().toString().trim() +
				(ctx.spinnerSufixoHostFilial.getSelectedItemPosition() == 0? 
						".no-ip.info": ".ddns.net");
		filial.normalizeHost();
		// This block checks rdbLocal2, the second section's local radio, and otherwise mirrors the
		// first one.
		if (ctx.groupConexaoFilial.getCheckedRadioButtonId() == R.id.rdbLocal2) {
			filial.connectionType = 0;
		} else {
			filial.connectionType = 1;
		}
		filial.database = ctx.edtBancoDadosFilial.getText().toString().trim();
		filial.port = ctx.edtPortaFilial.getText().toString().trim();
		filial.allowNegativeFlex = ctx.chkFlexNegativoFilial.isChecked();
		filial.blockMinValue = ctx.chkBloqValMinimoFilial.isChecked();
		filial.useMaxOutsideValue = ctx.chkUsarValorMaxForaFilial.isChecked();
		filial.useItemWinLoss = ctx.chkUsarPerdeGanhaFilial.isChecked();
		filial.skipBlockedOrders = ctx.chkNaoEnviarPedBloqFilial.isChecked();
		filial.updateUrl = ctx.edtAtualizacaoRemotaFilial.getText().toString();
		filial.blockLateCustomers = ctx.chkBloqCliAtrasoFilial.isChecked();
		filial.stockControl = ctx.chkControlarEstoqueFilial.isChecked();
		filial.useSalesTeam = ctx.chkUsarEquipeVendaFilial.isChecked();
		filial.blockFlex = ctx.chkBloqFlexFilial.isChecked();
		filial.blockVersion = ctx.chkBloqVersaoFilial.isChecked();
		filial.currentVersion = ctx.getString(R.string.versao);
		filial.releaseNegotiationPF = ctx.chkLiberarNegPFFilial.isChecked();
		filial.blockCommission = ctx.chkBloqComissaoFilial.isChecked();
		filial.blockLocation = ctx.chkBloqLocalizacaoFilial.isChecked();
		filial.checkinDistance = AppUtils.parseInt(ctx.edtDistanciaCheckinFilial.getText().toString().trim());
		filial.unlockPaymentPlan = ctx.chkDesBloqPlanoPagtoFilial.isChecked();
		filial.dfeType = ctx.radioOutrosFilial.isChecked()? 1: 0;
		filial.hideStock = ctx.chkOcultarEstoqueFilial.isChecked();
		filial.hideMinValue = ctx.chkOcultarValMinimoFilial.isChecked();
		filial.useMinPercent = ctx.chkCalcValMinPercFilial.isChecked();
		filial.releasePriceTable = ctx.chkLiberarTabelaPrecoFilial.isChecked();
		filial.posDestination = ctx.chkDestacarPositivacaoFilial.isChecked();
		try {
			AppUtils.showLongToast(configuracao,
					AppRepository.configStore(configuracao).save(filial, false));
		} catch (IOException e) {
			e.printStackTrace();
		}
		configuracao.setResult(Activity.RESULT_OK);
		configuracao.finish();
	}
}
