/*
 * Builds SQLite DDL and selection strings by plain concatenation, and wraps common SQLiteDatabase
 * reads and writes. Most Cursor helpers take ownership of the cursor they are given and close it
 * before returning, so callers must not use it afterwards. A null cursor yields an empty or zero
 * result. insert and update turn a negative result code into a RuntimeException.
 */
package com.torberel.news360app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DatabaseUtil {
	
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_GMT = "gmt";
    public static final String COLUMN_VERSION = "version";
	
	/**
	 * Produces a table constraint clause for the column list of getCreateTableSql. For example,
	 * ("feed_id","feeds","item_id") gives FOREIGN KEY(feed_id) REFERENCES feeds(item_id).
	 * Locale.US keeps the formatting independent of the device locale.
	 */
	public static String getForeignKey(String column, String targetTable, String targetColumn){
		return String.format(Locale.US,"FOREIGN KEY(%s) REFERENCES %s(%s)",column,targetTable,targetColumn);
	}
	
	/**
	 * The index is named IX_<table>_<column>, and IF NOT EXISTS makes repeated calls harmless.
	 * Every single-column overload uses that same name for the same table and column, so whichever
	 * runs first defines the index.
	 */
	public static String getCreateIndex(String table, String column){
		return "CREATE INDEX IF NOT EXISTS IX_"+table+"_"+column+" ON "+table+"("+column+");";
	}
	
	public static String getCreateIndex(String table, String column, boolean asc){
		return "CREATE". concat(" INDEX IF NOT EXISTS IX_"+table+"_"+column+" ON "+table+"("+column+" "+(asc?"ASC":"DESC")+");");
	}
	
	public static String getCreateUniqueIndex(String table, String column){
		return "CREATE UNIQUE INDEX IF NOT EXISTS IX_"+table+"_"+column+" ON "+table+"("+column+");";
	}
	
	/**
	 * Creates a composite unique index over the two columns in the given order, named
	 * IX_<table>_<col1>_<col2>.
	 */
	public static String getCreateUniqueIndex(String table, String column1, String column2){
		return "CREATE UNIQUE INDEX IF NOT EXISTS IX_"+table+"_"+column1+"_"+column2+" ON "+table+"("+column1+", "+column2+");";
	}
   
    /**
     * These column-definition fragments are meant as arguments to getCreateTableSql. Declaring
     * item_id as INTEGER PRIMARY KEY makes it SQLite's rowid alias.
     */
    public static final String getCOLUMN_ITEM_ID_Create(){
        return "item_id INTEGER NOT NULL PRIMARY KEY";
    }

    public static final String getCOLUMN_Content_Create(){
        return "content BLOB ";
    }

    public static final String getCOLUMN_GMT_Create(){
        return "gmt INTEGER ";
    }

    public static final String getCOLUMN_VERSION_Create(){
        return "version INTEGER ";
    }
    
    public static String getDropTableSql(String table){
    	return "DROP TABLE IF EXISTS "+table+";";
    }
    
    /**
     * Joins the column definitions with commas. For example, ("t","a INTEGER","b TEXT") yields
     * CREATE TABLE IF NOT EXISTS t (a INTEGER, b TEXT );
     */
    public static String getCreateTableSql(String table, String... columns){
        StringBuffer buffer = new StringBuffer("CREATE TABLE IF NOT EXISTS "+table + " (");
        int len = columns.length;
        for (int i = 0; i < len; i++) {
        	buffer.append(columns[i]);
			if(i!=len-1){
				buffer.append(", ");
			}
        }
        buffer.append(" );");
        return buffer.toString();
    }
    
    /**
     * Uses the same comma join as getCreateTableSql. A single column ("t","c INTEGER") yields
     * ALTER TABLE t ADD c INTEGER ;
     */
    public static String getAlterTableAddColumnSql(String table, String... columns){
        StringBuffer buffer = new StringBuffer("ALTER TABLE "+table +" ADD ");
        int len = columns.length;
        for(int i=0; i<len; i++){
        	buffer.append(columns[i]);
			if(i!=len-1){
				buffer.append(", ");
			}
        }
        buffer.append(" ;");
        return buffer.toString();
    }

    public static Cursor query(SQLiteDatabase db, String tableName, String[] columns) {
        return db.query(tableName, columns, null, null, null, null, null);
    }

    /**
     * Deletes every row but keeps the table and its schema.
     */
    public static void clear(SQLiteDatabase db, String tableName) {
        db.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Wraps each condition in parentheses and joins them with the comparator. For example,
     * ["a=1","b=2"] with AND gives " (a=1)  AND  (b=2) ". An empty list gives an empty string.
     */
    public static String concateSelection(ArrayList<String> selectionList, String comparator) {
        StringBuffer buffer = new StringBuffer();
        int len = selectionList.size();
        for (int i = 0; i < len; i++) {
            buffer.append(" (" + selectionList.get(i) + ") ");
            if (i != len - 1) {
                buffer.append(" " + comparator + " ");
            }
        }
        return buffer.toString();
    }

    /**
     * The id becomes a string argument bound to item_id=? in delete.
     */
    public static void deleteByItemId(SQLiteDatabase db, String table, long id) {
        delete(db, table, COLUMN_ITEM_ID, "" + id);
    }

    public static void delete(SQLiteDatabase db, String table, String column, String where){
        db.delete(table, column+"=?", new String[]{where});
    }

    public static void insert(SQLiteDatabase db, String table, ContentValues values){
        // SQLiteDatabase.insert returns -1 instead of throwing on failure, so a negative row id is
        // turned into an exception here.
        long result = db.insert(table, null, values);
        if(result<0) {
            throw new RuntimeException("Unable to insert row into table "+table+". Error code="+result);
        }
    }

    public static void update(SQLiteDatabase database, String table, ContentValues values, String whereClause, String[] whereArgs) {
        long result = database.update(table, values, whereClause, whereArgs);
        if(result<0) {
            throw new RuntimeException("Unable to update table "+table+". Error code="+result);
        }
    }
    
    /**
     * Selects only item_id rows matching the id and treats a non-zero count as present. The cursor
     * is closed even if getCount throws.
     */
    public static boolean containsRecord(SQLiteDatabase db, String table, long item_id){
        String selection = COLUMN_ITEM_ID + "=?";
        Cursor cursor = db.query(table, new String[]{COLUMN_ITEM_ID}, selection,
                new String[]{"" + item_id}, null, null, null);
        if(cursor==null){
        	return false;
        }
        boolean res = false;
        try{
        	res = cursor.getCount()>0;
        }
        finally {
        	cursor.close();
        }
        return res;
    }
    
    /**
     * Collects the given column index as strings from every row, then closes the cursor.
     */
    public static List<String> loadItems(Cursor cursor, int columnId){
    	ArrayList<String> result = new ArrayList<String>();
    	if(cursor==null){
    		return result;
    	}
    	try{
			if(cursor.moveToFirst()){
				do{
					result.add(cursor.getString(columnId));
				}
				while(cursor.moveToNext());
			}
    	}
    	finally {
			cursor.close();
		}
    	return result;
    }
    
   /**
    * Returns the row count and closes the cursor, so the caller's cursor is consumed.
    */
   public  static int getRecordCount(Cursor cursor){
	   if(cursor==null){
		   return 0;
	   }
	   int result = 0;
	   try{
	   		result = cursor.getCount();
	   }
	   finally {
		cursor.close();
	   }
	   return result;
   }

    public static int getRecordsCount(final SQLiteDatabase db,final  String table){
        int count = 0;
      
        Cursor c = null;
        try{
            // The aggregate query returns one row, whose count is read from column 0. finally only
            // closes c if rawQuery produced a cursor.
            c = db.rawQuery("SELECT COUNT() FROM "+table,null);
            c.moveToFirst();
            count = c.getInt(0);
        }
        finally {
            if(c!=null){
                c.close();
            }
        }
        return count;
    }
   
   /**
    * Returns a set of the cursor's column names for membership tests, and closes the cursor.
    */
   public static HashSet<String> getColumnNamesHash(Cursor cursor){
	   HashSet<String> result = new HashSet<String>();
	   if(cursor==null){
		  return result;
	   }
	   try{
		   String[] names = cursor.getColumnNames();
		   for(String s: names){
			   result.add(s);
		   }
	   }
	   finally {
		cursor.close();
	}
	   return result;
   }
   
   /**
    * Returns the column-name array and closes the cursor. A null cursor gives an empty array.
    */
   public static String[] getColumnNames(Cursor cursor){
	   if(cursor==null){
		   return new String[]{};
	   }
	   String[] result = null;
	   try{
		   result = cursor.getColumnNames();
	   }
	   finally{
		   cursor.close();
	   }
	   return result;
   }
   
   /**
    * Appends one line per row, with rows separated by StringUtil.NEW_LINE. For example, rows with
    * columns id and name give "Record No.1:  id=1 name=a", then "Record No.2: ..." on the next
    * line. Returns the number of rows written.
    */
   public static int dumpAllRecords(StringBuffer buffer, Cursor cursor){
	   if(cursor==null){
		   return 0;
	   }
	   String[] columnNames = cursor.getColumnNames();
	   int recordsCount = 0;
	   try{
		   if(cursor.moveToFirst()){
			   do{
				   recordsCount++;
				   if(recordsCount>1){
					 buffer.append(StringUtil.NEW_LINE);  
				   }
				   buffer.append("Record No."+recordsCount+": ");
				   for(int i=0; i<columnNames.length; i++){
					   buffer.append(" "+columnNames[i]+"="+cursor.getString(i));
				   }
			   }
			   while(cursor.moveToNext());
		   }
	   }
	   finally {
		cursor.close();
	}
	   return recordsCount;
   }

}
