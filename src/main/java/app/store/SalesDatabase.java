/*
 * Stores sales app data in SQLite tables and app settings in two private XML files, with the mode
 * given at construction choosing the tables used. Instances built with mode 1 only load a primary
 * and a secondary Config from configuracao.xml and configuracao2.xml, while the other modes open
 * the database and keep a rows list. save replaces a table's contents from a list of row objects,
 * and refresh reloads the shared rows list from the matching table. saveConfiguration merges
 * received Config objects into the primary settings and writes them out through save(Config,
 * boolean). loadSettings and getSettings read those settings back.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.CodeLabel;
import app.sales.Config;
import app.sales.RouteReport;
import app.sales.Sample;
import app.text.TextBuilder;

public final class SalesDatabase extends AppRepository
{
    /**
     * Fixed at construction, and save and refresh switch on it. On save, 0 writes
     * prod_val_atac_var, 2 writes modelo and any other value writes relatorio. Value 1 builds only
     * the settings objects.
     */
    public final int mode;
    public SQLiteDatabase database;
    public Context context;
    /**
     * Untyped list that refresh fills with CodeLabel objects in mode 2 and RouteReport objects in
     * every other mode.
     */
    public ArrayList rows;
    /**
     * Set to each row as save reaches it, so after save returns or throws it holds the last row
     * handled.
     */
    public Object currentRow;
    /**
     * Primary settings, read from and written to configuracao.xml; secondarySettings pairs with
     * configuracao2.xml in the same way.
     */
    public Config config;
    public Config secondarySettings;

    public SalesDatabase(Context context, int scope)
    {
        super(context);
        this.mode = scope;
        
        // Only this branch sets context and the two Config objects, and it leaves database
        // unopened, so the settings methods need scope 1 and save and refresh need another scope.
        if(scope == 1)
        {
            this.context = context;
            
            this.config = new Config();
            // A missing file leaves the new Config at whatever defaults its constructor gives.
            try { loadSettings(true); }
            catch (Exception e) 
            {
            	e.toString();
            }
            
            this.secondarySettings = new Config();
			try { this.loadSettings(false); }
			catch (Exception e) {
				e.toString();
			}
			
        }else if( scope == 2 || scope == 3 )
        {
            // Modes 2 and 3 set up exactly like the rest. They differ only in which table
            // save and refresh use.
            database = openDatabase();
            this.rows = new ArrayList();
        }
        else
        {
            // Mode 0 and any value not listed above land here; save then uses prod_val_atac_var
            // for 0 and relatorio for the rest.
            database = openDatabase();
            this.rows = new ArrayList();
        }
    }
    
	public void save(int amount, ArrayList rows)
	{
		// One ContentValues is reused for every insert; each row puts the same keys, so each row's
		// values overwrite the previous row's.
		ContentValues cv;
		
        switch (mode)
		{

	        case 0:
	            // Mode 0 empties the table before the guard below, so a rejected list still leaves
	            // it empty; modes 2 and default delete only after the guard passes.
	            database.delete("prod_val_atac_var", null, null);
	            
	            // && binds tighter than ||, so rows are written when a positive amount equals the
	            // list size, or when amount is 0 and the list is non-empty. Example: amount 5 with
	            // 4 rows writes nothing; amount 0 with 3 rows writes all 3.
	            if( amount > 0 && rows.size() > 0 && rows.size() == amount || amount == 0 && rows.size() > 0 )
	            {
	            	Sample prodVal;
	                cv = new ContentValues();
	                
		    		for(int i = 0; i < rows.size(); i++)
		    		{
		    			prodVal = (Sample) rows.get(i);
		    			currentRow = prodVal;
		    			
		    			cv.put("produto_id", prodVal.steps);
		    			cv.put("quantidade", prodVal.low);
		    			cv.put("valor", prodVal.high);
		    			TextBuilder.put(prodVal.valid, cv, "avista");
		    			
		    			database.insert("prod_val_atac_var", null, cv);
		    		}
	            }
	            
	        break;

	        case 2:
	            if( amount > 0 && rows.size() > 0 && rows.size() == amount || amount == 0 && rows.size() > 0 )
	            {
	            	if( rows.size() > 0 )
	            		database.delete("modelo", null, null);
	            	
                	CodeLabel modelo;
	                cv = new ContentValues();
	                
		    		for(int i = 0; i < rows.size(); i++)
		    		{
		    			modelo = (CodeLabel) rows.get(i);
		    			currentRow = modelo;
		    			
		    			cv.put("id", modelo.id);
		    			cv.put("nome", modelo.label);
		    			
		    			database.insert("modelo", null, cv);
		    		}
	            }
                
            break;
	            
	        default:
	            if( amount > 0 && rows.size() > 0 && rows.size() == amount || amount == 0 && rows.size() > 0 )
	            {
	            	if( rows.size() > 0 )
	            		database.delete("relatorio", null, null);
	            	
                	RouteReport relatorio;
	                cv = new ContentValues();
	                
		    		for(int i = 0; i < rows.size(); i++)
		    		{
		    			relatorio = (RouteReport) rows.get(i);
		    			currentRow = relatorio;
		    			
		    			// Column and field names do not match: flex holds flexBalance and
		    			// saldo_flex holds otherRevenue. refresh reads the columns back in this
		    			// same order, so both lists must change together.
		    			cv.put("codigo_vendedor", relatorio.route.code);
		    			cv.put("nome_vendedor", relatorio.route.name);
		    			cv.put("valor_total", relatorio.totalValue);
		    			cv.put("qtd_pedido", relatorio.orderCount);
		    			cv.put("valor_comissao", relatorio.flex);
		    			cv.put("posit_cliente", relatorio.customerPosition);
		    			cv.put("carteira_cliente", relatorio.unused);
		    			cv.put("posit_produto", relatorio.productPosition);
		    			cv.put("qtd_vendida", relatorio.packagingQty);
		    			cv.put("qtd_embalagem", relatorio.packagingUnits);
		    			cv.put("flex", relatorio.flexBalance);
		    			cv.put("saldo_flex", relatorio.otherRevenue);
		    			cv.put("qtd_outros", relatorio.otherCount);
		    			cv.put("valor_outros", relatorio.soldValue);
		    			cv.put("valor_bruto", relatorio.monthGoal);
		    			cv.put("valor_meta", relatorio.monthHits);
		    			cv.put("valor_acerto", relatorio.monthEntries);
		    			cv.put("valor_digitado", relatorio.monthTyped);
		    			
		    			database.insert("relatorio", null, cv);
		    		}
	            }
	            
	            // Runs whatever the guard decided, so every save in these modes replaces
	            // configuracao with a single row stamped with the current time.
	            database.delete("configuracao", null, null);
	            
	            cv = new ContentValues();
	            
	            cv.put("ultima_sincronizacao", AppUtils.formatDateTime(new Date()));
	            database.insert("configuracao", null, cv);
	            
        }
	}
    
    // Mescla as configurações recebidas nas configurações principais
    public void saveConfiguration(ArrayList received, boolean main) throws IOException
    {
    	// After the loop this holds the last received entry, and the completeness test below looks
    	// only at that one.
    	Config config = null;
    	
        if( received.size() > 0 )
        {
        	// Reloads from file first so fields not merged keep their stored values. Merged values
        	// always go into the primary Config from getSettings; main only chooses which file
        	// is reloaded and which is written.
        	loadSettings( main);
        	
        	// Each pass writes into the same primary Config, so later entries win: with two
        	// entries the second's values stand, except where it leaves a guarded field empty.
        	for( int i = 0; i < received.size(); i++ )
        	{
        		config = (Config) received.get(i);
        		
        		// String fields are copied only when non-empty and checkinDistance only when
        		// positive, so blank incoming values keep the stored ones; all other fields are
        		// copied as they come, even false or zero.
        		if( !config.database.isEmpty() )
        			this.getSettings().database = config.database;
        		
        		if( config.checkinDistance > 0 )
        			this.getSettings().checkinDistance = config.checkinDistance;
        		
        		this.getSettings().blockLateCustomers = config.blockLateCustomers;
        		this.getSettings().blockCommission = config.blockCommission;
        		this.getSettings().blockFlex = config.blockFlex;
        		this.getSettings().unlockPaymentPlan = config.unlockPaymentPlan;
        		this.getSettings().blockVersion = config.blockVersion;
        		this.getSettings().blockMinValue = config.blockMinValue;
        		this.getSettings().stockControl = config.stockControl;
        		
        		if( !config.company.isEmpty() )
        			this.getSettings().company = config.company;
        		
        		this.getSettings().allowNegativeFlex = config.allowNegativeFlex;
        		
        		if( !config.serverHost.isEmpty() )
        			this.getSettings().serverHost = config.serverHost;
        		
        		this.getSettings().serverHostId = config.serverHostId;
        		this.getSettings().releaseNegotiationPF = config.releaseNegotiationPF;
        		this.getSettings().skipBlockedOrders = config.skipBlockedOrders;
        		this.getSettings().port = config.port;
        		
        		if( !config.dbLogin.isEmpty() )
        			this.getSettings().dbLogin = config.dbLogin;
        		
       			if( !config.dbPassword.isEmpty() )
            			this.getSettings().dbPassword = config.dbPassword;
        		
        		if( !config.updateServicePath.isEmpty() )
        			this.getSettings().updateServicePath = config.updateServicePath;
        		
        		if( !config.orderServicePath.isEmpty() )
        			this.getSettings().orderServicePath = config.orderServicePath;
        		
        		this.getSettings().updateUrl =  config.updateUrl;
        		
        		if( !config.localUrl.isEmpty() )
        			this.getSettings().localUrl = config.localUrl;
        		
        		this.getSettings().useSalesTeam = config.useSalesTeam;
        		this.getSettings().useItemWinLoss = config.useItemWinLoss;
        		this.getSettings().useMaxOutsideValue = config.useMaxOutsideValue;
        		this.getSettings().seller = config.seller;
        		this.getSettings().releasePriceTable = config.releasePriceTable;
        		this.getSettings().dfeType = config.dfeType;
        		this.getSettings().hideStock = config.hideStock;
        		this.getSettings().useMinPercent = config.useMinPercent;
        		this.getSettings().posDestination = config.posDestination;
        		this.getSettings().blockNegotiation = config.blockNegotiation;
        		this.getSettings().sortProducts = config.sortProducts;
        	}
        	
        	// verifica dados principais
        	if( config != null && config.seller.code > 0 && !config.database.isEmpty() && !config.localUrl.isEmpty() && !config.port.isEmpty() && !config.updateServicePath.isEmpty() && !config.orderServicePath.isEmpty() )
        		save(this.getSettings(), main);
        }
    }
    
    /**
     * Moves saldo_flex in every relatorio row by the gap between the absolute values of valFim1
     * and valFim2; valIni is used as given. Example: valIni 100, valFim1 -30 and valFim2 50 give
     * 120 when plus is true and 80 otherwise. refresh reads saldo_flex into otherRevenue.
     */
    public void updateFlexBalance(double valIni, double valFim1, double valFim2, boolean plus)
    {
    	double flexValue = 0;
    	ContentValues cv;
    	
    	// corrige valores negativos
    	if( valFim1 < 0 )
    		valFim1 *= -1;
    	
    	if( valFim2 < 0 )
    		valFim2 *= -1;

    	if( valFim2 > valFim1 )
    		flexValue = valFim2 - valFim1;
    	else
    		flexValue = valFim1 - valFim2;

    	cv = new ContentValues();
    	
    	if( plus )
    		cv.put("saldo_flex", valIni + flexValue);
    	else
    		cv.put("saldo_flex", valIni - flexValue);
    	
    	database.update("relatorio", cv, null, null);
    }
    
    /**
     * Clears and refills the rows list in place, so a list given to setRows or taken from getRouteReports
     * is emptied too. Mode 2 reads modelo by id. Every other mode, 0 included, reads relatorio by
     * nome_vendedor.
     */
    public void refresh()
    {	
    	switch (mode)
		{

    		case 2:
                rows.clear();
                CodeLabel modelo;
                
                // The single projection string holds both names separated by a comma;
                // SQLiteDatabase joins projection entries with commas into the SELECT, so the
                // cursor still has two columns, read at index 0 and 1.
                Cursor cursor2 = database.query("modelo", 
                    new String[] 
                    {
                        "id, nome"
                    }
                    , null, null, null, null, "id");
    			
                try
                {
                	while (cursor2.moveToNext())
                	{
                		modelo = new CodeLabel();
                		
	                    modelo.id = cursor2.getInt(0);
	                    modelo.label = cursor2.getString(1);
	                    
	                    rows.add(modelo);
                	}
                }
                finally
                {
                    // Closing in finally releases the cursor even when a read or add throws part
                    // way through.
                    cursor2.close();
                }
            break;

            default:
                rows.clear();
    
                RouteReport relatorio;
                // Same one-string projection; its column order fixes the indexes 0 to 17 read
                // below and must match the puts in save, and rows come back sorted by
                // nome_vendedor.
                Cursor cursor3 = database.query("relatorio", 
                    new String[] 
                    {
                        "codigo_vendedor, nome_vendedor, valor_total, qtd_pedido, valor_comissao, posit_cliente, carteira_cliente, posit_produto, qtd_vendida, qtd_embalagem, flex, saldo_flex, qtd_outros, valor_outros, valor_bruto, valor_meta, valor_acerto, valor_digitado "
                    }
                    , null, null, null, null, "nome_vendedor");
    			
                try
                {
                	while (cursor3.moveToNext())
                	{
                        relatorio = new RouteReport();
                        
                        relatorio.route.code = cursor3.getInt(0);
                        relatorio.route.name = cursor3.getString(1);
                        relatorio.totalValue = cursor3.getFloat(2);
                        relatorio.orderCount = cursor3.getInt(3);
                        relatorio.flex = cursor3.getFloat(4);
                        relatorio.customerPosition = cursor3.getInt(5);
                        relatorio.unused = cursor3.getInt(6);
                        relatorio.productPosition = cursor3.getInt(7);
                        relatorio.packagingQty = cursor3.getDouble(8);
                        relatorio.packagingUnits = cursor3.getDouble(9);
                        relatorio.flexBalance = cursor3.getFloat(10);
                        relatorio.otherRevenue = cursor3.getFloat(11);
                        relatorio.otherCount = cursor3.getInt(12);
                        relatorio.soldValue = cursor3.getFloat(13);
                        relatorio.monthGoal = cursor3.getFloat(14);
                        relatorio.monthHits = cursor3.getFloat(15);
                        relatorio.monthEntries = cursor3.getDouble(16);
                        relatorio.monthTyped = cursor3.getDouble(17);
                        
                        rows.add(relatorio);
                	}
                }
                finally
                {
                    cursor3.close();
                }
        }
    }

	public Config getSettings()
	{
		// Reloads lazily when the primary Config is null or its database name is empty.
		// loadSettings never creates a Config, so a null config stays null and is returned; an
		// absent file returns the same object unchanged.
		if( this.config == null || this.config.database.isEmpty() )
			this.loadSettings(true);
		
		return config;
	}
	
	public Config getSecondarySettings()
	{
		// Same rule for the secondary Config and configuracao2.xml.
		if( this.secondarySettings == null || this.secondarySettings.database.isEmpty() )
			this.loadSettings(false);
		
		return secondarySettings;
	}
	
	public String save(Config settings, boolean main) throws IOException
	{
		FileOutputStream fos;
		// Returns the success text or the exception's toString, so write failures reach the caller
		// as a string rather than as a thrown IOException.
		String result = "";
		 
		try
		{
			if( main )
				fos = this.context.openFileOutput("configuracao.xml", Context.MODE_PRIVATE);
			else
				fos = this.context.openFileOutput("configuracao2.xml", Context.MODE_PRIVATE);

			// getBytes uses the platform default charset, and loadSettings decodes with new
			// String(buffer), which uses that same default.
			fos.write(settings.toXml().getBytes());
			fos.close();
			
			result = "Gravado com sucesso!";
		}catch(Exception e)
		{
			result = e.toString();
		}
		
		return result;
	}
	
	/**
	 * Parses into the existing Config object in place instead of replacing it, so references
	 * already handed out by getSettings see the new values. A missing file returns early and
	 * leaves values untouched; every exception is caught and ignored.
	 */
	public void loadSettings(boolean main)
	{
		File myFile;
		Config conf;
		
		try
		{
			if( main )
			{
				myFile = this.context.getFileStreamPath("configuracao.xml");
				
				if( !myFile.exists() )
					return;
				
				FileInputStream fis = this.context.openFileInput("configuracao.xml");		              
				// The buffer is sized by available() and filled by a single read call.
				byte[] buffer = new byte[fis.available()]; 
				
				fis.read(buffer);
				String readXml = new String(buffer);
				
				conf = this.config;
				conf.parseXml(readXml);
			}else
			{
				myFile = this.context.getFileStreamPath("configuracao2.xml");
				
				if( !myFile.exists() )
					return;
				
				FileInputStream fis = this.context.openFileInput("configuracao2.xml");		              
				byte[] buffer = new byte[fis.available()]; 
				
				fis.read(buffer);
				String readXml = new String(buffer);
				
				conf = this.secondarySettings;
				conf.parseXml(readXml);
			}
		
			// verifica informações
			AppRepository.checkSettings(this.config);
		
		}catch(Exception e)
		{
			e.toString();
		}
	}

	/**
	 * All three branches store the caller's list itself. save does not use this field; it works
	 * only from its own rows parameter.
	 */
	public void setRows(ArrayList rows)
	{

		switch (mode)
		{

			case 0:
				this.rows = rows;
				break;

			case 2:
                this.rows = rows;
                break;

			default:
                this.rows = rows;
		}
	}

	/**
	 * Returns the live rows list in every mode, so in mode 2 the elements are CodeLabel objects
	 * despite the method's name.
	 */
	public ArrayList getRouteReports()
	{

		switch (mode)
		{

			case 2:
				return rows;

			default:
				return rows;
		}

	}
}
