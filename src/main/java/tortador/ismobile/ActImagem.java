/*
 * Shows one product passed in the "produto" intent extra. Text views get its description, groups,
 * stock figures and info, and a pie chart draws two slices from packSize and requiresRounding. An
 * ImageDownloadTask treats the product's barcode value as an image URL, decodes it off the UI
 * thread and hands the bitmap to imageView in onPostExecute. The exit menu item finishes the
 * activity.
 */
package tortador.ismobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import app.sales.Product;

public class ActImagem extends Activity {
	public ImageView imageView = null;
	public TextView descriptionView;
	public TextView manufacturerView;
	public TextView requirementView;
	public PieChart chartView;
	public TextView infoView;
	public Product product = null;

	public ActImagem() {
		new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagem);
		// Every later line of onCreate reads from product, so the activity needs this extra to
		// start.
		product = (Product) getIntent().getSerializableExtra("produto");
		imageView = (ImageView) findViewById(R.id.imageView);
		descriptionView = (TextView) findViewById(R.id.edtProdutoDescricao);
		manufacturerView = (TextView) findViewById(R.id.edtFabricante);
		requirementView = (TextView) findViewById(R.id.edtGrupo);
		infoView = (TextView) findViewById(R.id.edtProdutoInformacao);
		chartView = (PieChart) findViewById(R.id.char_view);
		// Chart styling: a hole radius of 25, a fully transparent outer ring, the meta label in
		// the centre, and no labels drawn on the slices, so slice names appear only in the legend.
		chartView.setRotationEnabled(true);
		chartView.setHoleRadius(25f);
		chartView.setTransparentCircleAlpha(0);
		chartView.setCenterText(getString(R.string.meta));
		chartView.setCenterTextSize(10f);
		chartView.setDrawEntryLabels(false);
		Description description = new Description();
		description.setText(getString(R.string.meta_pos_cliente));
		chartView.setDescription(description);
		Log.d("GRAFICO", "addDataSet: started");

		ArrayList<PieEntry> pieEntries = new ArrayList<>();
		ArrayList<String> pieEntryLabels = new ArrayList<>();
		// Two slices: the first is sized by packSize and labelled "Meta", the second is sized by
		// requiresRounding and labelled "Meta Atingida".
		pieEntries.add(new PieEntry(product.packSize, "Meta"));
		pieEntryLabels.add("Meta");
		pieEntries.add(new PieEntry(product.requiresRounding, "Meta Atingida"));
		pieEntryLabels.add("Meta Atingida");
		PieDataSet dataSet = new PieDataSet(pieEntries, "");
		dataSet.setSelectionShift(2f);
		dataSet.setValueTextSize(12f);
		// Colors are applied to entries in order, so with two entries the slices are gray and
		// blue.
		ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.GRAY);
        colors.add(Color.BLUE);
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        colors.add(Color.CYAN);
        colors.add(Color.YELLOW);
        colors.add(Color.MAGENTA);
 
        dataSet.setColors(colors);
		dataSet.setSelectionShift(20f);

		// legend layout and position
		Legend legend = chartView.getLegend();
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		legend.setOrientation(Legend.LegendOrientation.VERTICAL);
		legend.setDrawInside(false);

		PieData pieData = new PieData(dataSet);
		chartView.setData(pieData);
		chartView.invalidate();
		chartView.setVisibility(View.VISIBLE);
		// Each text view gets a short prefix. The group view holds three lines joined with CRLF:
		// group, then subgroup, then stock with pack quantity and unit code.
		descriptionView.setText("Desc.: " + product.description);
		manufacturerView.setText("Fabr.: " + product.units.toString());
		requirementView.setText("Grup.: " + product.rules.toString() + "\r\nSgru.: " + product.tax.toString() + "\r\nEstq.: " + product.margin + " - Qtd.Emb.: " + product.packCount + " - UND: " + product.measureUnit.code);
		infoView.setText("Info.: " + product.taxCode);
		try {
			// The download starts only when a barcode value is present. An exception while
			// starting it is swallowed, and the screen stays without an image.
			if (product.barcode != null) {
				new ImageDownloadTask().execute(new String[] { product.barcode.toString().replaceAll("\\\\", "/") });
			}
		} catch (Exception e) {
		}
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

	public final class ImageDownloadTask extends AsyncTask<String, Integer, Object> {
		public ImageDownloadTask() {
		}

		protected Object doInBackground(String... arg) {
			URL url;
			String code = arg[0];
			// An empty string skips the network and returns null. An IOException while opening or
			// reading the stream also returns null, as does a stream that cannot be decoded.
			if (!code.isEmpty()) {
				try {
					url = new URL(code);
					return BitmapFactory.decodeStream(url.openStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Object bmp) {
			// Runs on the UI thread, and a null result is passed to setImageBitmap as is.
			imageView.setImageBitmap((Bitmap) bmp);
			cancel(true);
		}
	}
}
