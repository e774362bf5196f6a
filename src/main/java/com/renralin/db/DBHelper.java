/*
 * Keeps one writable connection to an SQLite food database, opened by the constructor, and runs
 * single statements against it. insert, delete, execSql, update and getItemList each close both
 * the connection and the open helper in a finally block, so open() must be called again before the
 * next operation. query hands back a live cursor and closes nothing. getItemList reads rows from
 * that cursor into string arrays. The nested creator builds the food-search and common-food tables
 * on first creation, and on a version change it drops both tables and rebuilds them.
 */
package com.renralin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renralin.log.Log;
import com.renralin.log.LogFactory;
import com.renralin.model.CommonFood;
import com.renralin.model.FoodSearch;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

	private Log logger=LogFactory.getLog(DBHelper.class);
	private Context context;
	private static final String DB_NAME = "chibupang.db";
	private static final int DB_VERSION = 1;

	private DBCreator dbCreator;
	private SQLiteDatabase dbInstance;

	public DBHelper(Context context) {
		this.context = context;
		open();
	}

	public void open(){
		// A new creator is built on every call, and any connection that is still open is closed
		// first, so reopening after a close() starts from fresh objects.
		dbCreator = new DBCreator(context, DB_NAME, null, DB_VERSION);
		if(dbInstance!=null&&dbInstance.isOpen()){
			dbInstance.close();
		}
		dbInstance = dbCreator.getWritableDatabase();
	}
	

	public SQLiteDatabase getSqlite() {
		return dbInstance;
	}

	public void close() {
		dbCreator.close();
		dbInstance.close();
	}


	public long insert(ContentValues value, String operateTable) {
		// Stays -1 if the insert throws, which is also the value SQLiteDatabase.insert returns on
		// failure.
		long index = -1;
		try {
			index = dbInstance.insert(operateTable, null, value);
		} catch (Exception e) {
			logger.error("insert has error : ", e);
		}finally {
			close();
		}
		return index;
	}

	public long delete(String table, String id) {
		long nums = 0L;
		try {
			// The id string is used as the whole WHERE clause with no bound arguments, so the
			// caller passes a full condition such as "_id=3"; a null clause deletes every row.
			nums = dbInstance.delete(table, id, null);
		} catch (Exception e) {
			logger.error("delete has error: ", e);
		}finally{
			close();
		}
		return nums;
	}

	public void execSql(String sql) {
		try {
			if (sql != null && !sql.equals("")) {
				dbInstance.execSQL(sql);
			}
		} catch (Exception ex){
			logger.error("the sql is "+sql);
			logger.error("execSql error:", ex);
			ex.printStackTrace();
		}finally {
			close();
		}
	}

	public Cursor query(String sql, String[] selectionArgs) {
		// The cursor and the connection both stay open here; the caller must close the cursor, as
		// getItemList does.
		return dbInstance.rawQuery(sql, selectionArgs);
	}

	public List<Object[]> getItemList(String sql, String[] args, int columNum) {
		List<Object[]> datalist = new ArrayList<Object[]>();
		Cursor cursor = null;
		try {
			cursor = this.query(sql, args);
			while (cursor.moveToNext()) {
				Object[] info = new Object[columNum];
				for (int i = 0; i < columNum; i ++) {
					// Every column is read as text and null becomes "", so a row (5, null) with
					// columNum 2 yields {"5", ""}; a columNum beyond the result's columns throws,
					// and the rows gathered so far are returned.
					info[i] = (cursor.getString(i)!=null)?cursor.getString(i):"";
				}
				datalist.add(info);
			}
		} catch (Exception ex) {
			logger.error("getItemList() error:", ex);
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return datalist;
	}

	public int update(String table, ContentValues values, String sql, String [] whereColumns) {
		int rtn = 0;
		try {
			// Holds the number of rows changed, or 0 if the update throws.
			rtn = dbInstance.update(table, values, sql, whereColumns);
			System.out.println("update" + sql + "return=" +rtn);
		} catch (Exception ex) {
			logger.error("update() error:", ex);
			ex.printStackTrace();
		}finally {
			close();
		}

		return rtn;
	}
	

	class UserTmp {
		String userName, phone;

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserName() {
			return userName;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPhone() {
			return phone;
		}
	}
	
	
	private class DBCreator extends SQLiteOpenHelper {

		private String tableName;
		private String createTableSql;
		private Context context;
	
		public DBCreator(Context context, String dbname, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbname, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The helper runs this only when the database file is first created, so both tables
			// come into being together.
			db.execSQL(FoodSearch.CREATE_TABLE);
			db.execSQL(CommonFood.CREATE_TABLE);

			logger.debug("Table onCreate");

		}

		public void execSql(String sql) {
			
			try {
				if (sql != null && !sql.equals("")) {
					dbInstance.execSQL(sql);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				close();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logger.debug("onUpgrade Upgrading database from version "
					+ oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Both tables are dropped and rebuilt on any version change, so all stored rows are
			// lost.
			db.execSQL("drop table if exists " + FoodSearch.TABLE_NAME);
			db.execSQL("drop table if exists " + CommonFood.TABLE_NAME);
			onCreate(db);
		}
	}
}
