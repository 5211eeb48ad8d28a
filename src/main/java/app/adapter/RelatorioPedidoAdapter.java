/*
 * Binds orders to RecyclerView rows for the order report. Each row shows the order and seller
 * numbers, date, customer, payment condition, delivery note, item count, quantity and total, plus
 * optional divergence, NF-e and flex fields that appear only when the order's values call for
 * them. onCreateViewHolder inflates a row and its holder looks up the child views once, and
 * onBindViewHolder fills that holder from the Order at the position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tortador.ismobile.ActRelatorioPedido;
import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.List;

import app.sales.AppUtils;
import app.sales.Order;

/**
 * RecyclerView adapter for the order report. pedidos holds Object, but every entry must be an
 * Order or the cast in onBindViewHolder fails.
 */
public final class RelatorioPedidoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the activity given to the constructor, used to load row backgrounds.
     */
    public final Context context;
    /**
     * The list is kept as given, so getItemCount and onBindViewHolder follow any change the caller
     * makes to it.
     */
    public final List<Object> pedidos;

    public RelatorioPedidoAdapter(final ActRelatorioPedido activity, final ArrayList<Object> pedidos) {
        this.context = activity;
        this.pedidos = pedidos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_layout_relatorio_detalhe, parent, false);

        return new ItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because every holder here is built as an ItemViewHolder in onCreateViewHolder.
        final RelatorioPedidoAdapter.ItemViewHolder viewHolder = (RelatorioPedidoAdapter.ItemViewHolder) holder;

        final Order pedido = (Order) this.pedidos.get(position);

        final String id = "#" + pedido.orderNumber;
        viewHolder.idText.setText(id);

        // The PDA label is built from sellerId, e.g. "PDA #7".
        final String pdaId = "PDA #" + pedido.sellerId;
        viewHolder.pdaIdText.setText(pdaId);

        final String data = AppUtils.formatDate(pedido.orderDate, "dd/MM/yyyy");
        viewHolder.dataText.setText(data);

        final String cliente = pedido.customer.toString();
        viewHolder.clienteText.setText(cliente);

        final String condicao = pedido.paymentCondition.toString();
        viewHolder.condicaoText.setText(condicao);

        final String status = pedido.deliveryNote;
        viewHolder.statusText.setText(status);

        final String flex = "FLEX: " + AppUtils.formatCurrency(pedido.grossValue, 2);
        viewHolder.flexText.setText(flex);

        // The item count shown comes from status, and the quantity comes from subtotal with one
        // decimal.
        final String itens = "Itens: " + pedido.status;
        viewHolder.itensText.setText(itens);

        final String qtd = "Qtd.: " + AppUtils.formatCurrency(pedido.subtotal, 1);
        viewHolder.quantidadeText.setText(qtd);

        final String total = "R$ " + AppUtils.formatCurrency(pedido.margin, 2);
        viewHolder.totalText.setText(total);

        // The divergence note and the original-quantity line show only for urgent orders, and
        // their text is set only in that case. Hiding them otherwise keeps a recycled row's stale
        // text out of sight.
        final int divergeVisibility = (pedido.urgent ? View.VISIBLE : View.GONE);
        viewHolder.divergeText.setVisibility(divergeVisibility);

        final int itemPdaVisibility = (pedido.urgent ? View.VISIBLE : View.GONE);
        viewHolder.itemPdaText.setVisibility(itemPdaVisibility);

        if (pedido.urgent) {

            viewHolder.divergeText.setText(pedido.internalNote);
            viewHolder.itemPdaText.setText("Qtd. Original: " + pedido.lineCount);

        }

        // The NF-e number shows only when selectedIndex is above 0. Its text is set either way,
        // but is hidden when it would read 0 or less.
        final int nfeVisibility = (pedido.selectedIndex > 0 ? View.VISIBLE : View.GONE);
        viewHolder.nfeText.setVisibility(nfeVisibility);
        viewHolder.nfeText.setText(String.valueOf(pedido.selectedIndex));

        // Flex is hidden only when grossValue is exactly 0.0, so a negative value is still shown.
        final int flexVisibility = (pedido.grossValue == 0.0 ? View.GONE : View.VISIBLE);
        viewHolder.flexText.setVisibility(flexVisibility);

        // Even rows get the light blue background and odd rows the white one.
        final int backgroundId = ((position % 2) == 0) ? (R.drawable.botao_azul_suave) : (R.drawable.botao_branco);

        final Drawable background = this.context.getDrawable(backgroundId);

        viewHolder.itemView.setBackground(background);

    }

    @Override
    public int getItemCount() {

        return this.pedidos.size();

    }

    /**
     * Looks up the row's child views once in the constructor, so each bind only sets text and
     * visibility.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView idText;
        public final TextView pdaIdText;
        public final TextView dataText;
        public final TextView clienteText;
        public final TextView condicaoText;
        public final TextView statusText;
        public final TextView itensText;
        public final TextView quantidadeText;
        public final TextView totalText;
        public final TextView divergeText;
        public final TextView itemPdaText;
        public final TextView nfeText;
        public final TextView flexText;

        public ItemViewHolder(final View itemView) {

            super(itemView);

            this.idText = itemView.findViewById(R.id.txt_id);
            this.pdaIdText = itemView.findViewById(R.id.txt_id_pda);
            this.dataText = itemView.findViewById(R.id.txt_data);
            this.clienteText = itemView.findViewById(R.id.txt_cliente);
            this.condicaoText = itemView.findViewById(R.id.txt_condicao);
            this.statusText = itemView.findViewById(R.id.txt_status);
            this.itensText = itemView.findViewById(R.id.txt_itens);
            this.quantidadeText = itemView.findViewById(R.id.txt_quantidade);
            this.totalText = itemView.findViewById(R.id.txt_total);
            this.divergeText = itemView.findViewById(R.id.txt_diverge);
            this.itemPdaText = itemView.findViewById(R.id.txt_itpda);
            this.nfeText = itemView.findViewById(R.id.txt_nfe);
            this.flexText = itemView.findViewById(R.id.txt_flex);

        }
    }
}
