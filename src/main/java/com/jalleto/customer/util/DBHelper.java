/*
 * Opens a private SQLite database of region rows. While the application flag says no data has been
 * loaded, it creates the region table and fills it by running a bundled asset script, one
 * statement per line. Callers then use the public db handle or the exec and query wrappers, which
 * catch errors, log them, and report failure as false or a null Cursor. close releases the handle,
 * so it must come after every other use of db.
 */
package com.jalleto.customer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalleto.customer.main.MainApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper {
    /**
     * Opened in the constructor. It stays null if opening throws.
     */
    public SQLiteDatabase db;
    Context context;
    private static final String TAG="CITY_DBHelper";

    private static final String DATABASE_NAME  = "city.db";
	private static final String TABLE_NAME     = "cbd_china_region";
    private static final String REGION_ID = "region_id";
    private static final String PARENT_ID = "parent_id";
    private static final String REGION_NAME = "region_name";
    private static final String REGION_TYPE = "region_type";
    private static final String AGENCY_ID = "agency_id";
    
    /** 供其它类直接调用此类执行插入*/
    public DBHelper(Context ctx) {
    	context=ctx;
		try {
		   	db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		   // The flag lives on the application object. It is set to true only when createSqlTable
		   // returns normally; an SQL error in the script skips that, so the next construction
		   // runs the import again.
		   boolean input_data=((MainApp)context.getApplicationContext()).isInput_data();
		   if(!input_data){
			    final String sql="CREATE TABLE IF "
					                   +"NOT EXISTS "+TABLE_NAME+" ( "
			                           +REGION_ID+" INT, "
			                           +PARENT_ID+" INT, "
			                           +REGION_NAME+" TEXT,"
			                           +REGION_TYPE+" INT, "
			                          +AGENCY_ID+" INT);";
			    db.execSQL(sql);
			    // The asset name is TABLE_NAME plus ".sql", that is cbd_china_region.sql.
			    createSqlTable(context.getAssets().open(TABLE_NAME+".sql"));
				((MainApp)context.getApplicationContext()).setInput_data(true);
		   }
		} catch (Exception e) {
			Log.v(TAG, "db path="+db.getPath()+e);
		}
    } 
    
	/**
	 * 解析SQL文件、并创建表、插入数据
	 * @param is
	 * @return
	 */
	public String createSqlTable(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			// One transaction wraps every line, so the whole import commits once or not at all.
			db.beginTransaction();
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				// Each line is executed as a complete statement, so the script must hold exactly
				// one statement per line and no statement may span lines.
				db.execSQL(line);
			}
			// Reached only if every line ran. If an IOException skips it, endTransaction in
			// finally rolls back all inserted rows. An SQLException from execSQL also rolls back
			// and then propagates to the caller.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				db.endTransaction();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns the script text, with each line ending in a newline.
		return sb.toString();
	}
	
    /**
     * Returns true only when execSQL completes. Any exception is logged and becomes false.
     */
    public boolean exec(String sql, Object[] params) {
        boolean flag = false;
        try     {
            db.execSQL(sql, params);
            flag = true;
		      Log.v(TAG, "insert Table  ok");
        } catch (Exception e) {
        	  Log.v(TAG, "insert Table err " +",sql: "+sql+"params"+params);
        }
        return flag;
    }
    
    public Cursor query(String table, String[] colName, String where, String[] whereValue, String groupBy, String having, String order,String limit){
		Cursor cur = null;
    	try{
    		// Returns null on failure, so callers must check before use. A returned Cursor belongs
    		// to the caller, who must close it.
    		cur =db.query(table, colName, where, whereValue, groupBy, having, order, limit);
    	}catch(Exception ex){
    	   Log.v(TAG, "query recode fail1.");
    	}
        return cur;
    }
    
    public Cursor query(String sql, String[] sqlArgs){
		Cursor cur = null;
    	try{
    		cur =db.rawQuery(sql, sqlArgs);
    	}catch(Exception ex){
    		 Log.v(TAG, "query recode fail2.");
    	}
        return cur;
    }
    
    public void close(){
       if (db!=null && db.isOpen()){
    	    db.close();
       }
    }
}
