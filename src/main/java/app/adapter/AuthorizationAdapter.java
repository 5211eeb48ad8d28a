/*
 * Shows each Registration as a row with its profile text, its login status text and an OK or error
 * icon. A recycled row is reused when one is passed in; otherwise a new row is inflated and the
 * adapter is registered as its context-menu listener. A profile whose name is null is replaced by
 * the repository's loaded profile before the row is drawn.
 */
package app.adapter;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.Registration;

import tortador.ismobile.ActAutorizacao;
import tortador.ismobile.R;

import app.repository.AppRepository;

public final class AuthorizationAdapter extends ArrayAdapter<Object> implements CompoundButton.OnCheckedChangeListener, View.OnCreateContextMenuListener {
   public final LayoutInflater inflater;

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
   }

   @Override
   public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
   }

   public AuthorizationAdapter(ActAutorizacao activity) {
      super(activity, R.layout.row_linha_autorizacao);
      // The inflater is fetched once here and reused by every getView call.
      this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
   }

   @Override
   public final View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
         view = this.inflater.inflate(R.layout.row_linha_autorizacao, (ViewGroup)null);
         view.setOnCreateContextMenuListener(this);
      }

      TextView lineTextView = (TextView)view.findViewById(R.id.linha);
      TextView statusTextView = (TextView)view.findViewById(R.id.txt_status);
      ImageView checkImageView = (ImageView)view.findViewById(R.id.img_ok);
      // Both icons start hidden on every call, so a recycled row never keeps the previous item's
      // icons before the status decides which one to show.
      checkImageView.setVisibility(View.INVISIBLE);
      ImageView errorImageView = (ImageView)view.findViewById(R.id.img_erro);
      errorImageView.setVisibility(View.INVISIBLE);
      Registration req = (Registration)this.getItem(position);
      // load the full profile when only a reference is present
      if (req.profile.name == null) {
         // The loaded profile is written back into the item, so later redraws of this row skip the
         // repository lookup.
         req.profile = AppRepository.getInstance(this.getContext()).loadProfile(req.profile);
      }

      lineTextView.setText(req.profile.toString());
      // Status "OK" is matched ignoring case, so "ok" counts as success; any other text shows the
      // error icon and the botao_fechar background.
      checkImageView.setVisibility(req.login.equalsIgnoreCase("OK") ? View.VISIBLE : View.INVISIBLE);
      errorImageView.setVisibility(!req.login.equalsIgnoreCase("OK") ? View.VISIBLE : View.INVISIBLE);
      statusTextView.setText(req.login);
      statusTextView.setBackgroundResource(req.login.equalsIgnoreCase("OK") ? R.drawable.botao : R.drawable.botao_fechar);
      return view;
   }
}
