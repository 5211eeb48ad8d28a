/*
 * Shows a route sales summary: after refreshing the report repository it writes order count, item
 * and packaging quantities, product and customer positivation, total value and flex figures into
 * labelled text views. When several route reports exist, each one overwrites the same views, so
 * only the last stays on screen; with none, the views keep their layout text.
 */
package tortador.ismobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.repository.AppRepository;

import app.sales.AppUtils;
import app.sales.RouteReport;

public class ActRelatorio extends Activity {
	
	@Override
	public void onBackPressed() {
	    finish();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relatorio);
		
		final TextView textViewQtdPedidos = (TextView)findViewById(R.id.textQtdPedido);
		final TextView textViewQtdItens = (TextView)findViewById(R.id.textQtdItem);
		final TextView textViewQtdEmbalagem = (TextView)findViewById(R.id.textQtdEmbalagem);
		final TextView textViewPositivacaoProduto = (TextView)findViewById(R.id.textPositProduto);
		final TextView textViewPositivacaoCliente = (TextView)findViewById(R.id.textPositCliente);
		final TextView textViewValorTotal = (TextView)findViewById(R.id.textValorTotal);
		final TextView textViewComissao = (TextView)findViewById(R.id.textComissao);
		final TextView textViewFlex = (TextView)findViewById(R.id.textFlex);
		final TextView textViewSaldoFlex = (TextView)findViewById(R.id.textSaldoFlex);
		
		// refresh runs before getRouteReports is read so the figures come from current data.
		AppRepository.reports(this).refresh();
		
		// Starts as an empty report and is replaced by each list element; it is only read inside
		// the loop.
		RouteReport report = new RouteReport();
		
		if (AppRepository.reports(this).getRouteReports().size() > 0){			
			for(int i=0; i<AppRepository.reports(this).getRouteReports().size();i++) {
				report = (RouteReport)AppRepository.reports(this).getRouteReports().get(i);
				
				textViewQtdPedidos.setText("Qtd. pedidos...: " + AppUtils.intToString(report.orderCount));							
				textViewQtdItens.setText("Qtd. itens.....: " + AppUtils.formatCurrency(report.packagingQty, 0));
				textViewQtdEmbalagem. setText("Qtd. embalagem.: " + AppUtils.formatCurrency(report.packagingUnits, 0));
				textViewPositivacaoProduto.setText("Posit. produto.: " + AppUtils.intToString(report.productPosition));
				textViewPositivacaoCliente.setText("Posit. cliente.: " + AppUtils.intToString(report.customerPosition));
				textViewValorTotal.setText("Valor Total....: " + AppUtils.formatCurrency(report.totalValue, 2));
				textViewComissao.setText("Comissão.......: " + AppUtils.formatCurrency(report.flex, 2));
				textViewFlex.setText("Flex...........: " + AppUtils.formatCurrency(report.flexBalance, 2));
				textViewSaldoFlex.setText("Saldo flex.....: " + AppUtils.formatCurrency(report.otherRevenue, 2));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);    
		super.onCreateOptionsMenu(menu);		
	 
		// The exit item is added in code with id 1 instead of from a menu resource;
		// onOptionsItemSelected matches that same id.
		menu.add(0, 1, 0, "Sair");
		
		return result;	   
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After finishing on id 1 the call still goes on to the superclass, and the method returns
		// its result for every item.
		if (item.getItemId() == 1){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
