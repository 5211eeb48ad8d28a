/*
 * Handles the check-in screen's finish button. Before a check-in succeeds, it asks for a password
 * in a dialog and hands the check to PasswordClickListener. After a successful check-in, it
 * returns the seller's position to the caller with RESULT_OK and closes the screen.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.sales.Point2D;

public final class CheckinClickListener implements View.OnClickListener {
    /**
     * Kept public so PasswordClickListener can reach the activity's order and result methods.
     */
    public final ActCheckin activity;
    public CheckinClickListener(ActCheckin activity){ this.activity = activity; }
    @Override
    public void onClick(View view) {
        if(!activity.checkedIn)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.informe_senha));

            final EditText passwordField = new EditText(activity);
            // The password input style hides the characters as they are typed.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(passwordField);
            builder.setPositiveButton(android.R.string.ok, new PasswordClickListener(this, passwordField));
            builder.show();
        }
        else
        {
            Intent returnIntent = new Intent();
            Point2D location = new Point2D();
            // These order fields hold the seller's position stored earlier by showMyLocation.
            location.valueX = activity.order.totalDiscount;
            location.valueY = activity.order.totalCommission;
            returnIntent.putExtra("localizacao", location);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }
}
