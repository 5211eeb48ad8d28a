/*
 * Shows each Product as a row with its text and a flagged state, reusing a recycled row when one
 * is passed in. The icons are hidden first and then one of them is shown, so a reused row never
 * keeps the previous product's state.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.Product;

import tortador.ismobile.ActAnaliseClienteProduto;
import tortador.ismobile.R;

public final class ItemAnalysisAdapter extends ArrayAdapter<Object> {
   public final LayoutInflater inflater;

   public ItemAnalysisAdapter(ActAnaliseClienteProduto activity) {
      super(activity, R.layout.row_linha_analise_cliente_produto);
      this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
   }

   @Override
   public final View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
         view = this.inflater.inflate(R.layout.row_linha_analise_cliente_produto, (ViewGroup)null);
      }

      TextView lineTextView = (TextView)view.findViewById(R.id.linha);
      ImageView checkImageView = (ImageView)view.findViewById(R.id.img_ok);
      checkImageView.setVisibility(View.INVISIBLE);
      ImageView errorImageView = (ImageView)view.findViewById(R.id.img_erro);
      errorImageView.setVisibility(View.INVISIBLE);
      Product item = (Product)this.getItem(position);
      lineTextView.setText(item.toString());
      // A flagged item gets a transparent background and the OK icon; an unflagged one gets the
      // soft red background and the error icon.
      lineTextView.setBackgroundResource(item.flagged ? R.drawable.transparente : R.drawable.vermelho_suave);
      checkImageView.setVisibility(item.flagged ? View.VISIBLE : View.INVISIBLE);
      errorImageView.setVisibility(!item.flagged ? View.VISIBLE : View.INVISIBLE);
      return view;
   }
}
