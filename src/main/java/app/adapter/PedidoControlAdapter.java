/*
 * Shows orders in a list with a view holder per row, and colours each row's payment and total
 * fields and picks its status icon from the order's flags and the Config. The row also shows order
 * number, priority, subtotal, date, customer, a weight figure, optional icons and note, and a
 * margin summary. The same list is given to ArrayAdapter and kept in pedidos, and getView reads
 * from pedidos by position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.Locale;

import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Order;

public final class PedidoControlAdapter extends ArrayAdapter<Order> {

    public final Context context;

    /**
     * This is the same list passed to ArrayAdapter, so changes made through either one are seen by
     * both.
     */
    public ArrayList<Order> pedidos = new ArrayList<>();

    public final Config settings;

    public final int rowLayout = R.layout.row_controle_pedido;

    public PedidoControlAdapter(Context _context,
                                ArrayList<Order> _pedidos,
                                final Config settings) {

        super(_context, R.layout.row_controle_pedido, _pedidos);

        this.context = _context;
        pedidos = _pedidos;
        this.settings = settings;

    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {

        final View row;
        final PedidoViewHolder viewHolder;

        if (convertView == null) {

            // The inflater is taken from the Activity, so the context passed in must be an
            // Activity or this cast fails.
            row = ((Activity) this.context).getLayoutInflater().inflate(this.rowLayout, parent, false);

            viewHolder = new PedidoViewHolder();

            viewHolder.statusImage = row.findViewById(R.id.img_status);
            viewHolder.idText = row.findViewById(R.id.txt_id_pedido);
            viewHolder.itemText = row.findViewById(R.id.txt_item_pedido);
            viewHolder.qtdText = row.findViewById(R.id.txt_qtd_pedido);
            viewHolder.dataText = row.findViewById(R.id.txt_data_pedido);
            viewHolder.pagamentoText = row.findViewById(R.id.txt_forma_pagamento);
            viewHolder.totalText = row.findViewById(R.id.txt_total);
            viewHolder.clienteText = row.findViewById(R.id.txt_cliente);
            viewHolder.pesoText = row.findViewById(R.id.txt_peso);
            viewHolder.negociacaoImage = row.findViewById(R.id.img_negocicao);
            viewHolder.pausarImage = row.findViewById(R.id.img_pausar);
            viewHolder.observacaoText = row.findViewById(R.id.txt_observacao);
            viewHolder.margemText = row.findViewById(R.id.txt_margem);

            // The holder is stored on the row so that a recycled row skips the findViewById
            // lookups.
            row.setTag(viewHolder);

        } else {

            row = convertView;
            viewHolder = (PedidoViewHolder) row.getTag();

        }

        final Order pedido = pedidos.get(position);


        // A row reads like "P# 1234 It.: 5 Qtd.: 10.0", built from orderNumber, priority and
        // subtotal.
        final String id = String.format("P# %s", pedido.orderNumber);
        final String item = String.format(" It.: %s", pedido.priority);
        final String qtd = " Qtd.: " + String.valueOf(pedido.subtotal);
        final String data = AppUtils.formatDate(pedido.orderDate, "dd/MM/yy HH:mm");

        viewHolder.idText.setText(id);
        viewHolder.itemText.setText(item);
        viewHolder.qtdText.setText(qtd);
        viewHolder.dataText.setText(data);
        viewHolder.pagamentoText.setText(pedido.paymentCondition.toString());
        viewHolder.clienteText.setText(pedido.customer.toString());
        // The total shown comes from margin, formatted with two decimals.
        viewHolder.totalText.setText(AppUtils.formatCurrency(pedido.margin, 2));

        // Checked first: an approved order that is neither blocked nor confirmed, with
        // blockLocation on, is shown pink with the no-check-in icon.
        if (pedido.approved && !(pedido.blocked || pedido.confirmed) && this.settings.blockLocation) {

            viewHolder.pagamentoText.setTextColor(ContextCompat.getColor(this.context, R.color.colorRosa));
            viewHolder.totalText.setTextColor(ContextCompat.getColor(this.context, R.color.colorRosa));
            viewHolder.statusImage.setImageResource(R.drawable.ic_sem_checkin_24);

        } else if (!pedido.printable && !pedido.minimumChecked) {

            // If neither printable nor minimumChecked is set, the order is shown green with the OK
            // icon; any other combination falls through to red.
            viewHolder.pagamentoText.setTextColor(ContextCompat.getColor(this.context, R.color.verde_suave));
            viewHolder.totalText.setTextColor(ContextCompat.getColor(this.context, R.color.verde_suave));
            viewHolder.statusImage.setImageResource(R.drawable.status_ok);

        } else {

            viewHolder.pagamentoText.setTextColor(ContextCompat.getColor(this.context, R.color.vermelho_suave));
            viewHolder.totalText.setTextColor(ContextCompat.getColor(this.context, R.color.vermelho_suave));
            viewHolder.statusImage.setImageResource(R.drawable.status_bloq);

        }

        // The weight figure comes from totalDiscount rounded to scale 0 and is prefixed with
        // "PB.".
        viewHolder.pesoText.setText(String.format("PB.%s", AppUtils.roundScale(pedido.totalDiscount, 0)));

        // Both branches set visibility so that a recycled row never keeps the previous order's
        // icon.
        if (pedido.sent) {

            viewHolder.negociacaoImage.setVisibility(View.VISIBLE);

        } else {

            viewHolder.negociacaoImage.setVisibility(View.GONE);

        }

        if (pedido.delivered) {

            viewHolder.pausarImage.setVisibility(View.VISIBLE);

        } else {

            viewHolder.pausarImage.setVisibility(View.GONE);
        }

        // A null or empty note hides the field; otherwise the note is shown.
        if (pedido.note == null || pedido.note.isEmpty()) {

            viewHolder.observacaoText.setVisibility(View.GONE);

        } else {

            viewHolder.observacaoText.setText(pedido.note);
            viewHolder.observacaoText.setVisibility(View.VISIBLE);

        }

        // Both parts depend on discountPercent, e.g. 12.5 and an averageMargin of 8 give "ML
        // (%12.50) MD (%8.00)", while 0 gives "ML MD". Locale.US keeps the decimal point a dot.
        final String ml = "ML" + ((pedido.discountPercent > 0) ? ((" (%") + String.format(Locale.US, "%.2f", pedido.discountPercent) + (")")) : (""));
        final String md = " MD" + ((pedido.discountPercent > 0) ? ((" (%") + String.format(Locale.US, "%.2f", pedido.averageMargin) + (")")) : (""));

        viewHolder.margemText.setText(ml + md);

        // Rows alternate between white at even positions and light blue at odd ones.
        final int backgroundId = ((position % 2) == 0) ? (R.drawable.botao_branco) : (R.drawable.botao_azul_suave);

        row.setBackground(ContextCompat.getDrawable(this.context, backgroundId));

        return row;

    }

    /**
     * Caches a row's child views. Fields are filled once when the row is inflated and read on
     * every later bind.
     */
    public static final class PedidoViewHolder {

        public ImageView statusImage;
        public TextView idText;
        public TextView dataText;
        public TextView itemText;
        public TextView qtdText;
        public TextView pagamentoText;
        public TextView totalText;
        public ImageView pausarImage;
        public ImageView negociacaoImage;
        public TextView clienteText;
        public TextView observacaoText;
        public TextView pesoText;
        public TextView margemText;

    }

}
