/*
 * Dial handler for a phone-list dialog: the tapped row's number is reduced to digits and opened in
 * the dialer, then the order screen's phone dialog is closed.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tortador.ismobile.ActPedido;

import java.util.ArrayList;

public final class DiscarTelefoneListener implements DialogInterface.OnClickListener {

	public final ActPedido pedido;
	public final ArrayList telefones;
	
	public DiscarTelefoneListener(ActPedido pedido, ArrayList telefones) {
		this.pedido = pedido;
		this.telefones = telefones;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String telefone = (String) telefones.get(which);
		// Every non-digit is stripped, so "(12) 345-678" becomes "tel:12345678"; a null entry
		// gives just "tel:".
		Uri uri = Uri.parse("tel:"+(telefone != null ? telefone
				.replaceAll("[^0123456789]", "") : ""));
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		pedido.startActivity(intent);
		pedido.telefoneDialog.dismiss();
	}
}
