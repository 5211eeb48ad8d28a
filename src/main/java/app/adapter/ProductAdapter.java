/*
 * Backs a catalog list of Products and supports filtering by description text. Each row shows a
 * thumbnail, description, group, stock, price, weight, cost and one line per price list. The
 * adapter holds the caller's list and displays whatever it holds; ProductFilter takes a snapshot
 * of that list when it is first created and on each publish clears and refills the same list in
 * place. The inflater and the image loader are created on the first getView call. The loader and
 * its Volley request queue are taken from the CatalogoController instance and created there if
 * absent, so later calls reuse them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import app.sales.AppUtils;
import app.sales.Config;
import app.sales.PriceListEntry;
import app.sales.Product;

import app.text.TextBuilder;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import cache.ImageCache;

import tortador.ismobile.R;
import tortador.ismobile.controller.CatalogoController;

import java.util.ArrayList;
import java.util.List;

public final class ProductAdapter extends BaseAdapter implements Filterable {
   public LayoutInflater inflater;
   public final Config settings;
   /**
    * Held by reference, not copied, so filtering also changes the list the caller passed in.
    */
   public final List products;
   /**
    * Created once by getFilter, which fixes its unfiltered snapshot at that moment; products added
    * to the list after that are not searched by later filtering.
    */
   public ProductFilter filter;
   public final Context context;
   public ImageLoader imageLoader;

   public ProductAdapter(Context context, List products, Config settings) {
      this.context = context;
      this.products = products;
      this.settings = settings;
   }

   @Override
   public final int getCount() {
      return this.products.size();
   }

   @Override
   public final Filter getFilter() {
      if (this.filter == null) {
         this.filter = new ProductFilter();
      }

      return this.filter;
   }

   @Override
   public final Object getItem(int position) {
      return this.products.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // Ids are simply positions, so an id follows the row slot and does not stay with a product
      // once filtering changes the list.
      return (long)position;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      if (this.inflater == null) {
         this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      }

      if (view == null) {
         view = this.inflater.inflate(R.layout.activity_catalogo_linha, (ViewGroup)null);
      }

      if (this.imageLoader == null) {
         CatalogoController controller;
         synchronized(CatalogoController.class) {
            controller = CatalogoController.instance;
         }

         // Missing objects are created on the controller, not on this adapter, so other users of
         // the controller share the same queue and loader.
         if (controller.requestQueue == null) {
            controller.requestQueue = Volley.newRequestQueue(controller.getApplicationContext());
         }

         RequestQueue requestQueue = controller.requestQueue;
         if (controller.imageLoader == null) {
            controller.imageLoader = new ImageLoader(requestQueue, new ImageCache());
         }

         // Cached here so the synchronized controller lookup happens only on the first getView
         // call.
         this.imageLoader = controller.imageLoader;
      }

      NetworkImageView miniatura = (NetworkImageView)view.findViewById(R.id.thumbnail);
      TextView descricao = (TextView)view.findViewById(R.id.titulo1);
      TextView estoque = (TextView)view.findViewById(R.id.titulo2);
      TextView estoque1 = (TextView)view.findViewById(R.id.titulo3);
      TextView preco = (TextView)view.findViewById(R.id.titulo4);
      TextView peso = (TextView)view.findViewById(R.id.titulo5);
      TextView custo = (TextView)view.findViewById(R.id.titulo6);
      TextView tabsPreco = (TextView)view.findViewById(R.id.titulo7);
      Product produto = (Product)this.products.get(position);
      if (produto != null) {
         // The product's barcode field is used as the thumbnail URL; setImageUrl starts the load.
         String imageUrl = produto.barcode;
         ImageLoader loader = this.imageLoader;
         miniatura.setImageUrl(imageUrl, loader);
         descricao.setText(produto.description);
         estoque.setText("Grupo: " + produto.rules.toString());
         StringBuilder precoString1 = new StringBuilder();
         precoString1.append("Estoque: ");
         String estoqueString;
         // With hideStock set, the stock is masked as "***"; otherwise margin is shown as the
         // stock, formatted with 3 instead of the 2 used for money values.
         if (this.settings.hideStock) {
            estoqueString = "***";
         } else {
            estoqueString = AppUtils.formatCurrency(produto.margin, 3);
         }

         estoque1.setText(precoString1.append(estoqueString).toString());
         preco.setText("Valor: " + AppUtils.formatCurrency(produto.price, 2));
         peso.setText("Peso " + AppUtils.formatCurrency(produto.baseCost, 2));
         // Visibility 8 is GONE and 0 is VISIBLE, so a weight of exactly 0.0 removes the row from
         // the layout.
         if (produto.baseCost == 0.0) {
            peso.setVisibility(8);
         } else {
            peso.setVisibility(0);
         }

         custo.setText("Custo " + AppUtils.formatCurrency(produto.discountLimit, 2));
         // The cost line follows the same rule, using discountLimit: exactly 0.0 hides it with
         // GONE.
         if (produto.discountLimit == 0.0) {
            custo.setVisibility(8);
         } else {
            custo.setVisibility(0);
         }

         String tabsPrecoString = "";

         // Each price list adds one "title - price" line ending in a newline, so two lists give
         // two lines plus a trailing newline.
         for (PriceListEntry tabPreco : produto.priceLists) {
            tabsPrecoString = TextBuilder.startWith(tabsPrecoString).append(tabPreco.tableInfo.title).append(" - ").append(AppUtils.formatCurrency(tabPreco.price, 2)).append("\n").toString();
         }

         tabsPreco.setText(tabsPrecoString);
         // With no price lists the field is INVISIBLE (4) rather than GONE, so it still takes up
         // space in the row.
         if (produto.priceLists.size() == 0) {
            tabsPreco.setVisibility(4);
         } else {
            tabsPreco.setVisibility(0);
         }
      }

      return view;
   }

   public final class ProductFilter extends Filter {
      public final ProductAdapter adapter = ProductAdapter.this;
      /**
       * The unfiltered snapshot. Every query starts from it, so widening or clearing the query
       * brings back products hidden by an earlier query.
       */
      public final ArrayList originalItems = new ArrayList<>();
      public List<Product> items;

      public ProductFilter() {
         for (Product produto : (List<Product>)ProductAdapter.this.products) {
            this.originalItems.add(produto);
         }

         this.items = ProductAdapter.this.products;
      }

      @Override
      public final Filter.FilterResults performFiltering(CharSequence constraint) {
         Filter.FilterResults results = new Filter.FilterResults();
         // Both the query and the descriptions are lower-cased, so matching ignores case: "ABC"
         // matches a description containing "xabcx".
         String filterText = constraint.toString().toLowerCase();
         List list = this.originalItems;
         // An empty query returns the snapshot itself as the result, which is every product.
         if (filterText != null && filterText.length() != 0) {
            List list2 = new ArrayList<>(list);
            list = new ArrayList<>();
            int count = list2.size();

            // The scan keeps the snapshot's order, so the filtered rows appear in their original
            // relative order.
            for(int i = 0; i < count; ++i) {
               Product produto = (Product)list2.get(i);
               String str = produto.description.toLowerCase();
               if (str.contains(filterText)) {
                  list.add(produto);
               }
            }
         } else {
            new ArrayList<>(list);
         }

         results.values = list;
         results.count = list.size();
         return results;
      }

      @Override
      public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
         this.items = (List)results.values;
         this.adapter.notifyDataSetChanged();
         // results.values is always either the snapshot or a newly built list, never products
         // itself, so clearing products does not empty the list being copied from.
         this.adapter.products.clear();
         int count = this.items.size();

         // Results are copied into the adapter's own list rather than replacing it, so getCount,
         // getItem and getView all see the filtered products.
         for(int i = 0; i < count; ++i) {
            Product produto = this.items.get(i);
            this.adapter.products.add(produto);
            this.adapter.notifyDataSetInvalidated();
         }

      }
   }
}
