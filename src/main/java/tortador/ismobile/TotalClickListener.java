/*
 * On click, redraws the form total as the product's taxRate × adjustment, the same formula the
 * quantity and price focus listeners use, so the total can be refreshed on demand.
 */
package tortador.ismobile;

import android.view.View;

import app.sales.AppUtils;
import app.sales.Product;

public final class TotalClickListener implements android.view.View.OnClickListener {
    public final ActAddProduto.ProdutoFormHolder holder;
    public final Product produto;

    public TotalClickListener(ActAddProduto.ProdutoFormHolder produtoFormHolder, Product product) {
        this.holder = produtoFormHolder;
        this.produto = product;
    }

    @Override
    public final void onClick(View view) {
        this.holder.textTotal.setText(AppUtils.formatCurrency(this.produto.taxRate * this.produto.adjustment, 2));
    }
}
