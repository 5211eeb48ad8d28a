/*
 * Handles the price field of the product form. Gaining focus selects the text. Losing focus stores
 * the normalized entry in adjustment, redraws the total as taxRate × adjustment, copies adjustment
 * into the list element at posicao and hides the keyboard.
 */
package tortador.ismobile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import app.sales.AppUtils;
import app.sales.Product;

public final class ValorFocusListener implements android.view.View.OnFocusChangeListener {
    public final ActAddProduto.ProdutoFormHolder holder;

    public final int posicao;
    public final Product produto;
    public final ArrayList produtos;

    public ValorFocusListener(ActAddProduto.ProdutoFormHolder produtoFormHolder, Product product, ArrayList produtos, int posicao) {
        this.holder = produtoFormHolder;
        this.produto = product;
        this.produtos = produtos;
        this.posicao = posicao;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Product produtos = this.produto;
        ActAddProduto.ProdutoFormHolder holder = this.holder;
        if (hasFocus) {
            holder.editValor.selectAll();
        } else {
            if (produtos != null) {
                // If parsing throws, adjustment and the total are left unchanged, and the previous
                // adjustment is still copied into the list.
                try {
                    if (AppUtils.hasText(holder.editValor)) {
                        String normalizeDecimal = AppUtils.normalizeDecimal(holder.editValor.getText().toString());
                        // The entry is replaced by price when rulesApplied is 1, the entry is
                        // positive and above minimumPrice, and price is positive. With
                        // minimumPrice 10 and price 12, entry 15 gives 12, while entry 8 is kept.
                        if (produtos.rulesApplied == 1 && Double.parseDouble(normalizeDecimal) > produtos.minimumPrice && Double.parseDouble(normalizeDecimal) > 0.0d && produtos.price > 0.0d) {
                            produtos.adjustment = produtos.price;
                        } else {
                            produtos.adjustment = Double.parseDouble(normalizeDecimal);
                        }
                    } else {
                        // An empty field counts as a price of 0, so the total becomes 0.
                        produtos.adjustment = 0.0d;
                    }
                    holder.textTotal.setText(AppUtils.formatCurrency(produtos.taxRate * produtos.adjustment, 2));
                } catch (Exception e) {
                    // malformed input is ignored
                }
                ((Product) this.produtos.get(this.posicao)).adjustment = produtos.adjustment;
            }
            // The keyboard is hidden on every loss of focus, even when produto is null.
            InputMethodManager inputMethodManager = (InputMethodManager) this.holder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(holder.editValor.getWindowToken(), 0);
        }
    }
}
