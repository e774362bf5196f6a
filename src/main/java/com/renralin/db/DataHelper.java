/*
 * Opens a writable connection to a second database file in the constructor and, when asked, runs
 * the helper's onCreate directly on it. execSql runs one statement and then closes that
 * connection.
 */
package com.renralin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataHelper {
	// define basic db info 

	private static String 	DB_NAME = "chima.db";
	private static int	DB_VERSION= 1;

	private SQLiteDatabase db;
	private SqliteHelper dbHelper;
	
	public DataHelper(Context context, boolean isCreateTable) {
		dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
		// The table creation runs even if the database already existed.
		if(isCreateTable) dbHelper.onCreate(db);
	}
	
	public void Close(){
		db.close(); 
	}
	
	public Boolean HaveUserInfo(String userID){
		Boolean b = false;
		return b;
		
	}
	
	public int UpdateUserInfo(String userID){
		int _Id = 0;
		ContentValues cv = new ContentValues();
		Log.e("UpdateUserInfo2",_Id+"");
		return _Id; 
	}
	public int DelUserInfo(String userID){
		int _Id = 0;
		 
		Log.e("DelUserInfo",_Id+"");
		return _Id; 
	}
	
	public void execSql(String sql){
		try{
			if(sql!=null&&!sql.equals("")){
				db.execSQL(sql);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// The connection is closed even on success, so this instance cannot run further
			// statements.
			db.close();
		}
	}
}
