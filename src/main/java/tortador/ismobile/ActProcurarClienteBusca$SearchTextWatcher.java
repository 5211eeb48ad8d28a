package tortador.ismobile;

import android.text.Editable;

import app.adapter.ClientProcessAdapter;

/**
 * Re-filters on every edit of the name field and shows the result in the list.
 */
public final class ActProcurarClienteBusca$SearchTextWatcher
    implements android.text.TextWatcher
{

    public final ActProcurarClienteBusca screen;

    public ActProcurarClienteBusca$SearchTextWatcher(ActProcurarClienteBusca screen)
    {
        this.screen = screen;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void afterTextChanged(Editable s)
    {
        // filterClients must run before the adapter is built, because the click listener reads the
        // filtered list by the same positions.
        screen.filterClients();
        ClientProcessAdapter adapter = new ClientProcessAdapter(screen, screen.filtered, screen.configuration);
        adapter.listener = new ActProcurarClienteBusca$SearchTextWatcher$SearchResultClickListener(this);
        screen.clientList.setAdapter(adapter);
    }
}
