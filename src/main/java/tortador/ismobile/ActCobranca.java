/*
 * Shows the collection DAO's installments grouped in an expandable list, with a search box that
 * filters them by customer name. The DAO is loaded once in onCreate. Each edit rebuilds
 * `resultados` and swaps in a new InstallmentGroupAdapter over it. The search button opens
 * ActPedidoPesquisa, passing on the configuration from the launching intent.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.adapter.InstallmentGroupAdapter;

import app.sales.Config;
import app.sales.Installment;

import app.repository.AppRepository;

public class ActCobranca extends Activity
{
  /**
   * Filtered installments shown after the first edit; the initial adapter is built over the DAO's
   * list.
   */
  public final ArrayList<Object> resultados = new ArrayList<>();
  public EditText searchInput;
  public Button pesquisarButton;
  public Config configuracao;


  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    setContentView (R.layout.activity_cobranca_personalizada);

    this.configuracao = (Config) getIntent ().getSerializableExtra ("configuracao");

    // Configura lista principal
    final ExpandableListView list = (ExpandableListView) findViewById (R.id.expandableListView1);
    list.setIndicatorBounds (0, 20);

    // Must run before getInstallments is read for the first adapter.
    AppRepository.getCollectionDao(this).load();

    InstallmentGroupAdapter installmentgroupadapter = new InstallmentGroupAdapter (this,
            AppRepository.getCollectionDao(this).getInstallments());

    list.setAdapter (installmentgroupadapter);

    // Configura filtro de pesquisa
    this.searchInput = (EditText) findViewById (R.id.edtProcurar);
    this.pesquisarButton = (Button) findViewById (R.id.btnPesquisar);

    final LinearLayout layout_button = (LinearLayout) findViewById (R.id.layout_button);
    // Hides the order-action button bar that ActClientePedido shows in this shared layout.
    layout_button.setVisibility (View.GONE);



    this.searchInput.addTextChangedListener (new TextWatcher ()
    {
      public void afterTextChanged (Editable s)
      {
        final int length = ActCobranca.this.searchInput.getText ().length ();

        // Cleared before both branches, so each edit starts from an empty result.
        ActCobranca.this.resultados.clear ();

        if (length > 0)
        {
          for (int i = 0; i < AppRepository.getCollectionDao(ActCobranca.this).getInstallments().size(); i++)
          {
            // An installment whose toString is shorter than the query is skipped before its
            // customer name is read.
            if ( length <= AppRepository.getCollectionDao (ActCobranca.this).getInstallments().get(i).toString ().length ())
            {
              Installment installment = AppRepository.getCollectionDao(ActCobranca.this).getInstallments().get (i);
              String nome = installment.dueInfo.customer.name;
              String value = ActCobranca.this.searchInput.getText ().toString ().toUpperCase ();

              // The query is upper-cased and contains is case-sensitive, so "ana" matches "ANA"
              // but not "Ana".
              if ((nome.contains (value)))
              {
                // Adds each installment at most once, using the list's equals-based contains.
                if ( !ActCobranca.this.resultados.contains (AppRepository.getCollectionDao(ActCobranca.this).getInstallments().get (i)))
                {
                  ActCobranca.this.resultados.add (AppRepository.getCollectionDao(ActCobranca.this).getInstallments().get (i));
                }
              }
            }
          }
        }
        else
        {
          // Empty text shows every installment again.
          ActCobranca.this.resultados.addAll (0,AppRepository.getCollectionDao(ActCobranca.this).getInstallments());
        }

        InstallmentGroupAdapter adapter = new InstallmentGroupAdapter (ActCobranca.this, resultados);
        list.setAdapter (adapter);
      }

      @Override
      public void beforeTextChanged (CharSequence s, int start, int count, int after){}

      @Override
      public void onTextChanged (CharSequence s, int start, int before, int count){}
    });


    this.pesquisarButton.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View v)
      {
        final Intent intent = new Intent(ActCobranca.this, ActPedidoPesquisa.class);

        intent.putExtra ("configuracao", ActCobranca.this.configuracao);

        // Request code 0; this class handles no result from the search screen.
        ActCobranca.this.startActivityForResult (intent, 0);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu (Menu menu)
  {
    MenuInflater inflater = getMenuInflater ();
    inflater.inflate (R.menu.action_sair, menu);

    return super.onCreateOptionsMenu (menu);
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {
    switch (item.getItemId ())
    {
      case R.id.act_sair:
        finish ();
        return true;

      default:
        return super.onOptionsItemSelected (item);
    }
  }
}
