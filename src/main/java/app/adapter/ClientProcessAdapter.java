/*
 * Shows one row per Customer with the name, a city and phone block, three status markers, and a
 * nested order list that a long press on the recover button fills in. The Config given to the
 * constructor builds one WebServiceClient, which is shared by every row's long-press
 * RemoteListTask along with a fresh OrderListAdapter and the customer id. Taps on a whole row go
 * to the public listener field, which is read at tap time, so it may be set after the adapter is
 * created. Row backgrounds alternate by position parity.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.RemoteListTask;
import app.remote.WebServiceClient;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Customer;

import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.Date;

public final class ClientProcessAdapter extends ArrayAdapter<Customer> {

        public final Context         context;
        /**
         * Built once in the constructor and handed to every RemoteListTask this adapter starts.
         */
        public final WebServiceClient processStore;
        /**
         * The constructor leaves this null; row taps are dropped until a caller assigns it.
         */
        public OnItemClickListener listener;

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * Every element must be a Customer, because getView uses getItem results as Customer
         * objects.
         */
        public ClientProcessAdapter(Context context, ArrayList processCustomerList, Config config) {
        super(context, R.layout.row_linha_proc_cliente, processCustomerList);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.processStore = new WebServiceClient(config);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as is, so every view state set below must be set on each bind
        // and not only when the row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater   = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_linha_proc_cliente, parent, false);
        }

        TextView txtNome         = (TextView) convertView.findViewById(R.id.txt_nome);
        TextView txtDados        = (TextView) convertView.findViewById(R.id.txt_info);
        ImageView imgPastaVermelha = (ImageView) convertView.findViewById(R.id.imgExclamacao);
        ImageView imgPastaAmarela = (ImageView) convertView.findViewById(R.id.imgExclamacao2);
        ImageView imgPastaNegativado = (ImageView) convertView.findViewById(R.id.imgNegativado);

        ImageView btnRecuperar   = (ImageView) convertView.findViewById(R.id.btn_recuperar);

        final RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
        // Set on every bind, recycled rows included, so the nested list has a layout manager
        // before the long press attaches an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Replaced on each bind so the captured position belongs to the row now shown and not to
        // the row this view last held.
        btnRecuperar.setOnLongClickListener(new View.OnLongClickListener() {

             @Override
            public boolean onLongClick(View view) {

                // Each long press attaches a new empty adapter, dropping whatever the nested list
                // showed before. The task then gets that adapter, the shared client and the
                // customer id.
                ArrayList<Object> orders = new ArrayList<Object>();
                OrderListAdapter orderListAdapter = new OrderListAdapter(context, orders);

                recyclerView.setAdapter( orderListAdapter );

                Customer customer = getItem(position);
                RemoteListTask remoteListTask = new RemoteListTask(context, orderListAdapter, processStore, customer.id);
                remoteListTask.execute();

                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        Customer customer = getItem(position);
        txtNome.setText( customer.toString() );

        txtNome.setTextColor(Color.BLACK);

        // The lines are joined with CR LF. A null identity or identity.city throws here, before
        // the markers are set.
        String noPrint = "CID.: " + customer.identity.city.toString() + "\r\n" +
                         "TEL.: " + customer.formatAddress();

        // On large screens the category line is always added. The RESPONSAVEL line is added only
        // when customer.city is non-null and non-empty.
        if (AppUtils.isLargeScreen(this.context)) {
            noPrint += "\r\nCATEGORIA: " + customer.category.toString();

            if (customer.city != null && 
                customer.city.length() > 0)
                noPrint += "\r\nRESPONSAVEL: " + customer.city;
        }

        txtDados.setText( noPrint );
        txtDados.setTextColor(Color.parseColor("#2F4F4F"));

        if (AppUtils.isLargeScreen(this.context)) {
            txtNome.setTextSize(18);
            txtDados.setTextSize(18);
        }

        // === IMAGEM PASTA
        Date dtVisit = customer.lastOrderDate;
        Date dtAtual = new Date();

        int diff = 0;

        // A null lastOrderDate throws here and the catch leaves diff at 0, so the red marker stays
        // hidden. The division truncates, so 29 days 23 hours gives 29, and a visit in the future
        // gives a negative value. 1000*60*60*24 = 86,400,000 fits in an int.
        try {
            long diffInMillis = dtAtual.getTime() - dtVisit.getTime();
            diff = (int)(diffInMillis / (1000 * 60 * 60 * 24));
        } catch (Exception ex) {
            diff = 0;
        }

        // === IMAGEM PASTA
        if (diff >= 30) {
            imgPastaVermelha.setVisibility(View.VISIBLE);
        } else {
            imgPastaVermelha.setVisibility(View.INVISIBLE);
        }

        // Only the exact value 1 shows the yellow marker, and any other value hides it.
        if (customer.hasNonInvoicedOrders == 1)
            imgPastaAmarela.setVisibility(View.VISIBLE);
        else
            imgPastaAmarela.setVisibility(View.INVISIBLE);

        // Unlike the other two markers, GONE collapses this marker's space when the customer is
        // not flagged.
        if (customer.negative == 1)
            imgPastaNegativado.setVisibility(View.VISIBLE);
        else
            imgPastaNegativado.setVisibility(View.GONE);

        // Rebound on each bind for the same reason as the long-click listener, so the reported
        // position matches the visible row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Even positions (0, 2, 4) get botao_suave and odd positions (1, 3) get botao_branco.
        int idLayout = position % 2 == 0 ? R.drawable.botao_suave : R.drawable.botao_branco;
        Drawable drawable = this.context.getDrawable(idLayout);

        convertView.setBackground(drawable);

        return convertView;
    }
}
