/*
 * A four-function calculator whose state is shared by the digit listener and the operator
 * listener. Digits are appended to current, which setDisplay keeps equal to the shown text. An
 * operator button saves current as previous and stores the button's id as the pending operator.
 * Equals parses both strings as doubles, applies the operator and shows the result.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

@TargetApi(11)
public class ActCalculadora extends Activity {
    public TextView display;

    /**
     * The operand being typed, kept as text. It always matches the display because setDisplay
     * writes both.
     */
    public String current       = "0";

    /**
     * The left operand. It is null at start and after clear, and then equals has nothing to
     * combine.
     */
    public String previous      = null;

    /**
     * Set when an operator or equals is pressed, so the next digit starts a new operand instead of
     * appending to the old one.
     */
    public boolean newEntry     = false;

    /**
     * The view id of the pending operator button; 0 means no operator is pending.
     */
    public int operator         = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora);

        display = (TextView) findViewById(R.id.textView);

        int[] digits = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7,
                R.id.button8, R.id.button9 };

        DigitListener dig = new DigitListener();

        for (int i = 0; i < digits.length; i++) {
            findViewById(digits[i]).setOnClickListener(dig);
        }

        int[] oper = { R.id.buttonPlus, R.id.buttonMinus, R.id.buttonDivide, R.id.buttonTimes, R.id.buttonDecimal, R.id.buttonClear,
                R.id.buttonEquals };

        OperatorListener opl = new OperatorListener();

        for (int i = 0; i < oper.length; i++) {
            findViewById(oper[i]).setOnClickListener(opl);
        }

        this.setDisplay("0");
    }

    public final void setDisplay(String data) {
        this.current = data;
        this.display.setText(data);
    }

    public final class DigitListener implements android.view.View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The first digit after an operator or equals moves the shown value into previous and
            // starts from "0".
            if (ActCalculadora.this.newEntry) {
                ActCalculadora.this.previous = ActCalculadora.this.current;
                ActCalculadora.this.current = "0";
                ActCalculadora.this.newEntry = false;
            }

            Button button = (Button) v;
            String digit = (String) button.getText();

            // A lone "0" is replaced, so pressing 0 then 5 shows "5". "0." is not equal to "0", so
            // 5 after it gives "0.5".
            if (ActCalculadora.this.current.equals("0"))
                ActCalculadora.this.setDisplay(digit);
            else
                ActCalculadora.this.setDisplay(ActCalculadora.this.current + digit);
        }
    }

    public final class OperatorListener implements android.view.View.OnClickListener {
        @Override
        public final void onClick(View v) {
            int vid = v.getId();

            if (vid == R.id.buttonClear) {
                ActCalculadora.this.newEntry = false;
                ActCalculadora.this.setDisplay("0");
                ActCalculadora.this.previous = null;
            }

            if (vid == R.id.buttonDecimal)
                if (!ActCalculadora.this.current.contains("."))
                    ActCalculadora.this.setDisplay(ActCalculadora.this.current + ".");

            // For example, with 2 + 3 entered and + pressed again, equals shows 5.0 first. Then
            // previous becomes "5.0", so a following 4 and equals gives 9.0.
            if ((vid == R.id.buttonPlus) || (vid == R.id.buttonMinus) || (vid == R.id.buttonTimes) || (vid == R.id.buttonDivide)) {
                // A pending operation with its right operand typed is worked out first, so 2 + 3 + 4 gives 9.
                if (ActCalculadora.this.operator != 0 && ActCalculadora.this.previous != null && !ActCalculadora.this.newEntry)
                    onClick(findViewById(R.id.buttonEquals));
                ActCalculadora.this.operator = vid;
                ActCalculadora.this.previous = ActCalculadora.this.current;
                ActCalculadora.this.newEntry = true;
            }

            if (vid == R.id.buttonEquals) {
                // parseDouble accepts a trailing point, so "3." reads as 3.0.
                double cur = Double.parseDouble(ActCalculadora.this.current);
                double prev = 0.0D;
                double result = 0.0D;

                if (ActCalculadora.this.previous != null) {
                    prev = Double.parseDouble(ActCalculadora.this.previous);
                    switch (ActCalculadora.this.operator) {
                        case R.id.buttonPlus:
                            result = prev + cur;
                            break;
                        case R.id.buttonMinus:
                            result = prev - cur;
                            break;
                        case R.id.buttonTimes:
                            result = prev * cur;
                            break;
                        case R.id.buttonDivide:
                            // Dividing by zero gives Infinity or NaN under double arithmetic
                            // instead of throwing.
                            result = prev / cur;
                    }
                }

                // Double.toString always includes a decimal part, so 2 + 3 shows "5.0".
                ActCalculadora.this.setDisplay(Double.toString(result));
                // The result ends the operation: the next digit starts a new number.
                ActCalculadora.this.operator = 0;
                ActCalculadora.this.newEntry = true;
            }
        }
    }
}
