/*
 * Tracks process ids per user and workflow in a two-level table. The outer key is
 * "userID.workflowID", and each inner table maps a pid, held as a string, to the time passed to
 * add. remove drops a pid and deletes the outer entry once its inner table is empty, so getPID
 * then returns null rather than an empty table.
 */
package de.lanritro.integration.server.management.iftable;

import java.io.Serializable;
import java.util.Hashtable;

public class PID implements Serializable {

	private static final long serialVersionUID = 3793012248290044398L;
	
	private Hashtable pidhash = new Hashtable();
	
	public boolean add(String userID, int workflowID, long pid, String time){
		// A workflowID of zero or below makes the call return false without touching the table.
		if(userID != "" && workflowID > 0){
			// Example: user "u1" with workflow 3 gives the key "u1.3", and a null userID gives
			// "null.3".
			String index = new StringBuilder(String.valueOf(userID)).append(".").append(workflowID).toString();
			if(pidhash.containsKey(index)){
				Hashtable array = (Hashtable)pidhash.get(index);
				// Adding a pid that is already present replaces its time.
				array.put(String.valueOf(pid), time);
				pidhash.put(index, array);
			}else{
				Hashtable array = new Hashtable();
				array.put(String.valueOf(pid), time);
				pidhash.put(index, array);
			}
			return true;
		}
		return false;
	}
	
	public boolean remove(String userID, int workflowID, long pid){
		if(userID != "" && workflowID > 0){
			String index = new StringBuilder(String.valueOf(userID)).append(".").append(workflowID).toString();
			if(pidhash.containsKey(index)){
				Hashtable array = (Hashtable)pidhash.get(index);
				array.remove(String.valueOf(pid));
				if(array.isEmpty()){
					pidhash.remove(index);
				}else{
					pidhash.put(index, array);					
				}
			}
			// Returns true even when the key or the pid was not present.
			return true;
		}
		return false;
	}
	
	public Hashtable get(){
		// Returns the field itself, so changes made by callers change this object's state.
		return pidhash;
	}
	
	public Hashtable getPID(String index) {
		if(pidhash.containsKey(index)){
			return (Hashtable)pidhash.get(index);
		}else{
			return null;
		}
		
	}
	
}
