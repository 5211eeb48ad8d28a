/*
 * Drives an expandable list in which each group is a Customer and its children are that customer's
 * orders. Every group and child method casts the groups list element to Customer. getChildView
 * casts customer.orders elements to Order and shows each one as a header string. Group rows show a
 * title of name and id, plus a multi-line block with code, responsible, phone, identity, document
 * or contact, and category. Ids are plain positions, and backgrounds alternate by group parity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.Customer;
import app.sales.Order;

import androidx.core.content.ContextCompat;
import tortador.ismobile.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public final class GroupedListAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference as passed in. Every element must be a Customer, or the casts below throw
     * ClassCastException.
     */
    public final ArrayList<Object> groups;
    public final Context           context;
 
    public GroupedListAdapter(Context context, ArrayList groups) {
        this.context = context;
        this.groups = groups;
    }
    
    @Override
    public boolean hasStableIds() {
        // The ids returned below are positions, so they do not follow an item when the list
        // changes.
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_linha_grupo, parent, false);
        }

        TextView txtTitulo   = (TextView) convertView.findViewById(R.id.txt_titulo);
        TextView txtDetalhe  = (TextView) convertView.findViewById(R.id.txt_detalhe);
        TextView txtInfo     = (TextView) convertView.findViewById(R.id.txt_info);
        TextView txtValor    = (TextView) convertView.findViewById(R.id.txt_valor);
        TextView txtContador = (TextView) convertView.findViewById(R.id.txt_contador);

        ImageView imgWarning = (ImageView) convertView.findViewById(R.id.img_cobranca);
        ImageView imgWppMsg  = (ImageView) convertView.findViewById(R.id.img_mensagem);
        ImageView imgAbrir   = (ImageView) convertView.findViewById(R.id.img_abrir);

        // These visibilities are reset on every bind, so a recycled group row always shows only
        // the title, the info text and the open icon.
        txtDetalhe.setVisibility(TextView.GONE);
        txtValor.setVisibility(TextView.GONE);
        txtContador.setVisibility(TextView.GONE);
        imgWarning.setVisibility(ImageView.GONE);
        imgWppMsg.setVisibility(ImageView.GONE);
        imgAbrir.setVisibility(ImageView.VISIBLE);

        final int azulSuave = ContextCompat.getColor(context, R.color.azul_suave);
        final int genre     = ContextCompat.getColor(context, R.color.genre);

        txtTitulo.setTextColor(azulSuave);
        txtTitulo.setTextSize(15);

        txtInfo.setTextColor(genre);
        txtInfo.setTextSize(12);

        Customer customer = (Customer) groups.get(groupPosition);
        // For example, name "ANA" with id 12 gives the title "ANA - 12".
        txtTitulo.setText( customer.name + " - " + Integer.toString(customer.id) );

        // Stays empty unless customer.city has text. So id 12 with city "X" starts the block with
        // "COD.: 12 - RESP.: X", and with no city it starts with "COD.: 12".
        String responsavel = "";
        if (customer.city != null && 
            customer.city.length() > 0)
            responsavel = " - RESP.: " + customer.city;

        String buffer = "COD.: " + String.valueOf(customer.id) + responsavel + "\r\n" +
                        "TEL.: " + customer.formatAddress() + "\r\n" +
                        customer.identity.toString();

        // The document is shown when hasValidDocument is true and the contact otherwise. Either
        // line is appended only when its text is non-empty, so a customer can have neither.
        if (customer.hasValidDocument()) {
            if (customer.document.toString().length() > 0)
                buffer += "\r\nDADOS DOC.: " + customer.document.toString();
        } else {
            if (customer.contact.toString().length() > 0)
                buffer += "\r\nDADOS DOC.: " + customer.contact.toString();
        }

        buffer += "\r\nCAT.: " + customer.category.toString();
        txtInfo.setText(buffer);

        // Even groups get botao_azul_suave and odd groups get botao_branco.
        int idLayout = groupPosition % 2 == 0 ? R.drawable.botao_azul_suave : R.drawable.botao_branco;
        convertView.setBackground( ContextCompat.getDrawable(context, idLayout) );

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Order rows are reported as not selectable, so the list treats them as disabled for
        // clicks.
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Sized from customer.orders, so getChild and getChildView see the same list.
        return ((Customer)groups.get(groupPosition)).orders.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Customer customer = (Customer)groups.get(groupPosition);
        return customer.orders.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so children of different groups share ids 0, 1, 2 and
        // so on.
        return childPosition;
    }
  
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_linha_simples, parent, false);
        }

        TextView itemDescricao = (TextView) convertView.findViewById(R.id.itemDescr);

        final int azulSuave = ContextCompat.getColor(context, R.color.azul_suave);
        itemDescricao.setTextColor(azulSuave);
        itemDescricao.setTextSize(12);

        // Passed to Order.buildHeader as its size argument.
        int headerSize = 48;

        Customer customer = (Customer)groups.get(groupPosition);
        Order order = (Order)customer.orders.get(childPosition);

        itemDescricao.setText( order.buildHeader(headerSize) );

        return convertView;
    }    
}
