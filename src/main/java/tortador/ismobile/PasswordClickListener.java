/*
 * Checks the password typed in CheckinClickListener's dialog against the senha_checkin string
 * resource. The comparison trims the input and ignores case. On a match, it returns the stored
 * position with result code 1000 instead of RESULT_OK and finishes the activity. On a mismatch, it
 * only closes the dialog, and the activity stays open.
 */
package tortador.ismobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.sales.Point2D;

public final class PasswordClickListener implements DialogInterface.OnClickListener {
    public final CheckinClickListener checkinListener;
    public final EditText passwordField;

    public PasswordClickListener(CheckinClickListener checkinListener, EditText passwordField) {
        this.checkinListener = checkinListener;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (passwordField.getText().toString().trim().equalsIgnoreCase(checkinListener.activity.getString(R.string.senha_checkin))) {
            Intent returnIntent = new Intent();
            Point2D location = new Point2D();
            location.valueX = checkinListener.activity.order.totalDiscount;
            location.valueY = checkinListener.activity.order.totalCommission;
            returnIntent.putExtra("localizacao", location);
            // 1000 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
            // password override apart from a checked distance.
            checkinListener.activity.setResult(1000, returnIntent);
            checkinListener.activity.finish();
        }

        dialog.dismiss();
    }
}
