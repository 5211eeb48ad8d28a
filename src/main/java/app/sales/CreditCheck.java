/*
 * Pairs a customer with a configuration to answer credit questions about the customer's
 * installments; kind 0 is an empty check, kind 1 is built from a customer.
 */
package app.sales;

import java.io.Serializable;
import java.util.ArrayList;

public final class CreditCheck implements Serializable {
    public final int kind;
    public Serializable payload;
    public Config line;

    public CreditCheck(){
        super();
        kind = 0;
        payload = null;
    }

    public CreditCheck(Customer customer, Config config){
        super();
        kind = 1;
        payload = customer;
        line = config;
    }

    /**
     * payload must be a Customer, so on a kind 0 check this throws. Returns true at the first
     * installment with a negative daysOverdue and details.days equal to 0.
     */
    public final boolean hasZeroBalanceDebt(){
        Customer c = (Customer)payload;
        for (int i=0;i< c.installments.size();i++){
            Installment ip = (Installment) c.installments.get(i);
            if (ip.daysOverdue() < 0 && ip.details.days== 0 &&
                    (ip.daysOverdue()*-1) >= 0)
                return true;
        }
        return false;
    }

    /**
     * Like hasZeroBalanceDebt, but the overdue days, made positive, must reach dueInfo.status, and only
     * when line blocks late customers. line must be non-null.
     */
    public final boolean hasLimitExceeded(){
        Customer c = (Customer)payload;
        for (int i=0;i< c.installments.size();i++){
            Installment ip = (Installment) c.installments.get(i);
            if (ip.daysOverdue() < 0 && ip.details.days== 0 &&
                (ip.daysOverdue()*-1) >= ip.dueInfo.status && line.blockLateCustomers)
                return true;
        }
        return false;
    }

    /**
     * An empty list gives false; otherwise false as soon as any row has base or perDay at or below
     * zero, true if none does.
     */
    public static boolean allEntriesValid(ArrayList<Bet> matrix){
        if (matrix.size() > 0) {
            for(Bet row : matrix){
                if (row.base <= 0 || row.perDay <= 0)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final String toString(){
        // A kind 0 check prints payload and line, both null after the no-argument constructor,
        // giving "null/null"; kind 1 falls back to Object.toString.
        switch (kind){
            case 0:
                return payload+"/"+line;

            default:
                return super.toString();

        }
    }
}
