/*
 * One installment of a customer's debt: the due date comes from dueInfo.endDate, while the amount,
 * fine and payment date sit in details. daysOverdue compares payment and due dates while skipping
 * weekends, and openAmount is what Customer sums for its balances.
 */
package app.sales;

import android.util.Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class Installment implements Serializable {
    public final Visit dueInfo;
    public final InstallmentDetails details;
    public double paidAmount;
    public double interest;

    public Installment() {
        dueInfo = new Visit();
        details = new InstallmentDetails();
    }

    /**
     * Steps one calendar day at a time from the earlier of the payment and due dates to the later
     * one, counting weekdays as late and tallying weekend days apart. Due Friday and paid the next
     * Monday at the same hour gives 1. Equal instants give 0; otherwise the do-while takes at
     * least one step.
     */
    public final int daysOverdue() {
        Date datePayment = details.paymentDate;
        Date dueDate = dueInfo.endDate;
        int lateDays = 0;

        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(datePayment);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(dueDate);
            if (cal1.getTimeInMillis() != cal2.getTimeInMillis()) {
                if (cal1.getTimeInMillis() > cal2.getTimeInMillis()) {
                    cal1.setTime(dueDate);
                    cal2.setTime(datePayment);
                }

                int weekendDays = 0;

                do {
                    cal1.add(Calendar.DAY_OF_MONTH, 1);

                    if (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        ++weekendDays;
                        continue;
                    }

                    ++lateDays;

                } while (cal1.getTimeInMillis() < cal2.getTimeInMillis());

                // A single business day next to a single weekend day counts as no delay
                if (lateDays == 1 && weekendDays == 1) {
                    lateDays = 0;
                }
            }

        } catch (Exception ex) {
            Log.e("Verificando dias em atraso da parcela", ex.toString());
        }

        // A payment before the due date returns the count negated.
        return (details.paymentDate.before(dueInfo.endDate)) ? lateDays * -1 : lateDays;
    }

    /**
     * What is still owed: the installment amount minus what was paid, negative on overpayment.
     */
    public final double openAmount() {
        return details.amount - paidAmount;
    }
}
