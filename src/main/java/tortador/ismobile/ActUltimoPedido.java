/*
 * Shows the last order of the customer passed under "cliente": its payment plan, date, total value
 * with item count, and one row per order item. The order comes from the session's findLastOrder;
 * OrderItemAdapter then renders each Bet in the order's items as its state above its own text in
 * black.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import app.repository.AppRepository;

import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.Customer;
import app.sales.Order;

public class ActUltimoPedido extends Activity {
	
	public Order order;
	public Customer client;
	
	public TextView planText;
	public TextView dateText;
	public TextView totalText;
	public ListView itemList;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ultimo_pedido);
		
		this.client = (Customer)this.getIntent().getSerializableExtra("cliente");
		
		this.planText = (TextView)findViewById(R.id.textPlanoPagamento);
		this.dateText = (TextView)findViewById(R.id.textData);
		this.totalText = (TextView)findViewById(R.id.textValorTotal);
		this.itemList = (ListView)findViewById(R.id.lista);

        try {
            this.order = AppRepository.session(this).findLastOrder(this.client);
        } catch (final ParseException ignored) {}


        this.planText.setText("PLANO PAGTO: "+this.order.paymentCondition.toString());
        this.dateText.setText("DATA: "+AppUtils.formatDateTime(this.order.orderDate));
        // The total uses the order's totalValue with 2 as formatCurrency's second argument, and
        // the count is the size of items, the same list shown below.
        this.totalText.setText("VALOR TOTAL: "+AppUtils.formatCurrency(this.order.totalValue(),2)+"  -  ITEM(NS): "+this.order.items.size());
        
        this.itemList.setAdapter(new OrderItemAdapter(this.order.items));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_sair, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.act_sair:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An inner class, not static, so it uses the enclosing activity as context and for
	 * getSystemService.
	 */
	public final class OrderItemAdapter extends ArrayAdapter<Bet> {
		public OrderItemAdapter(ArrayList<Bet> list) {
	        super(ActUltimoPedido.this, R.layout.row_linha_simples, list);
	    }

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A recycled row is reused as is; only a null contentView inflates a new row from
			// row_linha_simples.
			if (contentView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contentView = inflater.inflate(R.layout.row_linha_simples, parent, false);
			}
	        
			final TextView nomeProduto = (TextView) contentView.findViewById(R.id.itemDescrPai);
			final Bet betItem = this.getItem(position);
	        // "\r\n" puts the state on its own line above the item text; the color is set on every
	        // bind, so reused rows also show black.
	        nomeProduto.setText(betItem.state.toString() + "\r\n" + betItem.toString());
	        nomeProduto.setTextColor(Color.BLACK);

	        return contentView;
		} 
    }
}
