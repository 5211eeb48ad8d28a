/*
 * Binds a list of Order objects to a RecyclerView, one card per order. Each card shows the number,
 * date, delivery note, payment condition, total value and total quantity, plus a text block with
 * each item as a numbered receipt line. The items list is kept by reference, so the adapter shows
 * whatever that list holds when the RecyclerView asks it to bind. OrderViewHolder looks up the
 * card's text views once, and onBindViewHolder only fills them in.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sales.AppUtils;
import app.sales.Order;

import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.List;

public final class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Not copied, so changes made to the passed list are what getItemCount and onBindViewHolder
     * see. Every element must be an Order.
     */
    public List<Object> items; // Lista de objetos Order

    public OrderListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.row_linha_proc_cliente_item, parent, false);

        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        OrderViewHolder holder = (OrderViewHolder) viewHolder;

        Order order = (Order) items.get(position);

        String idStr = AppUtils.intToString(order.orderNumber);
        holder.idText.setText( idStr );

        String dtStr = AppUtils.formatDate(order.orderDate, "dd/MM/yyyy");
        holder.dateText.setText( dtStr );

        String status = order.deliveryNote;
        holder.statusText.setText( status );

        // A null paymentCondition throws here and leaves the rest of the card unbound.
        String planoPag = order.paymentCondition.description;
        holder.paymentText.setText( planoPag );

        String totalOrder = AppUtils.formatCurrency(order.totalValue(), 2);
        holder.totalText.setText( totalOrder );

        String totalOrderItems = AppUtils.formatCurrency(order.totalQuantity(), 1);
        holder.itemsText.setText( totalOrderItems );

        // The separator is always shown. The column headings and item lines are added only when
        // the order has items, so an empty order shows just the separator.
        String pedidoProdutos = "======================================\n";

        if (order.items.size() > 0) {
            pedidoProdutos += "PRODUTO                                          \n";
            pedidoProdutos += "QUANTIDADE    X     VALOR        =         TOTAL \n";
            pedidoProdutos += "======================================\n";

            int seqItem = 1;
            for (int i = 0; i < order.items.size(); i++) {

                // sequence number left-padded with zeros to three digits
                String ccxx = String.valueOf(seqItem);
                // Item 7 gives digit 2 and "007", and item 12 gives "012". Item 1000 gives -1, so
                // no zeros are added and it stays "1000".
                int digit = 3 - ccxx.length();

                if (digit > 0) {
                    StringBuilder filler = new StringBuilder();

                    for (int zeroFactor = 0; zeroFactor < digit; zeroFactor++) {
                        filler.append('0');
                    }

                    ccxx = filler.toString() + ccxx;
                }

                // No newline is added here, so line breaks between items depend on the text
                // receiptLine returns.
                pedidoProdutos += ccxx + "* " + order.items.get(i).receiptLine();

                ++seqItem;
            }
        }

        holder.productsText.setText( pedidoProdutos );        

        // Even positions get botao_azul_suave and odd positions get botao_flip_suave.
        int idLayout = position % 2 == 0 ? R.drawable.botao_azul_suave : R.drawable.botao_flip_suave;
        Drawable drawable = context.getDrawable(idLayout);

        holder.itemView.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        return items.size(); // Retorna o total de itens
    }

    /**
     * Views are found once when the holder is created, so rebinding a recycled card does no view
     * lookups.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        public final TextView idText, dateText, statusText, totalText, itemsText, productsText, paymentText;

        public OrderViewHolder(View itemView) {
            super(itemView);

            idText = itemView.findViewById(R.id.txt_id);
            dateText = itemView.findViewById(R.id.txt_data);
            statusText = itemView.findViewById(R.id.txt_status);
            paymentText = itemView.findViewById(R.id.txt_plano_pagto);
            totalText = itemView.findViewById(R.id.txt_total);
            itemsText = itemView.findViewById(R.id.txt_itens);
            productsText = itemView.findViewById(R.id.txt_produtos);
        }
    }
}
