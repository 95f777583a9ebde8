/*
 * Turns the rows of a Cursor into a list of items, with each subclass supplying readCursor to
 * build one row's item. The cursor is single-use: the first load call closes it and clears the
 * field, so later calls return an empty list.
 */
package com.torberel.news360app.tools;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorLoader<E> {
	
	private Cursor cursor;

	/**
	 * Checked after each row. A subclass that sets it to true stops the loop once the current row
	 * is done.
	 */
	protected boolean canceled;
	
	public CursorLoader(Cursor cursor) {
		this.cursor = cursor;
	}
	
	public List<E> load(){
		return load(0,null);
	}
	
	/**
	 * Reads from position 0 with a limit of one. Rows for which readCursor returns null are
	 * skipped until a non-null item is found.
	 */
	public E loadFirst(){
		List<E> items = load(0, 1);
		return items.isEmpty() ? null : items.get(0);
	}
	
	protected List<E> createList(){
		return new ArrayList<E>();
	}
	
	/**
	 * @param maxCount - ignored if null
	 */
	public List<E> load(int startPosition, Integer maxCount){
		if(maxCount!=null && maxCount<=0){
			throw new RuntimeException("Maxcount is incorrect. Expected null or >0");
		}
		
		List<E> list = createList();
		
		if(cursor!=null){
			try{
				// moveToPosition returns false when the cursor is empty or startPosition is past
				// the last row, and the list then stays empty.
				if(cursor.moveToPosition(startPosition)){
					beforeStartRead(cursor);
					
					do{
						E item = readCursor(cursor);
						if(item!=null){
							addItem(list, item);
							// Only non-null items count toward maxCount. For example, with
							// maxCount 2 and a null result on the second row, reading continues to
							// the third row.
							if(maxCount!=null && list.size()>=maxCount){
								break;
							}
						}
					}
					while(!canceled && cursor.moveToNext());
				}
			}
			finally {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	protected void addItem(List<E> list, E item){
		list.add(item);
	}
	
	protected void beforeStartRead(Cursor cursor){
		
	}
	
	protected abstract E readCursor(Cursor cursor);
}
