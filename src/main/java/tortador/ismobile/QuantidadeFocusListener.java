/*
 * Checks the quantity typed in the product form when the field loses focus, and shows the field
 * fully selected when it gains focus. A value that passes is stored in the product's taxRate,
 * which can be capped at margin. The total is then drawn as taxRate × adjustment, and taxRate is
 * copied into the list element at posicao.
 */
package tortador.ismobile;

import android.view.View;

import java.util.ArrayList;

import app.sales.AppUtils;
import app.sales.Product;

public final class QuantidadeFocusListener implements android.view.View.OnFocusChangeListener {
    public final ActAddProduto.ProdutoFormHolder holder;

    public final int posicao;
    public final Product produto;
    public final ArrayList produtos;

    public QuantidadeFocusListener(ActAddProduto.ProdutoFormHolder produtoFormHolder, Product product, ArrayList produtos, int posicao) {
        this.holder = produtoFormHolder;
        this.produto = product;
        this.produtos = produtos;
        this.posicao = posicao;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ActAddProduto.ProdutoFormHolder holder = this.holder;
        if (hasFocus) {
            holder.editQuantidade.selectAll();
        } else {
            Product produtos = this.produto;
            if (produtos != null) {
                if (AppUtils.hasText(holder.editQuantidade)) {
                    double parseDouble = Double.parseDouble(holder.editQuantidade.getText().toString());
                    // Zero or negative entries trigger a toast, the field is reset to margin, and
                    // taxRate keeps its previous value.
                    if (parseDouble <= 0.0d) {
                        AppUtils.showShortToast(holder.context, holder.context.getString(R.string.msg_qtd_maior_zero));
                        holder.editQuantidade.setText(AppUtils.formatCurrency(produtos.margin, 0));
                    } else if (!(produtos.freightPrice > 0.0d) || !(produtos.freightPrice < parseDouble)) {
                        // With sequence 1, a positive listPrice and costPrice at or above it, only
                        // a toast is shown and the entry is not stored.
                        if (produtos.sequence == 1 && produtos.listPrice > 0.0d && produtos.costPrice >= produtos.listPrice) {
                            AppUtils.showShortToast(holder.context, holder.context.getString(R.string.msg_meta_valor_atigida));
                        } else {
                            produtos.taxRate = parseDouble;
                            // When limitarQuantidade is on, the value is capped: margin 5 with
                            // entry 8 stores 5 and shows 5.
                            if (holder.config.limitarQuantidade && parseDouble > produtos.margin) {
                                produtos.taxRate = produtos.margin;
                                holder.editQuantidade.setText(AppUtils.formatCurrency(produtos.margin, 0));
                            }
                        }
                    } else {
                        AppUtils.showShortToast(holder.context, holder.context.getString(R.string.msg_qtd_maior_permitido));
                        holder.editQuantidade.setText(AppUtils.formatCurrency(produtos.freightPrice, 0));
                    }
                }
                // Runs even when the field is empty or the entry was rejected, using the stored
                // taxRate. For example, taxRate 3 and adjustment 2.5 give 7.5.
                holder.textTotal.setText(AppUtils.formatCurrency(produtos.taxRate * produtos.adjustment, 2));
                ((Product) this.produtos.get(this.posicao)).taxRate = produtos.taxRate;
            }
        }
    }
}
