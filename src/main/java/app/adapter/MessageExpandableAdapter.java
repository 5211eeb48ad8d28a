/*
 * Shows messages in an expandable list where each Account in items is one group. A group header
 * shows the sender id, the opened date and the subject, and its single child shows the owner text
 * split into lines. Group and child views both come from items by group position, so the list
 * passed in is shared and is read on every bind.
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

import androidx.core.content.ContextCompat;
import tortador.ismobile.R;

import java.util.ArrayList;

import app.sales.Account;
import app.sales.AppUtils;

@SuppressLint("NewApi")
public final class MessageExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Every entry must be an Account, or the casts in getChildView and getGroupView fail.
     */
    public final ArrayList<Object> items;
    public final Context context;

    public MessageExpandableAdapter(Context _context,
                                    ArrayList<Object> grupos) {

        this.context = _context;
        this.items = grupos;

    }

    @Override
    public Object getChild(final int grupo,
                           final int item) {

        // The item index is ignored: the child is the group's own object, which matches the single
        // child per group.
        return (this.items.get(grupo));

    }

    @Override
    public long getChildId(final int grupo,
                           final int item) {

        // With one child per group this is always 0, and because hasStableIds is false, ids are
        // positions rather than identities.
        return (item);

    }

    @Override
    public View getChildView(final int grupo,
                             final int item,
                             final boolean isLastChild,
                             View view,
                             final ViewGroup parent) {

        if (view == null) {

            final LayoutInflater vi;
            vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_linha_simples, parent, false);

        }

        final TextView linhaDetalhe = view.findViewById(R.id.itemDescr);
        final ImageView exclamacao = view.findViewById(R.id.imgExclamacao);
        final TextView linhaPai = view.findViewById(R.id.itemDescrPai);

        // The simple-row layout is reused here, and only its detail line is used for the message
        // body.
        exclamacao.setVisibility(View.GONE);
        linhaPai.setVisibility(View.GONE);

        linhaDetalhe.setTextColor(ContextCompat.getColor(this.context, R.color.azul_suave));

        final Account mensagem = (Account) this.items.get(grupo);

        // Each "#"-separated part goes on its own line
        String detalhe = "";
        // The limit -1 keeps trailing empty parts, so "a#b#" gives "a", "b" and "", and the body
        // becomes "a\nb\n\n".
        final String[] separados = mensagem.owner.split("#", -1);

        for (final String s : separados) {

            detalhe += s + "\n";

        }

        linhaDetalhe.setText(detalhe.toString());

        // getChildrenCount always returns 1, so item is always 0 and every child gets the white
        // background.
        final int backgroundId = ((item % 2) == 0) ? (R.color.branco) : (R.color.amarelo_suave);

        view.setBackgroundColor(ContextCompat.getColor(this.context, backgroundId));

        return view;

    }

    @Override
    public int getChildrenCount(final int grupo) {

        // Each message has exactly one child, which holds the full body.
        return 1;

    }

    @Override
    public Object getGroup(final int grupo) {

        return this.items.get(grupo);

    }

    @Override
    public int getGroupCount() {

        return this.items.size();

    }

    @Override
    public long getGroupId(final int grupo) {

        return (grupo);

    }

    @Override
    public View getGroupView(final int grupo,
                             final boolean isExpanded,
                             View view,
                             final ViewGroup parent) {

        if (view == null) {

            final LayoutInflater vi;
            vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_linha_grupo, parent, false);

        }

        final TextView linha1 = view.findViewById(R.id.txt_titulo);
        final TextView linha2 = view.findViewById(R.id.txt_detalhe);
        final TextView linha3 = view.findViewById(R.id.txt_info);
        final TextView linha4 = view.findViewById(R.id.txt_valor);
        final TextView contador = view.findViewById(R.id.txt_contador);

        final ImageView cobranca = view.findViewById(R.id.img_cobranca);
        final ImageView mensagem = view.findViewById(R.id.img_mensagem);
        final ImageView abrir = view.findViewById(R.id.img_abrir);

        // Fields of the shared group layout that messages do not use are hidden, and the message
        // and open icons are shown.
        linha2.setVisibility(View.GONE);
        linha4.setVisibility(View.GONE);
        contador.setVisibility(View.GONE);
        cobranca.setVisibility(View.GONE);
        mensagem.setVisibility(View.VISIBLE);
        abrir.setVisibility(View.VISIBLE);

        linha1.setTextColor(ContextCompat.getColor(this.context, R.color.azul_suave));
        linha1.setTextSize(15);
        linha3.setTextColor(ContextCompat.getColor(this.context, R.color.genre));
        linha3.setTextSize(12);

        final Account mensagemObj = (Account) this.items.get(grupo);
        // The header reads e.g. "DE: 15 - 03/04/2024", with the date formatted day first.
        linha1.setText("DE: " + mensagemObj.id + " - " + AppUtils.formatDate(mensagemObj.opened, "dd/MM/yyyy"));
        linha3.setText("ASSUNTO: " + mensagemObj.title);

        // Group headers alternate: even positions are white and odd ones light blue.
        final int backgroundId = ((grupo % 2) == 0) ? (R.drawable.botao_branco) : (R.drawable.botao_azul_suave);

        view.setBackground(ContextCompat.getDrawable(this.context, backgroundId));

        return view;

    }

    @Override
    public boolean hasStableIds() {

        return (false);

    }

    @Override
    public boolean isChildSelectable(final int grupo, final int item) {

        return (false);

    }

}
