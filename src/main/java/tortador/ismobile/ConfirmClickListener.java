/*
 * Handles ActAjuda's confirm button: it asks the user to confirm, then overwrites the shared
 * Config with a hard-coded preset. The preset is chosen by comparing companyName with each company
 * string resource in turn, and the first equal text wins. Each branch sets URLs, connection type,
 * database, port and a fixed group of sales-rule flags, and stamps the company name and current
 * app version; an unmatched name only shows a toast. After the chain, the Config is saved and
 * RESULT_OK set only when ActAjuda.confirmed is true. Answering no sets RESULT_CANCELED.
 */
package tortador.ismobile;

import static tortador.ismobile.ActAjuda.getCompanyName;
import static tortador.ismobile.ActAjuda.getConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.listener.ConfigFactory;
import app.sales.AppUtils;

public final class ConfirmClickListener implements View.OnClickListener {
	
	/**
	 * The activity whose config, companyName, confirmed flag and confirmButton this listener reads
	 * and changes, reached through ActAjuda's static getters or its public fields.
	 */
	private final ActAjuda owner;
	
	public ConfirmClickListener(ActAjuda owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {						
		final ActAjuda activity = this.owner;
		// Positive and negative buttons are added before show(). show() returns at once, so the
		// button-disabling step at the end of onClick runs before the user answers.
		final AlertDialog mensagem = new AlertDialog.Builder(activity).create();
		mensagem.setTitle(R.string.titulo_dialog);
		mensagem.setMessage(activity.getString(R.string.msg_confirmar));
		mensagem.setButton(activity.getString(R.string.sim), 
				new DialogInterface.OnClickListener(){
					// Precondition: companyName must be non-null, because toString() is called on
					// it; the spinner listener in ActAjuda sets it the first time it runs. Each
					// branch compares exact text, so if two company resources had equal text only
					// the earlier branch could match.
					public void onClick(DialogInterface dialog, int which) {				
						if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_2m))) {
							// Matches index 1 of ActAjuda's companies list. In direct setup the
							// seller's host and port suffixes are cleared, then local and remote
							// URLs are set on the Config itself. Factory setup differs:
							// ConfigFactory.prepare receives the local address literal, and
							// setRemoteUrl is called on what it returns.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.254.100");
							getConfig(activity).setRemoteUrl("http://cliente01.example");
							// Every branch sets connection type 1 except the one for index 18,
							// which sets 0.
							getConfig(activity).setConnectionType(1);
							// One of five branches with its own database name, the others being
							// those for indexes 6, 7, 13 and 28. Every other branch uses the
							// shared default database name.
							getConfig(activity).setDatabase("DBCLIENTE01");
							// Every port literal in this chain starts with a colon and is stored
							// separately from the URLs.
							getConfig(activity).setPort(":8080");
							// clearAllowNegativeFlex, clearSkipBlockedOrders and clearUpdateUrl
							// are called in every branch, so those three settings never carry over
							// from the loaded Config once a preset is applied.
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							// useMaxOutsideValue is false in every branch except the one for index
							// 13.
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							// The sales team is enabled only here and in the branches for indexes
							// 7 and 9.
							getConfig(activity).setUseSalesTeam(true);
							// Stores the matched list text as the company, and database has just
							// been set to a non-empty literal. Once this Config is saved, the next
							// onCreate finds this text at index 1 and opens the screen locked on
							// it.
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							// Every branch records the versao string, so a saved preset carries
							// the version that wrote it.
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_alliance))) {							
							// Matches index 2 and uses factory setup. ConfigFactory.prepare gets
							// the activity in four argument slots plus the local address literal,
							// and setRemoteUrl applies to its return value; the suffix clearing
							// and setLocalUrl calls of direct setup do not appear in this branch.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.100", activity).setRemoteUrl("http://cliente02.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							// Item win/loss is on only in this branch and those for indexes 1 to 7
							// except index 1, which sets it false, that is indexes 2, 3, 4, 5, 6
							// and 7.
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_atacadao))) {
							// Matches index 3 and uses the same local address and every same
							// setting as index 2. Only the remote URL differs.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.100", activity).setRemoteUrl("http://cliente03.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_caico_lat))) {
							// Matches index 4, with the same flags, port and database as index 2
							// but a different local address and remote URL.
							ConfigFactory.prepare(activity, activity, activity, "http://10.1.1.100", activity).setRemoteUrl("http://cliente04.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_hpinheiro))) {
							// Matches index 5 and is identical to index 2 apart from the remote
							// URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.100", activity).setRemoteUrl("http://cliente05.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_jbm))) {
							// Matches index 6 and uses direct setup. Its flags and port equal
							// those of index 2, but it has its own database name.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.100");
							getConfig(activity).setRemoteUrl("http://cliente06.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBCLIENTE02");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_jmfrios))) {
							// Matches index 7, the only branch that sets blockVersion and
							// blockCommission to true and releaseNegotiationPF to false. It also
							// has its own database name, a port ending in 8081 and the sales team
							// enabled.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.1");
							getConfig(activity).setRemoteUrl("http://cliente07.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBCLIENTE03");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							// Minimum-value blocking is off here and in the branches for indexes
							// 9, 11 and 35. Every other branch turns it on.
							getConfig(activity).setBlockMinValue(false);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(true);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(true);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(true);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(false);
							getConfig(activity).setBlockCommission(true);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_multVariedades))) {
							// Matches index 9 and uses direct setup on port 11563, with item
							// win/loss off and the sales team on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.1");
							getConfig(activity).setRemoteUrl("http://cliente08.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11563");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(false);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(true);
							getConfig(activity).setCompany(getCompanyName(activity));
							// This branch calls neither setBlockFlex nor setBlockVersion, so both
							// keep whatever values the Config held before the preset was applied.
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_real_sabor))) {
							// Matches index 12 and uses direct setup on port 8080, with item
							// win/loss off and blockFlex off.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.200");
							getConfig(activity).setRemoteUrl("http://cliente09.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							// Stock control is off only here and in the branches for indexes 21,
							// 22 and 23. All others set it to true.
							getConfig(activity).setStockControl(false);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_vitakero))) {
							// Matches index 13 and uses direct setup with its own database name.
							// It is the only branch that sets useMaxOutsideValue to true.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.30.11");
							getConfig(activity).setRemoteUrl("http://cliente10.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBCLIENTE04");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(true);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_embalaTudo))) {
							// Matches index 14 and uses direct setup on port 11563, with
							// late-customer blocking and stock control on and blockFlex off.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.200");
							getConfig(activity).setRemoteUrl("http://cliente11.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11563");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_baratao_frutas))) { 
							// Matches index 15 and uses factory setup on port 8080. Minimum-value,
							// late-customer and stock flags are on, and win/loss and blockFlex are
							// off.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente12.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_serido_plast))) {
							// Matches index 16 and has the same local address and settings as
							// index 15. Only the remote URL differs.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente13.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_doces_lecy))) {
							// Matches index 17 and uses direct setup on port 11563. It is the
							// first branch in the chain to turn late-customer blocking off.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.1.100");
							getConfig(activity).setRemoteUrl("http://cliente14.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11563");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(false);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_kl))) {
							// Matches index 18, the only branch with connection type 0. It turns
							// blockFlex on and late-customer blocking off, and its remote URL
							// literal is the same one the index 36 branch uses.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.1.100");
							getConfig(activity).setRemoteUrl("http://servidor.example");
							// Connection type 0 appears nowhere else in this chain, so after this
							// preset the stored type is the only field distinguishing it from a
							// type-1 Config.
							getConfig(activity).setConnectionType(0);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_sp_atacado))) {
							// Matches index 19 and uses factory setup. Its flags equal those of
							// index 18, with blockFlex on and late-customer blocking off, but the
							// connection type is 1.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.1.100", activity).setRemoteUrl("http://cliente15.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_mmfrios))) {
							// Matches index 20 and uses factory setup on port 8081 with blockFlex
							// and late-customer blocking on. The branches for indexes 8, 10, 32
							// and 34 use exactly these flags and this port.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.100", activity).setRemoteUrl("http://cliente16.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_premium))) {
							// Matches index 10 even though it sits after index 20 in the chain.
							// Matching is by text, so branch order matters only when texts
							// collide. Flags equal index 20's, with a different local address and
							// remote URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.200", activity).setRemoteUrl("http://cliente17.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_premiumpb))) {
							// Matches index 11 and uses direct setup with the same local address
							// and port as index 10. Its flags are the same except that
							// minimum-value blocking is off.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.200");
							getConfig(activity).setRemoteUrl("http://cliente18.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(false);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_massas_nordeste))) {
							// Matches index 8 and has the same local address, port and flags as
							// index 20. Only the remote URL differs.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.100", activity).setRemoteUrl("http://cliente19.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_frango_sepol))) {
							// Matches index 21 and uses factory setup on port 8080, with stock
							// control off and blockFlex on.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.200", activity).setRemoteUrl("http://cliente20.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(false);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_massas_bonsucesso))) {
							// Matches index 22 and is identical to index 21 apart from the remote
							// URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.200", activity).setRemoteUrl("http://cliente21.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(false);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_massas_sfrancisco))) {
							// Matches index 23 and uses direct setup on port 8081, with stock
							// control off and blockFlex on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.100");
							getConfig(activity).setRemoteUrl("http://cliente22.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(false);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_produtos_caico))) {
							// Matches index 24 and uses factory setup on port 8081, with
							// late-customer blocking off and blockFlex on. The branches for
							// indexes 25, 26, 27 and 30 use the same port and flags.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente23.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_wttmassas))) {
							// Matches index 25 and has the same local address, port and flags as
							// index 24. Only the remote URL differs.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente24.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_jr_bombons))) {
							// Matches index 26 and is again identical to index 24 except for the
							// remote URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente25.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_sax_distribuidora))) {
							// Matches index 27 and is identical to index 24 except for the remote
							// URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.1", activity).setRemoteUrl("http://cliente26.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_sabor_do_vale))) {
							// Matches index 28 and uses direct setup with its own database name on
							// port 8081, with late-customer blocking off and blockFlex on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://10.0.0.50");
							getConfig(activity).setRemoteUrl("http://cliente27.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBCLIENTE05");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_serido_frutas))) {
							// Matches index 29 and has index 24's flags but its own local address
							// and port 8080.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.111.106", activity).setRemoteUrl("http://cliente28.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8080");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_doce_fruit))) {
							// Matches index 30 and has the same port and flags as index 24, with a
							// different local address and remote URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.0.200", activity).setRemoteUrl("http://cliente29.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_sj_frios))) {
							// Matches index 31 and uses direct setup on port 11562 with blockFlex
							// on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://203.0.113.10");
							getConfig(activity).setRemoteUrl("http://cliente30.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11562");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							// The only true value for blockLocation anywhere in the chain. Every
							// other branch ends by setting it to false.
							getConfig(activity).setBlockLocation(true);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_cafe_icla))) {
							// Matches index 32 and has the same port and flags as index 20, with
							// its own local address and remote URL.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.100.153", activity).setRemoteUrl("http://cliente31.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_massas_bom_gosto))) {
							// Matches index 33 and uses direct setup on port 11563, with
							// late-customer blocking and blockFlex on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.1.200");
							getConfig(activity).setRemoteUrl("http://cliente32.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11563");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if (getCompanyName(activity).toString().equals(activity.getString(R.string.emp_sorveteria_tradicao))) {
							// Matches index 34 and has the same port and flags as index 20. Its
							// local address literal is the one index 33 uses.
							ConfigFactory.prepare(activity, activity, activity, "http://192.168.1.200", activity).setRemoteUrl("http://cliente33.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(true);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_lacol))) {
							// Matches index 35 and uses direct setup on port 8081, with
							// minimum-value and late-customer blocking off and blockFlex on.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://203.0.113.20");
							getConfig(activity).setRemoteUrl("http://cliente34.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":8081");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(false);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else if(getCompanyName(activity).toString().equals(activity.getString(R.string.emp_indefinido))) {
							// Matches index 36, the last list entry, and uses direct setup on port
							// 11563 with the default database. Late-customer blocking is off and
							// blockFlex on, and its remote URL literal matches index 18's while
							// its connection type is 1.
							getConfig(activity).getSeller().clearHostSuffix();
							getConfig(activity).getSeller().clearPortSuffix();
							getConfig(activity).setLocalUrl("http://192.168.0.1");
							getConfig(activity).setRemoteUrl("http://servidor.example");
							getConfig(activity).setConnectionType(1);
							getConfig(activity).setDatabase("DBPADRAO");
							getConfig(activity).setPort(":11563");
							getConfig(activity).clearAllowNegativeFlex();
							getConfig(activity).setBlockMinValue(true);
							getConfig(activity).setUseMaxOutsideValue(false);
							getConfig(activity).setUseItemWinLoss(false);
							getConfig(activity).clearSkipBlockedOrders();
							getConfig(activity).clearUpdateUrl();
							getConfig(activity).setBlockLateCustomers(false);
							getConfig(activity).setStockControl(true);
							getConfig(activity).setUseSalesTeam(false);
							getConfig(activity).setCompany(getCompanyName(activity));
							getConfig(activity).setBlockFlex(true);
							getConfig(activity).setBlockVersion(false);
							getConfig(activity).setCurrentVersion(activity.getString(R.string.versao));
							getConfig(activity).setReleaseNegotiationPF(true);
							getConfig(activity).setBlockCommission(false);
							getConfig(activity).setBlockLocation(false);
						} else {
							// Reached when no branch's text equals companyName, for example when
							// the prompt at index 0 is chosen and its text differs from every
							// company entry. The Config is then left as it was.
							AppUtils.showLongToast(activity, activity.getString(R.string.empresa_nao_selecionada));
						}
		  
						// Saving depends only on confirmed, not on whether a branch matched. With
						// confirmed true and no match, the unchanged Config is written again and
						// RESULT_OK is still set.
						if (activity.confirmed) {
							activity.saveConfig(getConfig(activity));
							// The result is recorded without finishing the activity. The caller
							// receives it once the activity finishes, for example through the exit
							// menu item.
							activity.setResult(Activity.RESULT_OK);
						}																	
					}
				});
		
		mensagem.setButton2(activity.getString(R.string.nao),
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Only RESULT_CANCELED is recorded here, and the Config in memory and on disk
					// stays untouched.
					activity.setResult(Activity.RESULT_CANCELED);
				}
		});
		mensagem.show();
		// Runs as soon as show() returns, so the button is disabled whether the user later answers
		// yes or no. Only ActAjuda.onCreate enables it again.
		activity.confirmButton.setEnabled(false);	
	}

}
