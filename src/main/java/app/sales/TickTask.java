/*
 * TimerTask whose run body is empty, so each scheduled execution does nothing.
 */
package app.sales;

import java.util.TimerTask;

public final class TickTask extends TimerTask {
    
    @Override
    public final void run() {
    }
}
