/*
 * Lists customers from the AppRepository catalog, loading every client first if the catalog is
 * empty. A separator row is inserted each time a customer's first character differs from the
 * previous one. Separators are Customer objects with id -1 whose name is that character, and their
 * indices go into separatorPositions so the adapter draws them with a second layout. Tapping a row
 * stores that list entry as the current order's customer, sets RESULT_OK and finishes.
 */
package tortador.ismobile;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import app.repository.AppRepository;

import app.sales.Customer;

public class ActProcurarCliente extends ListActivity implements View.OnClickListener {

	public ClientAdapter adapter;
	/**
	 * Scratch: the customer of the row being drawn (getItem) or added (onCreate); not the choice.
	 */
	public Customer currentCustomer;

	/**
	 * Starts as "?" so the first customer gets a separator, unless its text itself starts with
	 * "?".
	 */
	public String lastInitial = "?";

	/**
	 * Caches the row's label in the view tag so recycled rows skip findViewById.
	 */
	public static final class ViewHolder {

		public TextView label;
	}

	public final class ClientAdapter extends BaseAdapter {

        /**
         * Holds real customers and separator entries together, in display order; list positions
         * index straight into it.
         */
        public final ArrayList items = new ArrayList();
        /**
         * Indices into items that are separators, stored as boxed Integers; getItemViewType looks
         * positions up here.
         */
        public final TreeSet separatorPositions = new TreeSet();
        /**
         * Shared state written by getItem and read by getView, so getItem must run for a row
         * before its color is applied.
         */
        public int textColor;
		public final LayoutInflater inflater;
		 
		public ClientAdapter() {
			
			inflater = (LayoutInflater) ActProcurarCliente.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			textColor = Color.BLUE;
		}

		@Override
		public int getViewTypeCount() {
			
			// Type 0 is a customer row and type 1 a separator; ListView only passes back a
			// recycled view of the same type.
			return 2;
		}

		@Override
		public int getItemViewType(int pos) {
			
			return this.separatorPositions.contains(pos) ? 1 : 0;
		}
		
		// Also sets the text color that getView gives this row
		@Override
		public String getItem(int pos) {
			
			currentCustomer = (Customer) items.get(pos);
			String prefix = "";
			// A parcelCount of 1 gets a "*" prefix and blue text; anything else is gray. This also
			// overwrites currentCustomer.
			boolean fixedOrder = currentCustomer.parcelCount == 1;

			if (fixedOrder) {
				textColor = Color.BLUE;
				prefix = "*";
			} else {
				textColor = Color.GRAY;
			}

            StringBuilder stringBuilder;
            // Separators, marked by id -1, show just their initial. Real customers show toString,
            // a CRLF line break, then describeContact.
            if (currentCustomer.id != -1) {

                stringBuilder = new StringBuilder(prefix).append(currentCustomer.toString()).append("\r\n");

                stringBuilder.append(currentCustomer.describeContact());
            } else {

                stringBuilder = new StringBuilder(prefix).append(currentCustomer.name);
            }

			return stringBuilder.toString();
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			int type = getItemViewType(pos);
			// getItem sets textColor for this row, so it runs before the color is applied.
			String text = this.getItem(pos);
			ViewHolder holder;

			// A fresh row inflates the layout for its type and stores the holder as the tag. A
			// recycled row reuses the tag and only updates color and text.
			if (convertView == null) {

				holder = new ActProcurarCliente.ViewHolder();

				switch (type) {
					
				case 0:
					convertView = inflater.inflate(R.layout.child_row, null);
					holder.label = (TextView) convertView.findViewById(R.id.grp_child);
					holder.label.setTextColor(textColor);
					break;
					
				case 1:
					convertView = inflater.inflate(R.layout.row_layout_separador, null);
					holder.label = (TextView) convertView.findViewById(R.id.separador);
					holder.label.setTextColor(textColor);
					break;
				}

				convertView.setTag(holder);

			} else {
				holder = (ActProcurarCliente.ViewHolder) convertView.getTag();
				holder.label.setTextColor(textColor);
			}
			holder.label.setText(text);

			return convertView;
		}

		@Override
		public int getCount() {
			
			return items.size();
		}

		@Override
		public long getItemId(int pos) {
			
			// The id is the position, and onListItemClick reads items by position.
			return pos;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.adapter = new ActProcurarCliente.ClientAdapter();
		
		// The catalog is loaded only when it holds no customers, so a partly filled catalog is
		// listed as it is.
		if(AppRepository.getCatalog(this).customers.size() == 0)

			AppRepository.getCatalog(this).loadAllClients();
		
		// Grouping compares only with the previous initial, so the catalog order decides the
		// separators. For example, "Ana", "Bruno", "Alice" yield separators A, B and A again.
		for (int i = 0; i < AppRepository.getCatalog(this).customers.size(); i++) {
			
			currentCustomer = (Customer) AppRepository.getCatalog(this).customers.get(i);

			// The comparison ignores case, so "alberto" after "Ana" stays under the same
			// separator. Each customer's toString must be non-empty for substring(0, 1) to
			// succeed.
			if (!String.valueOf(currentCustomer.toString().substring(0, 1)).equalsIgnoreCase(lastInitial)) {
				
				lastInitial = currentCustomer.toString().substring(0, 1);
				// Separator row for a new initial letter
				Customer separator = new Customer();
				separator.id = -1;
				separator.name = lastInitial;
				adapter.items.add(separator);
				// Records the index the separator just took. For example, the first customer puts
				// a separator at 0 and itself at 1.
				adapter.separatorPositions.add(adapter.items.size() - 1);
				adapter.notifyDataSetChanged();
			}
			adapter.items.add(currentCustomer);
			adapter.notifyDataSetChanged();
		}
		this.setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public final void onListItemClick(ListView lv, View v, int position, long id) {
		
		super.onListItemClick(lv, v, position, id);
		// Reads the tapped entry from items directly. The caller gets the choice through the
		// session's current order, not through result data.
		Customer selectedCliente = (Customer) adapter.items.get(position);
		AppRepository.getSession(this).currentOrder.customer = selectedCliente;
		this.setResult(RESULT_OK);
		this.finish();
	}
}
