/*
 * Holds flat key/value pairs keyed "userID.workflowID.column" and rebuilds one workflow row as a
 * table with named columns. add fills the flat table. getRow treats the presence of column suffix
 * 0 as proof that the row exists, then maps suffixes 1 to 9 to column names.
 */
package de.lanritro.integration.server.management.iftable;

import java.io.Serializable;
import java.util.Hashtable;

public class RowProxy implements Serializable{
	
	private static final long serialVersionUID = -9046357478676021711L;
	
	private Hashtable hash = null;
	
	public RowProxy(){
		hash = new Hashtable();
	}
	
	public void add(String key, String value){
		hash.put(key,value);
	}
	
	public Hashtable get(){
		return hash;
	}
	
	public Hashtable getRow(String userID, int wrfId){
		String index = new StringBuilder(String.valueOf(userID)).append(".").append(wrfId).toString();
		Hashtable row = new Hashtable();
		// Example: getRow("u1", 3) checks for "u1.3.0". If it is there, "u1.3.1" becomes "state",
		// "u1.3.5" becomes "lastRun", and so on up to "u1.3.9" as "username".
		if(hash.containsKey(new StringBuilder(index).append(".0").toString())){
			putColumn(row, "state", new StringBuilder(index).append(".1").toString());
			putColumn(row, "errNr", new StringBuilder(index).append(".2").toString());
			putColumn(row, "errText", new StringBuilder(index).append(".3").toString());
			putColumn(row, "errDate", new StringBuilder(index).append(".4").toString());
			putColumn(row, "lastRun", new StringBuilder(index).append(".5").toString());
			putColumn(row, "nextRun", new StringBuilder(index).append(".6").toString());
			putColumn(row, "count", new StringBuilder(index).append(".7").toString());
			putColumn(row, "processname", new StringBuilder(index).append(".8").toString());
			putColumn(row, "username", new StringBuilder(index).append(".9").toString());
		}else{
			// A missing row still returns a non-empty table with only "state" set to a message, so
			// callers cannot detect a missing row by checking for an empty table.
			row.put("state", new StringBuilder("No such row ").append(index).toString());
		}
		return row;
	}
	
	/**
	 * Skips absent columns, because Hashtable.put throws NullPointerException on a null value.
	 */
	private void putColumn(Hashtable row, String key, String hashKey){
		Object value = hash.get(hashKey);
		if(value != null){
			row.put(key, value);
		}
	}
}
