/*
 * Handles the OK button of the resend order-number prompt. A non-blank number is parsed and the
 * order loaded and marked unsent. The activity then gets RESULT_OK and a toast. A ParseException
 * prints its trace and skips the resend. The dialog closes in every case.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import java.text.ParseException;

import app.sales.AppUtils;
import app.sales.Order;

import app.repository.AppRepository;

public final class ConfirmarReenvioListener implements DialogInterface.OnClickListener
{
    public final ReenviarPedidoListener listener;
    public final EditText editText;

    public ConfirmarReenvioListener (ReenviarPedidoListener listener, EditText editText)
    {
        this.listener = listener;
        this.editText = editText;
    }

    public void onClick (DialogInterface dialog, int whichButton)
    {
        // Blank input skips loading and only dismisses.
        if (this.editText.getText ().length () > 0)
        {
            String numero = this.editText.getText ().toString ().trim ();

            final Order pedido = new Order ();
            pedido.orderNumber = AppUtils.parseInt (numero);

            try
            {
                AppRepository.getOrderDao(listener.activity).loadOrder (pedido);
                AppRepository.getOrderDao(this.listener.activity).markUnsent (pedido);

                this.listener.activity.setResult (Activity.RESULT_OK);

                AppUtils.showLongToast (this.listener.activity, this.listener.activity.getString (R.string.msg_pedido_voltou));
            }
            catch (ParseException e)
            {
                e.printStackTrace ();
            }
        }

        dialog.dismiss ();
    }
}
