/*
 * Colors each two-line list row by the text of its second line: red when it contains
 * R.string.perde, blue when it contains R.string.ganha, and a fixed parsed color otherwise. The
 * rows themselves come from SimpleAdapter binding into the built-in two-line layout.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TwoLineListItem;

import tortador.ismobile.ActPedidoPesquisa;
import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderItemAdapter extends SimpleAdapter {
	public final ActPedidoPesquisa activity;

	public OrderItemAdapter(ActPedidoPesquisa activity,
			ActPedidoPesquisa context, ArrayList<HashMap<String, String>> data,
			String[] from, int[] to) {
		super(context, data, android.R.layout.simple_list_item_2, from, to);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only because the constructor fixes android.R.layout.simple_list_item_2,
		// whose root is a TwoLineListItem. Every branch below sets both lines, so a recycled row
		// never keeps its earlier color.
		TwoLineListItem row = (TwoLineListItem) super.getView(position,
				convertView, parent);

		if ((row.getText2().getText().toString()).contains(activity
				.getString(R.string.perde))) {
			row.getText1().setTextColor(Color.RED);
			row.getText2().setTextColor(Color.RED);
		} else if ((row.getText2().getText().toString()).contains(activity
				.getString(R.string.ganha))) {
			row.getText1().setTextColor(Color.BLUE);
			row.getText2().setTextColor(Color.BLUE);
		} else {
			row.getText1().setTextColor(Color.parseColor("#2F4F4F"));
			row.getText2().setTextColor(Color.parseColor("#2F4F4F"));
		}

		return row;

	}
}
