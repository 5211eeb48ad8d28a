/*
 * Computes either a markup factor or a margin percentage from a purchase value and a sale value
 * typed by the user, when Calcular is pressed. Nothing happens while either field is empty. The
 * markup box starts checked, and the choice between the two formulas depends only on that box.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActMarkup extends Activity {
	public TextView purchaseValueView;
	public TextView saleValueView;
	public TextView markupView;
	public Button calculateButton;
	public CheckBox markupCheckBox;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_markup);
		purchaseValueView = (TextView) findViewById(R.id.edtValorCompra);
		saleValueView = (TextView) findViewById(R.id.edtValorVenda);
		markupView = (TextView) findViewById(R.id.edtMarkup);
		calculateButton = (Button) findViewById(R.id.btnCalcular);
		markupCheckBox = (CheckBox) findViewById(R.id.chkMarkup);
		CheckBox marginCheckBox = (CheckBox) findViewById(R.id.chkMargem);
		markupCheckBox.setChecked(true);
		calculateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (purchaseValueView.getText().toString().length() > 0 && saleValueView.getText().toString().length() > 0) {
					double purchaseValue = Double.parseDouble(purchaseValueView.getText().toString());
					double saleValue = Double.parseDouble(saleValueView.getText().toString());
					if (markupCheckBox.isChecked()) {
						// Markup is sale divided by purchase, printed with three decimals and a
						// dot as separator. For example, purchase 80 and sale 100 give 1.250, and
						// a purchase of 0 gives Infinity.
						markupView.setText(String.format(Locale.US, "%.3f", saleValue / purchaseValue));
					} else {
						// Margin is profit as a percentage of the sale price. For example,
						// purchase 80 and sale 100 give (100 - 80) / 100 * 100 = 20.000.
						markupView.setText(String.format(Locale.US, "%.3f", ((saleValue - purchaseValue) / saleValue) * 100));
					}
				}
			}
		});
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

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
