package tortador.ismobile;

import android.app.Activity;

import app.adapter.ClientProcessAdapter;

import app.repository.AppRepository;

import app.sales.Customer;

/**
 * Click handler for rows built from filtered. The position indexes filtered, so the list must not
 * change between display and click.
 */
public final class ActProcurarClienteBusca$SearchTextWatcher$SearchResultClickListener
    implements ClientProcessAdapter.OnItemClickListener
{

    public final ActProcurarClienteBusca$SearchTextWatcher watcher;

    public ActProcurarClienteBusca$SearchTextWatcher$SearchResultClickListener(ActProcurarClienteBusca$SearchTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public void onItemClick(int position)
    {
        Customer customer = (Customer)watcher.screen.filtered.get(position);
        // Sets the cart customer before finishing, so the caller sees it on RESULT_OK.
        AppRepository.session(watcher.screen).currentOrder.customer = customer;
        ((Activity) (watcher.screen)).setResult(Activity.RESULT_OK);
        ((Activity) (watcher.screen)).finish();
    }
}
