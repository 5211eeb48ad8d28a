/*
 * Handles "yes" on the resend confirmation by opening a prompt for the order number. Its OK button
 * goes to a ConfirmarReenvioListener, which reaches the activity through this listener's activity
 * field.
 */
package tortador.ismobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class ReenviarPedidoListener implements DialogInterface.OnClickListener
{
    public final ActClientePedido activity;

    public ReenviarPedidoListener (ActClientePedido activity)
    {
        this.activity = activity;
    }

    public void onClick (DialogInterface dialog, int whichButton)
    {
        AlertDialog.Builder b = new AlertDialog.Builder (this.activity);
        b.setMessage (this.activity.getString (R.string.informe_numero_pedido));

        EditText editText = new EditText (this.activity);
        b.setView (editText);

        b.setPositiveButton (android.R.string.ok,
                new ConfirmarReenvioListener (this, editText));
        b.show ();
    }
}
