package tortador.ismobile;

import android.app.Activity;

import app.adapter.ClientProcessAdapter;

import app.repository.AppRepository;

import app.sales.Customer;

/**
 * Click handler for code-filtered rows. The position indexes filtered, which the next edit
 * rebuilds.
 */
public final class ActProcurarClienteBusca$CodeTextWatcher$CodeResultClickListener
    implements ClientProcessAdapter.OnItemClickListener
{

    public final ActProcurarClienteBusca$CodeTextWatcher watcher;

    public ActProcurarClienteBusca$CodeTextWatcher$CodeResultClickListener(ActProcurarClienteBusca$CodeTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public void onItemClick(int position)
    {
        Customer customer = (Customer)watcher.screen.filtered.get(position);
        // Sets the cart customer, then finishes with RESULT_OK for the caller.
        AppRepository.session(watcher.screen).currentOrder.customer = customer;
        ((Activity) (watcher.screen)).setResult(Activity.RESULT_OK);
        ((Activity) (watcher.screen)).finish();
    }
}
