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
		if(hash.containsKey(new StringBuilder(index).append(".0").toString())){
			row.put("state", hash.get(new StringBuilder(index).append(".1").toString()));
			row.put("errNr", hash.get(new StringBuilder(index).append(".2").toString()));
			row.put("errText", hash.get(new StringBuilder(index).append(".3").toString()));
			row.put("errDate", hash.get(new StringBuilder(index).append(".4").toString()));
			row.put("lastRun", hash.get(new StringBuilder(index).append(".5").toString()));
			row.put("nextRun", hash.get(new StringBuilder(index).append(".6").toString()));
			row.put("count", hash.get(new StringBuilder(index).append(".7").toString()));
			row.put("processname", hash.get(new StringBuilder(index).append(".8").toString()));
			row.put("username", hash.get(new StringBuilder(index).append(".9").toString()));
		}else{
			row.put("state", new StringBuilder("No such row ").append(index).toString());
		}
		return row;
	}
}
