/*
 * Home screen that loads two configurations and opens the app's other screens, passing the chosen
 * one as the "configuracao" extra. The Session singleton holds the shared state: loggedIn picks
 * configFilial when true and configMatriz otherwise, and synced, once true, locks the switch that
 * changes loggedIn. Both configurations are loaded in onCreate and loaded again when the settings
 * screen returns RESULT_OK for request 456. Opening any screen sets synced first, so when the user
 * comes back, onResume disables the switch. onCreate also starts BaixarArquivoService.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;

import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Session;
import tortador.ismobile.service.BaixarArquivoService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Main extends Activity {  
  /**
   * Kept as a field so onResume can apply the lock again after another screen has set synced.
   */
  public Switch filialSwitch;
  /**
   * Either one stays null if its load throws IOException, and that null is then passed as the
   * "configuracao" extra.
   */
  public Config configMatriz, configFilial;

	public final void openControlePedido()
	{
    // Set before the launch so that onResume locks the switch when this screen comes back into
    // view.
    Session.getInstance().synced = true;
    
    Intent intentControlePedido = new Intent(Main.this, ActControlePedido.class);
		// Same choice in every launcher: loggedIn true sends configFilial, false sends
		// configMatriz.
		intentControlePedido.putExtra("configuracao", Session.getInstance().loggedIn ? configFilial : configMatriz);
		
    startActivity(intentControlePedido);
	}

  public final void openCobranca()
  {
    Session.getInstance().synced = true;

    Intent intentCobranca = new Intent(Main.this, ActCobranca.class);
    intentCobranca.putExtra("configuracao", Session.getInstance().loggedIn ? configFilial : configMatriz);

    startActivity(intentCobranca);
  }
  
  public final void openSincronizacao()
  {
    Session.getInstance().synced = true;
    
    Intent intentSinc = new Intent(Main.this, ActSincronizacao.class);
    intentSinc.putExtra("configuracao", Session.getInstance().loggedIn ? configFilial : configMatriz);
    
    startActivity(intentSinc);
  }
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 456 is the code given to ActConfiguracao in onOptionsItemSelected. Any other code, or any
      // result other than RESULT_OK, keeps the configurations already loaded.
      if (requestCode == 456) {
          if (resultCode == RESULT_OK) {
              // setMatriz is called on the shared repository before each load. Each load has its
              // own try, so one failing keeps its old value and does not stop the other load.
              try {
                  AppRepository.getInstance(Main.this).setMatriz(true);
      	          configMatriz = AppRepository.getInstance(Main.this).loadConfigMatriz();
              } catch (IOException e) {
                  AppUtils.showLongToast(this, getString(R.string.msg_erro_manipular_arq) + e);
              }

              try {
                  AppRepository.getInstance(Main.this).setMatriz(false);
      	          configFilial = AppRepository.getInstance(Main.this).loadConfigFilial();
              } catch (IOException e) {
                  AppUtils.showLongToast(this, getString(R.string.msg_erro_manipular_arq) + e);
              }
          }
      }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    TextView textView = (TextView) findViewById(R.id.textViewGps);
    textView.setVisibility(View.INVISIBLE);
    TextView textViewAjuda = (TextView) findViewById(R.id.textViewAjuda);
    textViewAjuda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Main.this, ActAjuda.class);
				i.putExtra("configuracao", Session.getInstance().loggedIn ? Main.this.configFilial : Main.this.configMatriz);
				startActivity(i);
			}
		});
    
    filialSwitch = (Switch) findViewById(R.id.switch_ativar_filial);
    // The checked state is set before the listener is attached at 172, so setting it here does not
    // trigger the restart.
    filialSwitch.setChecked(Session.getInstance().loggedIn);
    // Once synced is true, the switch is greyed out and ignores taps.
    filialSwitch.setEnabled(!Session.getInstance().synced);
    filialSwitch.setClickable(!Session.getInstance().synced);
    filialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         // Both flags are set before the restart, so the new instance opens with the new
         // configuration and the switch already locked. The choice can therefore be changed only
         // once.
         Session.getInstance().loggedIn = isChecked;
         Session.getInstance().synced = true;
         
         // restart the activity so the other configuration is used
         Intent intent = Main.this.getIntent();
         // Finishing and starting the same intent builds a new instance, which runs onCreate and
         // reads the new loggedIn.
         Main.this.finish();
         Main.this.startActivity(intent); 
      }});
    
  	Button btnPedido = (Button) findViewById(R.id.btn_pedido);
  	btnPedido.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openControlePedido();	  
			}
		});
  	
    Button btnCobranca = (Button) findViewById(R.id.btn_cobranca);
    btnCobranca.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        openCobranca();
      }
    });

  	Button btnSinc = (Button) findViewById(R.id.btn_sinc);
  	btnSinc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    openSincronizacao();
			}
		});
  	
  	// Same two loads as in onActivityResult, each with its own error toast.
  	try {
  	    AppRepository.getInstance(Main.this).setMatriz(true);
        configMatriz = AppRepository.getInstance(Main.this).loadConfigMatriz();
    } catch (IOException e) {
        AppUtils.showLongToast(this, getString(R.string.msg_erro_manipular_arq) + e);
    }
    
    try {
        AppRepository.getInstance(Main.this).setMatriz(false);
        configFilial = AppRepository.getInstance(Main.this).loadConfigFilial();
    } catch (IOException e) {
        AppUtils.showLongToast(this, getString(R.string.msg_erro_manipular_arq) + e);
    }

    // While the app runs, its worker repeats the FTP config update: UpdateConfigAndroid.xml
    // (read by ActControlePedido) down, the local configuracao.xml up.
    startService(new Intent(this, BaixarArquivoService.class));
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.actions, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onDestroy() 
  {
    super.onDestroy();
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    //deve ser desabilitado depois de modo ON. uma vez ON, nao pode desabilitar OFF.
    filialSwitch.setEnabled(!Session.getInstance().synced);
    // onResume also runs after onCreate, so this repeats the lock set there and adds any change
    // made while other screens were open.
    filialSwitch.setClickable(!Session.getInstance().synced);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Every entry except exit and the default sets synced before it launches a screen.
    switch (item.getItemId()) 
    {
      case R.id.act_cliente:
      {
        Session.getInstance().synced = true;
        
        Intent intent = new Intent(Main.this, ActClientePedido.class);

        intent.putExtra("configuracao", Session.getInstance().loggedIn ? configFilial : configMatriz);
        startActivity(intent);
        return true;
      }
      case R.id.act_pedido:
      {
      	openControlePedido();
        return true;
      }
      case R.id.act_catalogo:
      {
        Session.getInstance().synced = true;

        Intent intent = new Intent(Main.this, ActCatalogo.class);

        intent.putExtra("configuracao", Session.getInstance().loggedIn ? configFilial : configMatriz);
        startActivity(intent);
        return true;
      }
      case R.id.act_cobranca:
      {
        openCobranca();
        return true;
      }
      case R.id.act_sinc:
      {
      	openSincronizacao();
        return true;
      }
      case R.id.act_config:
      {
        // The settings screen gets no configuracao extra.
        Session.getInstance().synced = true;

        Intent intent = new Intent(Main.this, ActConfiguracao.class);

        // Request 456 makes onActivityResult reload both configurations when the settings screen
        // returns OK.
        startActivityForResult(intent, 456);
        return true;
      }
      case R.id.act_sair:
      {
        // Closes only this activity.
        finish();
        return true;
      }
      default:
      {
        // Ids not handled here go to the Activity default.
        return super.onOptionsItemSelected(item);
      }
    }
  }
}
