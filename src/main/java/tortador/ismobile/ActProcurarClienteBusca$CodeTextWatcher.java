package tortador.ismobile;

import android.text.Editable;

import app.adapter.ClientProcessAdapter;

/**
 * Re-filters on every edit of the code field. filterClients gives the code precedence whichever
 * field changed.
 */
public final class ActProcurarClienteBusca$CodeTextWatcher
    implements android.text.TextWatcher
{

    public final ActProcurarClienteBusca screen;

    public ActProcurarClienteBusca$CodeTextWatcher(ActProcurarClienteBusca screen)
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
        // Filtering runs first, so the new adapter and its click listener share one filtered list.
        screen.filterClients();
        ClientProcessAdapter adapter = new ClientProcessAdapter(screen, screen.filtered, screen.configuration);
        adapter.listener = new ActProcurarClienteBusca$CodeTextWatcher$CodeResultClickListener(this);
        screen.clientList.setAdapter(adapter);
    }
}
