/*
 * Shows the products from the "lista" intent extra as editable rows and hands a filtered list back
 * to the caller. On confirm, it returns result -1 with "lista_processada", which holds only the
 * products whose taxRate and adjustment are both above zero. The back key and the cancel button
 * both ask for confirmation, and a yes finishes with RESULT_CANCELED. ProdutoAdapter stores one
 * string per product, but each row is filled from produtos at the same position. ProdutoFormHolder
 * keeps a row's views in the view tag so that recycled rows are not looked up again.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Product;

public class ActAddProduto extends Activity {
    public Intent			intent;
    public Config          config;
    /**
     * onCreate replaces this with the list from the intent; the empty list is only the value
     * before that.
     */
    public ArrayList       produtos  = new ArrayList();
    public ListView        listView;
    public ProdutoAdapter  adapter   = null;

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.atencao));

        alert.setMessage(getString(R.string.msg_cancelar_pedido)).setCancelable(false).setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }).setNegativeButton(getString(R.string.nao), new CancelDialogListener());

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_add_produto);

        intent = getIntent();
        // The confirm handler and the adapter both cast every element to Product, so this extra
        // must hold Product objects.
        produtos = (ArrayList)intent.getSerializableExtra("lista");

        config = (Config)intent.getSerializableExtra("configuracao");

        Button btnCancelarPedido = (Button)findViewById(R.id.btn_cancelar);

        btnCancelarPedido.setOnClickListener(new ActAddProduto.CancelClickListener(this));

        Button btnConfirmarProd  = (Button)findViewById(R.id.btn_confirmar);
        btnConfirmarProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent();
                ArrayList novaLista = new ArrayList();


                // A product is kept only when both values are strictly positive. For example,
                // taxRate 3 with adjustment 0 is dropped, even though its row was shown.
                for (int i = 0; i < produtos.size(); i++){
                    if (((Product)produtos.get(i)).taxRate > 0.00 && ((Product)produtos.get(i)).adjustment > 0.00){
                        novaLista.add((Product)produtos.get(i));
                    }

                }

                intent.putExtra("lista_processada", novaLista);

                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, intent);
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);

        adapter = new ProdutoAdapter();
        adapter.clear();

        // Strings are added one per product in the same order, so adapter position i matches
        // produtos.get(i) in getView; the string text itself never reaches the row.
        for (int i = 0; i < produtos.size(); i++)
            adapter.add(produtos.get(i).toString());

        listView.setAdapter(adapter);
    }

    /**
     * Closes the confirmation dialog and leaves the activity open.
     */
    public static final class CancelDialogListener implements DialogInterface.OnClickListener{
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Asks the same question as the back key, but reaches the activity through the reference given
     * to its constructor.
     */
    public final class CancelClickListener implements View.OnClickListener {
        private ActAddProduto activity;

        public CancelClickListener(ActAddProduto activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

            alert.setTitle(this.activity.getString(R.string.atencao));

            alert.setMessage(this.activity.getString(R.string.msg_cancelar_pedido)).setCancelable(false).setPositiveButton(this.activity.getString(R.string.sim), new PositiveDialogListener(this)).setNegativeButton(this.activity.getString(R.string.nao), new NegativeDialogListener());

            AlertDialog alertDialog = alert.create();

            alertDialog.show();
        }

        public final class NegativeDialogListener implements DialogInterface.OnClickListener{
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }

        /**
         * Reaches the activity through the listener that created it, then finishes it with
         * RESULT_CANCELED.
         */
        public final class PositiveDialogListener implements DialogInterface.OnClickListener{
            private ActAddProduto.CancelClickListener owner;

            public PositiveDialogListener(CancelClickListener owner) {
                this.owner   = owner;
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {

                this.owner.activity.setResult(Activity.RESULT_CANCELED);
                this.owner.activity.finish();
            }
        }
    }

    /**
     * Holds the views of one inflated row so each lookup happens once per inflation.
     */
    public static final class ProdutoFormHolder {
        public TextView   productName    = null;
        public TextView   unitText       = null;
        public TextView   stockText      = null;
        public TextView   tablePriceText = null;
        public final TextView   minimumText;
        public final EditText   editQuantidade;
        public final EditText   editValor;
        public final EditText   textTotal;
        public final TextView   equalSign;

        public final RelativeLayout mainLayout;

        public final Context    context;
        public final Config     config;

        public ProdutoFormHolder(View view, ActAddProduto produto, Config conf) {
            productName 	     = (TextView)view.findViewById(R.id.txt_produto);
            unitText             = (TextView)view.findViewById(R.id.txt_und);
            stockText            = (TextView)view.findViewById(R.id.txt_estoque);
            tablePriceText 	     = (TextView)view.findViewById(R.id.txt_valor_tabela);
            minimumText          = (TextView)view.findViewById(R.id.txt_valor_minimo);
            editQuantidade         = (EditText)view.findViewById(R.id.edt_quantidade);
            editValor            = (EditText)view.findViewById(R.id.edt_valor);
            textTotal            = (EditText)view.findViewById(R.id.edt_total);
            equalSign            = (TextView)view.findViewById(R.id.txt_igual);
            mainLayout           = (RelativeLayout)view.findViewById(R.id.layout_principal);

            // This background lasts only until getView binds the row; it then sets branco or
            // vermelho_suave every time.
            mainLayout.setBackground(ContextCompat.getDrawable(produto, R.drawable.botao_branco));

            context              = produto;
            config               = conf;

        }

    }

    public final class ProdutoAdapter
            extends ArrayAdapter<String> {

        public ProdutoAdapter() {
            super(ActAddProduto.this, R.layout.row_layout_linha_add_produto);
        }

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            ProdutoFormHolder holder = null;

            // A new row is inflated only when there is no view to reuse; a reused view brings back
            // the holder stored in its tag.
            if (view == null) {
                view 	      = getLayoutInflater().inflate(R.layout.row_layout_linha_add_produto, parent, false);
                holder        = new ProdutoFormHolder(view, ActAddProduto.this, config);

                view.setTag(holder);
            } else {
                holder = ((ProdutoFormHolder)view.getTag());
            }

            // Row data comes from produtos, not from the adapter's string at this position.
            Product produto = (Product)produtos.get(position);

            // the unit value differs from the rounded table price: show both
            boolean valorAlterado = AppUtils.roundScale(produto.price, 2) != produto.getUnitValue();

            holder.productName.setText(produto.description);
            holder.unitText.setText(produto.measureUnit.code);

            // When stock is hidden, "***" replaces the margin value and the background is left as
            // it is.
            if (!config.hideStock) {
                holder.stockText.setText("ESTOQUE: " + String.valueOf(produto.margin));

                // The stock label turns red when taxRate is above margin. For example, taxRate 5
                // with margin 3 gives red; a taxRate of 0 never does.
                if (produto.taxRate > 0.0 && produto.taxRate > produto.margin) {
                    holder.stockText.setBackgroundResource(R.drawable.vermelho_suave);
                } else {
                    holder.stockText.setBackgroundResource(R.drawable.transparente);
                }
            } else {
                holder.stockText.setText("***");
            }

            String valorTabela;

            // A promo price above zero is shown in place of the table price and marked with "*".
            // The unit value is added after " | V.UND.: " only when valorAlterado is true.
            if (valorAlterado) {
                if (produto.promoPrice > 0.0) {
                    valorTabela = "*" + AppUtils.formatDecimal(produto.promoPrice, 2) + " | V.UND.: " + AppUtils.formatDecimal(produto.getUnitValue(), 2);
                } else {
                    valorTabela = AppUtils.formatDecimal(produto.price, 2) + " | V.UND.: " + AppUtils.formatDecimal(produto.getUnitValue(), 2);
                }
            } else if (produto.promoPrice > 0.0) {
                valorTabela = "*" + AppUtils.formatDecimal(produto.promoPrice, 2);
            } else {
                valorTabela = AppUtils.formatDecimal(produto.price, 2);
            }

            holder.tablePriceText.setText(valorTabela);

            holder.minimumText.setText("MINIMO " + AppUtils.formatDecimal(produto.minimumPrice, 2));

            // Every bind resets quantity to 1 and value to the table price, whatever was typed on
            // the row before. The listeners are built again with this position, so a recycled row
            // does not keep its previous product's listeners.
            holder.editQuantidade.setText(AppUtils.formatDecimal(1.0, 0));
            holder.editQuantidade.setOnFocusChangeListener(new QuantidadeFocusListener(holder, produto, produtos, position));

            holder.editValor.setText(AppUtils.formatDecimal(produto.price, 2));
            holder.editValor.setOnFocusChangeListener(new ValorFocusListener(holder, produto, produtos, position));

            holder.equalSign.setOnClickListener(new TotalClickListener(holder, produto));

            // The total is taxRate times adjustment, for example 3 × 4.5 = 13.5. A total of zero
            // or below turns the row red.
            holder.textTotal.setText(AppUtils.formatDecimal(produto.taxRate * produto.adjustment, 2));

            Drawable fundo;

            if (produto.taxRate * produto.adjustment > 0.0) {
                fundo = ContextCompat.getDrawable(holder.context, R.drawable.branco);
            } else {
                fundo = ContextCompat.getDrawable(holder.context, R.drawable.vermelho_suave);
            }

            holder.mainLayout.setBackground(fundo);

            return view;
        }
    }

}
